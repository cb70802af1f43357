/*
 * Loads and shows rewarded video ads through the Google Mobile Ads rewarded API. Each request
 * chooses between a default ad unit and a priority configuration held by the owning AdMobManager.
 * initialise must run first: it keeps the manager and builds the load, display and paid-event
 * callbacks that request later attaches to each ad. start stores the default ad unit and targeting
 * and turns the module on; until it runs, request and show only report the ad as not available.
 * request builds the RewardedAd on the manager's handler and loads it on the UI thread. show
 * either plays the loaded ad directly or launches AdMobAdActivity, and the reward earned during
 * playback decides whether closing counts as a close or a dismiss.
 */
package io.pelradex.sdk.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.internal.PelradexAdsManager;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMobRewardedVideo {

    /**
     * Stays null until a request reaches the point of building an ad, and each such request
     * replaces it, so an ad loaded earlier is dropped.
     */
    private RewardedAd rewardedVideoAd = null;
    private RewardedAdLoadCallback rewardedVideoAdLoadListener;
    private RewardedAdCallback rewardedVideoAdListener;
    private OnPaidEventListener rewardedVideoPaidEventListener;
    /**
     * Set true when a load succeeds. Set false when a load fails with no priority config selected,
     * or when show finds no loaded ad.
     */
    public boolean isVideoEnabled;
    private String videoLocation;
    /**
     * Filled by onUserEarnedReward and cleared on close; whether it is null at close time decides
     * between the close and dismiss events.
     */
    private JSONObject videoReward;
    private String videoRewardType;
    private Map<String, String> adMobRewardVideoCustomTargeting;
    /**
     * Only start sets this to true; request and show check it first.
     */
    private boolean isRewardVideoModuleEnabled = false;
    /**
     * The default unit, used whenever the manager has no priority config for rewarded video.
     */
    private String rewardVideoAdUnitId;
    private String rewardVideoRequestId;
    private AdMobManager adMobManager;

    /**
     * The cast throws ClassCastException unless the base manager is an AdMobManager. Every
     * callback built here captures the given context and uses it for all later events.
     */
    public void initialise(final Context context, BaseAdManagerImplementation baseAdManagerImplementation) {
        adMobManager = (AdMobManager) baseAdManagerImplementation;

        rewardedVideoAdLoadListener = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                LoggingUtil.d("Ad is available");
                isVideoEnabled = true;
                PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("rewardVideo");
                // After a successful load, the manager's fill settings for priority rewarded-video
                // configs are reset.
                adMobManager.resetPriorityAdConfigsFillSettings("rewardVideo");
                AdEvents.rewardVideoAvailable(context);
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // A failed load also clears the full-screen flag, so a later request or show is
                // not refused as if an ad were still up.
                AdManager.getInstance().isFullScreenAdShowing = false;
                LoggingUtil.d("No ad available: reward video. Error: " + adError.toString());

                AdEvents.rewardVideoNotAvailable(context);

                // With a priority config selected, the config is marked as having no fill before
                // the manager is asked to request again. Only on the default path is the failure
                // passed to the app as not available.
                if (adMobManager.getSelectedRewardVideoPriorityConfig() != null) {
                    LoggingUtil.d("Failed to load priority rewarded video ad.");
                    adMobManager.getSelectedRewardVideoPriorityConfig().setHasFill(false);

                    adMobManager.requestAdMobRewardVideo(context);
                } else {
                    isVideoEnabled = false;
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                }
            }
        };

        rewardedVideoAdListener = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                AdManager.getInstance().isFullScreenAdShowing = true;

                // The default path reports the default ad unit with the priority flag false. The
                // priority path reports the config's unit and lowers its remaining impressions by
                // one, so 3 becomes 2 on each opening.
                if (adMobManager.getSelectedRewardVideoPriorityConfig() == null) {
                    LoggingUtil.d("Default rewarded video displayed");
                    AdEvents.rewardVideoDidDisplay(context, rewardVideoAdUnitId, false);
                } else {
                    LoggingUtil.d("Priority rewarded video displayed");
                    AdEvents.rewardVideoDidDisplay(context, adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId(), true);
                    adMobManager.getSelectedRewardVideoPriorityConfig().setImpressions(adMobManager.getSelectedRewardVideoPriorityConfig().getImpressions() - 1);
                }
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                LoggingUtil.d("Ad failed to display with error code: " + errorCode);
                AdManager.getInstance().isFullScreenAdShowing = false;

                AdEvents.rewardVideoDidNotDisplay(context);

                // The hosting activity is closed on failure so the user is not left on an empty
                // screen; when the ad was shown straight from the caller's activity this field may
                // be null.
                if (AdMobAdActivity.activity != null) {
                    AdMobAdActivity.activity.finish();
                }
            }

            @Override
            public void onRewardedAdClosed() {
                AdManager.getInstance().isFullScreenAdShowing = false;

                // A null reward at close means no reward was earned during playback, so the video
                // counts as dismissed rather than closed.
                if (videoReward == null) {
                    AdEvents.rewardVideoDidDismiss(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("AdMob", "rewardVideo", "dismiss");
                } else {
                    AdEvents.rewardVideoDidClose(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("AdMob", "rewardVideo", "close");
                    // The reward belongs to this video only; the next one has to earn its own.
                    videoReward = null;
                }

                // The video is over, so the screen it was shown from closes too.
                if (AdMobAdActivity.activity != null)
                    AdMobAdActivity.activity.finish();
            }

            @Override
            public void onUserEarnedReward(RewardItem item) {
                // The reward type is used as both the currency name and id, and the amount is
                // stored as text, so an amount of 5 becomes "5". A JSONException is only printed,
                // and the object is already non-null, so the close still counts as a close.
                videoReward = new JSONObject();

                try {
                    videoReward.put("currencyName", item.getType());
                    videoReward.put("currencyId", item.getType());
                    videoReward.put("reward", String.valueOf(item.getAmount()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        rewardedVideoPaidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // Each paid event is forwarded with its currency code, precision type and value in
                // micros.
                AdEvents.rewardVideoDidMonetize(context, adValue.getCurrencyCode(), adValue.getPrecisionType(), adValue.getValueMicros());
            }
        };
    }

    public Map<String, String> getAdMobRewardVideoCustomTargeting() {
        return adMobRewardVideoCustomTargeting;
    }

    public String getRewardVideoAdUnitId() {
        return rewardVideoAdUnitId;
    }

    public String getRewardVideoRequestId() {
        return rewardVideoRequestId;
    }

    public RewardedAd getRewardedVideoAd() {
        return rewardedVideoAd;
    }

    public RewardedAdCallback getRewardedVideoAdListener() {
        return rewardedVideoAdListener;
    }

    public String getVideoLocation() {
        return videoLocation;
    }

    public JSONObject getVideoReward() {
        return videoReward;
    }

    public String getVideoRewardType() {
        return videoRewardType;
    }

    /**
     * Builds the custom data sent with server-side verification. The device id is left out when
     * COPPA is enabled. externalIds becomes an array holding one {provider, id} object per entry,
     * and an empty map gives an empty array. On a JSONException, whatever was added before the
     * error is still returned.
     */
    private JSONObject configureServerValidationParameters(Context context) {
        JSONObject eventData = new JSONObject();

        try {
            if (!PelradexSDK.getInstance(context).isCoppaEnabled()) {
                eventData.put("deviceId", PelradexSDK.getInstance(context).getDeviceId());
            }

            eventData.put("uid", PelradexSDK.getInstance(context).getPelradexUID());
            eventData.put("packageName", PelradexSDK.getInstance(context).getApplicationPackageName());
            eventData.put("os", "Android");

            JSONArray jsonArray = new JSONArray();

            for (Map.Entry<String, String> entry : PelradexSDK.getInstance(context).externalIds.entrySet()) {
                JSONObject externalIdObject = new JSONObject();
                externalIdObject.put("provider", entry.getKey());
                externalIdObject.put("id", entry.getValue());

                jsonArray.put(externalIdObject);
            }

            eventData.put("externalIds", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return eventData;
    }

    public void request(final Context context) {
        if (!isRewardVideoModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            return;
        }

        // A request is refused while a rewarded video is showing, so that ad is not replaced under
        // the player.
        if (AdManager.getInstance().checkAdIsShowing("rewardVideo")) {
            LoggingUtil.d("Requesting a rewarded video while one is already showing is not allowed");
            return;
        }

        final Activity activity;

        try {
            // A context that is not an Activity throws ClassCastException here and is reported as
            // not available. The activity is needed later to run the load on the UI thread.
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException e) {
            LoggingUtil.e("Failed to request AdMob Reward Video. Context doesn't belong to an activity.");

            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");

            return;
        }

        try {
            // The work is posted to the manager's handler, so this method returns before anything
            // is chosen or loaded. The outer catch only covers the posting itself.
            adMobManager.getHandler().post(new Runnable() {
                // Kept on the runnable so the inner UI runnable can read it. It stays empty when
                // the priority config names a network other than the three handled. In that case
                // the UI step sets the options but returns without loading or logging a request.
                String displayNetwork = "";

                @Override
                public void run() {
                    String adUnitId = "";
                    AdRequest adMobAdRequest = null;
                    PublisherAdRequest adManagerAdRequest = null;
                    boolean isPriority = false;

                    try {
                        // The priority config is chosen again on every request and stored on the
                        // manager, where the callbacks and show read it.
                        adMobManager.setSelectedRewardVideoPriorityConfig(adMobManager.getPriorityAdConfig("rewardVideo"));

                        if (adMobManager.getSelectedRewardVideoPriorityConfig() == null) {
                            LoggingUtil.d("No priority rewarded video configuration found. Using default configuration");

                            adMobManager.setSelectedRewardVideoPriorityConfig(null);
                            adUnitId = rewardVideoAdUnitId;
                            adMobAdRequest = adMobManager.getAdMobAdRequest(context, adMobRewardVideoCustomTargeting);
                            displayNetwork = "AdMob";
                        } else if (adMobManager.getSelectedRewardVideoPriorityConfig().getNetwork().equals("AdMob")) {
                            LoggingUtil.d("Priority rewarded video configuration found for AdMob. AdUnitId: " + adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId());

                            adUnitId = adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId();
                            adMobAdRequest = adMobManager.getAdMobAdRequest(context, adMobRewardVideoCustomTargeting);
                            displayNetwork = "AdMob";
                            isPriority = true;
                        } else if (adMobManager.getSelectedRewardVideoPriorityConfig().getNetwork().equals("AdManager")) {
                            LoggingUtil.d("Priority rewarded video configuration found for AdManager. AdUnitId: " + adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId());

                            adUnitId = adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId();
                            adManagerAdRequest = adMobManager.getAdManagerAdRequest(context, adMobRewardVideoCustomTargeting);
                            displayNetwork = "AdManager";
                            isPriority = true;
                        } else if (adMobManager.getSelectedRewardVideoPriorityConfig().getNetwork().equals("ImproveDigital")) {
                            LoggingUtil.d("Priority rewarded video configuration found for Improve Digital. Placement Id: " + adMobManager.getSelectedRewardVideoPriorityConfig().getVideoPlacementId());

                            // Improve Digital configs are handed to PelradexAdsManager and return
                            // before any RewardedAd is built; show checks the same config to route
                            // playback there.
                            PelradexAdsManager.getInstance().requestPelradexAdsRewardVideo(context, AdProvider.IMPROVE_DIGITAL, adMobManager.getSelectedRewardVideoPriorityConfig().getVideoPlacementId(), true, true);

                            return;
                        }

                        rewardedVideoAd = new RewardedAd(context, adUnitId);

                        // Copies into effectively final locals so the anonymous UI runnable can
                        // capture them.
                        String finalAdUnitId = adUnitId;
                        AdRequest finalAdRequest = adMobAdRequest;
                        PublisherAdRequest finalAdManagerAdRequest = adManagerAdRequest;
                        boolean finalIsPriority = isPriority;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (rewardedVideoAd != null) {
                                    // Verification options carry the Pelradex UID as user id and
                                    // the JSON from configureServerValidationParameters as custom
                                    // data.
                                    JSONObject serverVerificationParams = configureServerValidationParameters(context);

                                    ServerSideVerificationOptions verificationOptions = new ServerSideVerificationOptions.Builder()
                                            .setUserId(PelradexSDK.getInstance(context).getPelradexUID())
                                            .setCustomData(serverVerificationParams.toString())
                                            .build();

                                    rewardedVideoAd.setServerSideVerificationOptions(verificationOptions);

                                    rewardedVideoAd.setOnPaidEventListener(rewardedVideoPaidEventListener);

                                    // A freshly built ad is checked first; if it already reports
                                    // loaded, availability is announced without loading again.
                                    // Otherwise the request type matching displayNetwork is
                                    // loaded.
                                    if (rewardedVideoAd.isLoaded()) {
                                        LoggingUtil.d("Ad is available");
                                        isVideoEnabled = true;
                                        PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("rewardVideo");
                                    } else {
                                        if (displayNetwork.equals("AdMob")) {
                                            rewardedVideoAd.loadAd(finalAdRequest, rewardedVideoAdLoadListener);
                                        } else if (displayNetwork.equals("AdManager")) {
                                            rewardedVideoAd.loadAd(finalAdManagerAdRequest, rewardedVideoAdLoadListener);
                                        } else {
                                            return;
                                        }

                                        // The requested event is logged only after a load has
                                        // actually started.
                                        AdEvents.rewardedVideoRequested(context, finalAdUnitId, finalIsPriority);
                                    }
                                } else {
                                    // Reached when no ad was built before this step ran.
                                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                                }
                            }
                        });
                    } catch (NoClassDefFoundError | Exception e) {
                        // NoClassDefFoundError is caught along with Exception, so missing ad
                        // classes end in a log line instead of a crash on the handler thread.
                        e.printStackTrace();
                        LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
                    }
                }
            });
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
        }
    }

    /**
     * The stored map is passed to the manager each time request builds an AdMob or Ad Manager
     * request.
     */
    public void setAdMobRewardVideoCustomTargeting(Map<String, String> customTargeting) {
        adMobRewardVideoCustomTargeting = customTargeting;
    }

    public void setRewardVideoRequestId(String rewardVideoRequestId) {
        this.rewardVideoRequestId = rewardVideoRequestId;
    }

    public void setVideoLocation(String videoLocation) {
        this.videoLocation = videoLocation;
    }

    /**
     * Setting a non-null reward from outside makes the next close count as a close rather than a
     * dismiss.
     */
    public void setVideoReward(JSONObject videoReward) {
        this.videoReward = videoReward;
    }

    public void setVideoRewardType(String videoRewardType) {
        this.videoRewardType = videoRewardType;
    }

    /**
     * Same preconditions as request: the module must be started, no rewarded video may be showing,
     * and the context must be an Activity.
     */
    public void show(final Context context) {
        if (!isRewardVideoModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            return;
        }

        if (AdManager.getInstance().checkAdIsShowing("rewardVideo")) {
            LoggingUtil.d("Showing a rewarded video while one is already showing is not allowed");
            return;
        }

        final Activity activity;

        try {
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException e) {
            LoggingUtil.e("Failed to show AdMob Reward Video. Context doesn't belong to an activity.");

            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");

            return;
        }

        // Everything after the checks runs on the UI thread, and any exception there is reported
        // as a failed display.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //Check if we just got the ad from Improve Digital
                    if (adMobManager.getSelectedRewardVideoPriorityConfig() != null && adMobManager.getSelectedRewardVideoPriorityConfig().getNetwork().equals("ImproveDigital")) {
                        // Playback goes to PelradexAdsManager because request returned before
                        // building a RewardedAd for this config.
                        PelradexAdsManager.getInstance().showPelradexAdsRewardVideo(context);
                        return;
                    }

                    if (rewardedVideoAd != null) {
                        if (rewardedVideoAd.isLoaded()) {
                            LoggingUtil.d("Opening AdMob Reward Video Activity");

                            // Set before the ad opens. The open callback sets it again, and the
                            // close and failure callbacks clear it.
                            AdManager.getInstance().isFullScreenAdShowing = true;

                            // Only the Unity mediation adapter is shown straight from the caller's
                            // activity. Every other ad, including one with no response info or
                            // adapter name, goes through AdMobAdActivity with adType
                            // "rewardVideo", and only that path fires AdStart.
                            if (rewardedVideoAd.getResponseInfo() != null && rewardedVideoAd.getResponseInfo().getMediationAdapterClassName() != null && rewardedVideoAd.getResponseInfo().getMediationAdapterClassName().equals("com.google.ads.mediation.unity.UnityAdapter")) {
                                rewardedVideoAd.show(activity, rewardedVideoAdListener);
                            } else {
                                Intent adActivity = new Intent(context, AdMobAdActivity.class);
                                adActivity.putExtra("adType", "rewardVideo");
                                adActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                PelradexSDK.getInstance(context).getAdCallbacks().AdStart("rewardVideo");

                                context.startActivity(adActivity);
                            }
                        } else {
                            LoggingUtil.d("No rewarded video ad loaded. Stopping show.");

                            // An ad that exists but has not finished loading is reported as not
                            // available, and a selected priority config loses its fill.
                            isVideoEnabled = false;

                            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");

                            AdEvents.rewardVideoNotAvailable(context);

                            //Only set the fill flag for priority ad units
                            if (adMobManager.getSelectedRewardVideoPriorityConfig() != null) {
                                adMobManager.getSelectedRewardVideoPriorityConfig().setHasFill(false);
                            }
                        }
                    } else {
                        // No RewardedAd has been built yet, so the show is reported both as not
                        // available and as not displayed.
                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");

                        AdEvents.rewardVideoDidNotDisplay(context);

                        //Only set the fill flag for priority ad units
                        if (AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig() != null) {
                            AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig().setHasFill(false);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while showing is reported the same way as a missing ad, so the
                    // app always gets a not-available callback.
                    e.printStackTrace();

                    AdEvents.rewardVideoDidNotDisplay(context);

                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                }
            }
        });
    }

    /**
     * Enables the module and stores the default ad unit and targeting. A new unit or targeting
     * takes effect on the next request that uses the default path. A second call simply overwrites
     * both values.
     */
    public void start(Context context, final String rewardVideoAdUnitId, Map<String, String> adMobRewardVideoCustomTargeting, AdMobMediationNetworks adMobMediationNetworks) {
        try {
            this.adMobRewardVideoCustomTargeting = adMobRewardVideoCustomTargeting;

            this.rewardVideoAdUnitId = rewardVideoAdUnitId;
            this.isRewardVideoModuleEnabled = true;
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
        }
    }
}
