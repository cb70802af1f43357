/*
 * Turns an ad response into AdMob setup or an ad request. The constructor parses the wrapped
 * event's responseData once. For init it collects the AdMob app id, the banner, interstitial and
 * reward-video unit ids, their targeting maps, and the AdMob entries of the priority list. For
 * show it either records why no ad is available or builds an object with the ad type and condition
 * id. It then copies name, type, action, ids and responseData. processData acts on these fields:
 * init starts AdMob through the SDK, and show requests an ad or reports it unavailable.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.models.ads.admob.AdMobObject;
import io.pelradex.sdk.models.ads.internal.PriorityAdConfig;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AdvertisementResponseEvent extends ResponseEvent {

    /**
     * Stays null when init has no AdMob provider, when show reports no ad, or when the show
     * provider is not AdMob. processData takes the not-available path on null.
     */
    private AdMobObject adMobObject = null;
    /**
     * Stays 0 when the response has no nextTimestamp.
     */
    private long nextTimestampInterstitial;
    /**
     * Stays empty unless a show response says the ad is unavailable.
     */
    private String notAvailableAdType = "";

    AdvertisementResponseEvent(ResponseEvent event) {
        try {
            // The action is lowercased and trimmed, so " Init" also matches.
            if (event.getAction().toLowerCase().trim().equals("init")) {
                ArrayList<PriorityAdConfig> priorityAdConfigs = null;
                // The priority list is optional. Gson needs the TypeToken to keep the generic list
                // element type when deserializing.
                if (event.responseData.has("priorityAdsConfig")) {
                    Type listType = new TypeToken<ArrayList<PriorityAdConfig>>() {
                    }.getType();
                    priorityAdConfigs = new Gson().fromJson(event.responseData.getJSONArray("priorityAdsConfig").toString(), listType);
                }
                // providers is required for init. If it is missing, getJSONObject throws, the
                // catch takes over, and the copying of name, type, action and ids below is
                // skipped.
                JSONObject jsonAdProviders = event.responseData.getJSONObject("providers");
                if (jsonAdProviders.has("AdMob")) {
                    String adMobAppId = null;
                    String adUnitIdBanner = null;
                    String adUnitIdInterstitial = null;
                    String rewardVideoAdUnitId = null;
                    Map<String, String> adMobInterstitialCustomTargeting = null;
                    Map<String, String> adMobRewardCustomTargeting = null;
                    ArrayList<PriorityAdConfig> adMobPriorityAdConfigs = new ArrayList<>();
                    // appId is required once the AdMob block exists; banner, interstitial and
                    // rewardVideo are each optional and leave their unit id null when absent.
                    adMobAppId = jsonAdProviders.getJSONObject("AdMob").getString("appId");
                    if (jsonAdProviders.getJSONObject("AdMob").has("banner")) {
                        adUnitIdBanner = jsonAdProviders.getJSONObject("AdMob").getJSONObject("banner").getString("adUnitId");
                    }
                    if (jsonAdProviders.getJSONObject("AdMob").has("interstitial")) {
                        adUnitIdInterstitial = jsonAdProviders.getJSONObject("AdMob").getJSONObject("interstitial").getString("adUnitId");
                        if (jsonAdProviders.getJSONObject("AdMob").getJSONObject("interstitial").has("targeting")) {
                            adMobInterstitialCustomTargeting = new HashMap<>();
                            JSONObject adMobObjectInterstitialCustomTargeting = jsonAdProviders.getJSONObject("AdMob").getJSONObject("interstitial").getJSONObject("targeting");
                            // Targeting is copied key by key into a String map. getString turns
                            // numbers into text, so {"age":25} gives "25".
                            Iterator<String> iter = adMobObjectInterstitialCustomTargeting.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                adMobInterstitialCustomTargeting.put(key, adMobObjectInterstitialCustomTargeting.getString(key));
                            }
                        }
                    }
                    if (jsonAdProviders.getJSONObject("AdMob").has("rewardVideo")) {
                        rewardVideoAdUnitId = jsonAdProviders.getJSONObject("AdMob").getJSONObject("rewardVideo").getString("adUnitId");
                        if (jsonAdProviders.getJSONObject("AdMob").getJSONObject("rewardVideo").has("targeting")) {
                            adMobRewardCustomTargeting = new HashMap<>();
                            JSONObject adMobObjectRewardCustomTargeting = jsonAdProviders.getJSONObject("AdMob").getJSONObject("rewardVideo").getJSONObject("targeting");
                            Iterator<String> iter = adMobObjectRewardCustomTargeting.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                adMobRewardCustomTargeting.put(key, adMobObjectRewardCustomTargeting.getString(key));
                            }
                        }
                    }
                    // Keeps only entries whose provider equals "AdMob" exactly (case-sensitive).
                    // The list is empty rather than null when none match.
                    if (priorityAdConfigs != null) {
                        for (PriorityAdConfig priorityAdConfig : priorityAdConfigs) {
                            if (priorityAdConfig.getProvider().equals("AdMob")) {
                                adMobPriorityAdConfigs.add(priorityAdConfig);
                            }
                        }
                    }
                    // No ad type, condition id or mediation networks are known at init time
                    adMobObject = new AdMobObject(adMobAppId, adUnitIdBanner, adUnitIdInterstitial, rewardVideoAdUnitId, null, 0, adMobInterstitialCustomTargeting, adMobRewardCustomTargeting, null, adMobPriorityAdConfigs);
                }
            } else if (event.getAction().toLowerCase().trim().equals("show")) {
                boolean available = true;
                // available defaults to true, so a show response without the flag goes straight to
                // the provider branch.
                if (event.responseData.has("available")) {
                    available = event.responseData.getBoolean("available");
                    if (!available) {
                        if (event.responseData.has("status")) {
                            LoggingUtil.d(event.responseData.getString("status"));
                        }
                        // adType is required when the ad is unavailable; if it is missing the
                        // constructor stops at the catch.
                        notAvailableAdType = event.responseData.getString("adType");
                        if (event.responseData.has("secondsToInterstitial")) {
                            LoggingUtil.d("The timer for interstitials has been set to: " + event.responseData.getString("secondsToInterstitial") + " seconds");
                        }
                        if (event.responseData.has("nextTimestamp")) {
                            LoggingUtil.d("Interstitial not available due to backend timer");
                            nextTimestampInterstitial = event.responseData.getLong("nextTimestamp");
                        }
                    }
                }
                if (available) {
                    String provider = event.responseData.getString("provider");
                    // Only AdMob is handled. Any other provider leaves adMobObject null, so
                    // processData reports the ad as not available, with an empty ad type.
                    switch (provider) {
                        case "AdMob":
                            String adType = event.responseData.getString("adType");
                            // Falls back to 0 when the response has no conditionId.
                            int conditionId = 0;
                            if (event.responseData.has("conditionId")) {
                                conditionId = event.responseData.getInt("conditionId");
                            }
                            adMobObject = new AdMobObject(null, null, null, null, adType, conditionId, null, null, null, null);
                            break;
                    }
                }
            }
            // These copies run after parsing, so an exception above leaves name, type, action, ids
            // and responseData unset.
            setName(event.getName());
            setType(event.getType());
            setAction(event.getAction());
            setIds(event.getIds());
            responseData = event.responseData;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public AdMobObject getAdMobObject() {
        return adMobObject;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for AdvertisementResponseEvent");
        // Uses the same lowercasing and trimming as the constructor, so both pick the same branch.
        String action = this.getAction().toLowerCase().trim();
        switch (action) {
            case "init":
                if (adMobObject != null) {
                    PelradexSDK.getInstance(context).startAdMob(adMobObject.appId, adMobObject.bannerAdUnitId, adMobObject.interstitialAdUnitId, adMobObject.interstitialCustomTargeting, adMobObject.rewardVideoAdUnitId, adMobObject.rewardVideoCustomTargeting, adMobObject.adMobMediationNetworks, adMobObject.priorityAdConfigs);
                }
                break;
            case "show":
                if (adMobObject != null) {
                    PelradexSDK.getInstance(context).requestAd("AdMob", adMobObject.adType, adMobObject.conditionId);
                } else {
                    // Writes the shared AdManager value even when it is 0, which happens when the
                    // response had no nextTimestamp.
                    AdManager.getInstance().nextTimestampInterstitial = nextTimestampInterstitial;
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(notAvailableAdType);
                    // Cleared after the callback, so calling processData again on this event
                    // passes null as the ad type.
                    notAvailableAdType = null;
                }
                break;
        }
    }
}
