/*
 * Routes the SDK's ad requests, availability checks and show calls to AdMobManager and
 * PelradexAdsManager through one lazily created singleton. startAdMob initialises those managers,
 * and several paths check their initialised flags before doing anything. requestAd either answers
 * an availability query with AdAvailable or AdNotAvailable callbacks or, with a condition id,
 * moves straight to playInterstitial. playInterstitial and playVideo show an ad through
 * AdMobManager only when an enabled flag on the AdMob or PelradexAds ad object is set. Shared
 * state is the showing flags, the interstitial cooldown timestamp and the static spinner views.
 * Several entry points catch NoClassDefFoundError, so a missing ad module is logged instead of
 * crashing.
 */
package io.pelradex.sdk.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.ads.internal.PelradexAdsManager;
import io.pelradex.sdk.ads.internal.PelradexMoreAppsManager;
import io.pelradex.sdk.events.internal.AdvertisementEvent;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.models.ads.internal.PriorityAdConfig;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import unnamed.SpinnerView;

/**
 * AdManager handles the ads logic for showing, requesting and deciding what providers to load.
 */
public class AdManager {

    /**
     * Key passed to FeaturesUtil.isFeatureEnabled. When it is disabled, playVideo,
     * playInterstitial, requestInterstitial and requestRewardVideo report AdNotAvailable and
     * isAdAvailable returns false. The banner, more-apps and requestAd paths do not check it.
     */
    public static final String FEATURE_NAME = "ads";

    //Ad Types
    public static final String REWARD_VIDEO = "rewardVideo";
    /**
     * Ad type strings are compared with equals. In requestAd under AdMob, any type other than
     * INTERSTITIAL takes the reward video path. checkAdIsShowing maps both full-screen types to
     * one flag.
     */
    public static final String INTERSTITIAL = "interstitial";
    public static final String BANNER = "banner";

    /**
     * This class only reads the two showing flags, in checkAdIsShowing. They are public so other
     * code can set them.
     */
    public boolean isBannerShowing;
    public boolean isFullScreenAdShowing;
    /**
     * Epoch time in seconds, compared strictly in requestInterstitial. The default 0 lets the
     * first request through. A value of 1000 blocks requests until the clock reads 1001.
     */
    public long nextTimestampInterstitial = 0;

    //Network names
    public static final String AdManager = "AdManager";
    /**
     * Network names matched against PriorityAdConfig.getNetwork() in
     * priorityAdsContainsPelradexAds. AdMob is also the only platform value that requestAd's
     * switch handles.
     */
    public static final String AdMob = "AdMob";
    public static final String PelradexAds = "PelradexAds";
    public static final String ImproveDigital = "ImproveDigital";
    public static final String DFP = "DFP";

    /**
     * Monitor for getInstance, taken only while the instance is still null.
     */
    private static final Object lock = new Object();
    /**
     * Volatile so that a thread reading the instance outside the lock sees a fully constructed
     * object under double-checked locking.
     */
    private static volatile AdManager mInstance;
    /**
     * The last spinner views created, kept static so that any caller's hideSpinner can reach them.
     */
    private static ProgressBar progressBar;
    private static SpinnerView advancedProgressBar;

    public static String testDeviceId = null;

    /**
     * The unlocked test skips synchronisation once the instance exists. The second test inside the
     * lock stops two racing threads from each creating one.
     */
    public static AdManager getInstance() {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new AdManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Checks if the priority list contains Pelradex Ads as a mediator
     * If the priority list only contain AdMob or AdManager it will then just use AdMob or AdManager as network
     */
    private boolean priorityAdsContainsPelradexAds(ArrayList<PriorityAdConfig> priorityAdConfig) {
        // Any network other than AdMob or AdManager counts as PelradexAds mediation. A null list
        // means none, and an empty list also yields false.
        boolean answer = false;
        if (priorityAdConfig == null) {
            return false;
        }
        for(PriorityAdConfig config: priorityAdConfig){
            // The comparison is a case-sensitive equals. For [AdMob, AdManager] the loop finishes
            // and returns false. For [AdMob, PelradexAds] it stops at the second entry with true.
            if(!config.getNetwork().equals(AdMob) && !config.getNetwork().equals(AdManager)){
                answer = true;
                break;
            }
        }
        return answer;
    }

    public void startAdMob(Context context, String appId, String bannerAdUnitId, String interstitialAdUnitId, Map<String, String> interstitialCustomTargeting, String rewardVideoAdUnitId, Map<String, String> rewardVideoCustomTargeting, final AdMobMediationNetworks admobMediationNetworks, ArrayList<PriorityAdConfig> priorityAdConfig) {
        // Initialisation runs at most once, keyed on the AdMob flag. PelradexAds is started first,
        // so it is ready before AdMob mediation uses the priority list.
        if (AdMobManager.getInstance().initialised) {
            return;
        }
        if(priorityAdsContainsPelradexAds(priorityAdConfig)){
            PelradexAdsManager.getInstance().initialise(context);
        }
        // The full priority list is handed to AdMobManager whether or not the check above passed.
        AdMobManager.getInstance().initialise(context, appId, bannerAdUnitId, interstitialAdUnitId, interstitialCustomTargeting, rewardVideoAdUnitId, rewardVideoCustomTargeting, admobMediationNetworks, priorityAdConfig);
    }

    /**
     * Request an ad for the current platform
     */
    public void requestAd(Context context, String platform, final String adType, final int conditionId) {
        LoggingUtil.d(platform + " Ad requested! Type = " + adType);

        try {
            // Clears the AdMob reward video's enabled flag before any request, whatever the
            // platform. playVideo then passes only through the PelradexAds video flag until the
            // AdMob flag is set again.
            if (adType.equals(REWARD_VIDEO)) {
                AdMobManager.getInstance().getAdMobRewardedVideo().isVideoEnabled = false;
            }

            // Only the AdMob case exists, so any other platform value skips the switch and reaches
            // the unit-testing check.
            switch (platform) {
                case AdMob:
                    if (adType.equals(INTERSTITIAL)) {
                        // A non-zero conditionId means a show was asked for, not a plain
                        // availability check. It is passed to both AdMob and PelradexAds
                        // interstitials before playing, so whichever one serves sees the same
                        // condition.
                        if (conditionId != 0) {
                            AdMobManager.getInstance().getAdMobInterstitial().setConditionId(conditionId);
                            //Sets this for PelradexAds too
                            PelradexAdsManager.getInstance().getPelradexAdsInterstitial().setConditionId(conditionId);

                            // Setting the flag right before playInterstitial is what lets that
                            // method pass its check; otherwise it would only log.
                            AdMobManager.getInstance().getAdMobInterstitial().isInterstitialEnabled = true;
                            playInterstitial(context);
                        } else if (AdMobManager.getInstance().isAdAvailable(context, INTERSTITIAL) || PelradexAdsManager.getInstance().isAdAvailable(context, INTERSTITIAL)) {
                            AdMobManager.getInstance().getAdMobInterstitial().isInterstitialEnabled = true;
                            PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable(INTERSTITIAL);
                        } else {
                            // When nothing is available, the caller is told first and then an
                            // AdMob interstitial load is started.
                            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(INTERSTITIAL);
                            AdMobManager.getInstance().requestAdMobInterstitial(context);
                        }
                    } else {
                        // Any non-interstitial type, including unknown strings, starts an AdMob
                        // reward video load, and this branch fires no callback.
                        AdMobManager.getInstance().requestAdMobRewardVideo(context);
                    }
                    break;
            }
            // Test mode fires a fixed callback on top of any fired above. A reward video always
            // reports available, and every other type reports not available.
            if (PelradexSDK.getInstance(context).isUnitTesting()) {
                if (adType.equals(REWARD_VIDEO)) {
                    PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable(adType);
                } else {
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(adType);
                }
            }

        } catch (java.lang.NoClassDefFoundError e) {
            // NoClassDefFoundError arises when an ad module's classes are absent at runtime. The
            // caller still receives AdNotAvailable for the type it asked about.
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(adType);
            LoggingUtil.e("One or more modules not included! Check the stacktrace to see which module you are missing!");
        }
    }

    /**
     * Shows a reward video for the current platform
     */
    public void playVideo(Context context, String location, String reward) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(REWARD_VIDEO); //Send error that ad wasn't loaded
            return;
        }
        try {
            // Either provider's enabled flag is enough, but the show always goes through
            // AdMobManager via showAdMob.
            if (AdMobManager.getInstance().getAdMobRewardedVideo().isVideoEnabled || PelradexAdsManager.getInstance().getPelradexAdsRewardedVideo().isVideoEnabled) {
                LoggingUtil.d("Play Video AdMob");
                // The click event is tracked before the show is attempted.
                AdEvents.rewardVideoDidClickPlay(context);
                showAdMob(context, REWARD_VIDEO, location, reward);
            } else {
                LoggingUtil.d("Play Video called but AdMob are not enabled.");
            }
        } catch (java.lang.NoClassDefFoundError e) {
            LoggingUtil.e("One or more modules not included! Check the stacktrace to see which module you are missing!");
        }
    }

    /**
     * Shows an interstitial for the current platform
     */
    public void playInterstitial(Context context) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(INTERSTITIAL); //Send error that ad wasn't loaded
            return;
        }
        try {
            // Only the AdMob flag is checked here. requestAd sets it even when only PelradexAds
            // had the ad.
            if (AdMobManager.getInstance().getAdMobInterstitial().isInterstitialEnabled) {
                LoggingUtil.d("Play Interstitial AdMob");
                showAdMob(context, INTERSTITIAL, null, null);
            } else {
                LoggingUtil.d("Play Interstitial called but AdMob interstitials are not enabled.");
            }
        } catch (java.lang.NoClassDefFoundError e) {
            LoggingUtil.e("One or more modules not included! Check the stacktrace to see which module you are missing!");
        }
    }

    /**
     * Shows the Pelradex More Apps view
     */
    public void playMoreApps(Context context) {
        // More Apps is gated only by its own enabled flag, not by the ads feature key.
        if (PelradexMoreAppsManager.getInstance().isMoreAppsEnabled) {
            PelradexMoreAppsManager.getInstance().showPelradexMoreApps(context);
        } else {
            LoggingUtil.d("Play MoreApps called but Pelradex More Apps not enabled requested yet.");
        }
    }

    /**
     * Show ad for current platform
     */
    private void showAdMob(Context context, final String adType, final String location, final String reward) {
        // Any type that is not INTERSTITIAL is shown as a reward video.
        if (adType.equals(INTERSTITIAL)) {
            AdMobManager.getInstance().showAdMobInterstitial(context);
        } else {
            // A null location or reward leaves the value already stored on the AdMob rewarded
            // video in place, such as one set by requestRewardVideo.
            if (location != null) {
                AdMobManager.getInstance().getAdMobRewardedVideo().setVideoLocation(location);
            }
            if (reward != null) {
                AdMobManager.getInstance().getAdMobRewardedVideo().setVideoRewardType(reward);
            }
            AdMobManager.getInstance().showAdMobRewardVideo(context);
        }
    }

    /**
     * Check if an ad of the given type is currently showing
     */
    public boolean checkAdIsShowing(String adType) {
        // A null adType throws NullPointerException from the string switch.
        switch (adType) {
            case (REWARD_VIDEO):
            case (INTERSTITIAL):
                // Reward videos and interstitials share one full-screen flag, so while either is
                // showing both types report true. Unknown types report false.
                return this.isFullScreenAdShowing;
            case (BANNER):
                return isBannerShowing;
            default:
                return false;
        }
    }

    /**
     * Check if an ad is available for the current platform
     */
    public boolean isAdAvailable(Context context, final String adType) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return false;
        }
        // At least one manager must be initialised; both are then asked and either saying yes is
        // enough. For example, AdMob false and PelradexAds true gives true.
        if (AdMobManager.getInstance().initialised || PelradexAdsManager.getInstance().initialised) {
            return (AdMobManager.getInstance().isAdAvailable(context, adType) || PelradexAdsManager.getInstance().isAdAvailable(context, adType));
        } else {
            return false;
        }
    }


    /** Request interstitial to be shown at a later point **/
    public void requestInterstitial(Context context) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(INTERSTITIAL); //Send error that ad wasn't loaded
            return;
        }

        // This uses the shared full-screen flag, so a reward video on screen also blocks
        // interstitial requests. The method then returns without any callback.
        if (this.checkAdIsShowing(INTERSTITIAL)) {
            LoggingUtil.d("Requesting an interstitial while one is already showing is not allowed");
            return;
        }

        // Seconds, to match nextTimestampInterstitial.
        long currentTimestamp = (System.currentTimeMillis() / 1000L);
        boolean isOkToRequest = currentTimestamp > this.nextTimestampInterstitial;
        if (!isOkToRequest) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(INTERSTITIAL);
            return;
        }

        // No ad is loaded here. The request is recorded as a tracked event, carrying a request id
        // when one exists.
        AdvertisementEvent event = new AdvertisementEvent(context);
        event.setRequestInterstitial();

        // The PelradexAds block below reuses the same "requestId" key, so when both managers are
        // initialised and hold an id, the PelradexAds id is the one the event carries.
        if (AdMobManager.getInstance().initialised && AdMobManager.getInstance().getAdMobInterstitial().getInterstitialRequestId() != null) {
            event.addCustomData("requestId", AdMobManager.getInstance().getAdMobInterstitial().getInterstitialRequestId());
        }
        if (PelradexAdsManager.getInstance().initialised && PelradexAdsManager.getInstance().getPelradexAdsInterstitial().getInterstitialRequestId() != null) {
            event.addCustomData("requestId", PelradexAdsManager.getInstance().getPelradexAdsInterstitial().getInterstitialRequestId());
        }

        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /** Request reward video to be shown at a later point **/
    public void requestRewardVideo(Context context, final String location, final String reward) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(REWARD_VIDEO); //Send error that ad wasn't loaded
            return;
        }
        // Unlike requestInterstitial, no showing check or cooldown check is made.
        AdvertisementEvent event = new AdvertisementEvent(context);
        event.setRequestRewardVideo();

        // Location and reward are sent with the event and also stored on the AdMob rewarded video.
        // A later playVideo that passes null for them still uses these values.
        if (location != null) {
            event.addCustomData("location", location);
            AdMobManager.getInstance().getAdMobRewardedVideo().setVideoLocation(location);
        }
        if (reward != null) {
            event.addCustomData("rewardType", reward);
            AdMobManager.getInstance().getAdMobRewardedVideo().setVideoRewardType(reward);
        }

        // A fresh id is made on each call. The same value goes on the AdMob rewarded video and
        // into the event, replacing any earlier id.
        String requestId = UUID.randomUUID().toString();
        AdMobManager.getInstance().getAdMobRewardedVideo().setRewardVideoRequestId(requestId);
        event.addCustomData("requestId", requestId);

        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /** Show the banner ad **/
    public void showBannerAd(Context ctx) {
        try {
            // Banners go only through AdMob. When it is not initialised the call just logs and
            // fires no callback; the hide and request methods below follow the same rule.
            if (AdMobManager.getInstance().initialised) {
                AdMobManager.getInstance().showAdMobBanner(ctx);
            } else {
                LoggingUtil.e("Failed to show banner ad. Make sure either AdMob is enabled.");
            }
        } catch (NoClassDefFoundError e) {
            LoggingUtil.e("One or more modules not included! Check the stacktrace to see which module you are missing!");
        }
    }

    /** Hide banner ad **/
    public void hideBannerAd(Context ctx) {
        try {
            if (AdMobManager.getInstance().initialised) {
                AdMobManager.getInstance().hideAdMobBanner(ctx);
            } else {
                LoggingUtil.e("Failed to hide banner ad. Make sure either AdMob is enabled.");
            }
        } catch (NoClassDefFoundError e) {
            LoggingUtil.e("One or more modules not included! Check the stacktrace to see which module you are missing!");
        }
    }

    /** Request a banner ad **/
    public void requestBannerAd(Context ctx, String position, final String bannerSize) {
        try {
            if (AdMobManager.getInstance().initialised) {
                // Position and bannerSize are passed to AdMobManager unchanged.
                AdMobManager.getInstance().requestAdMobBanner(ctx, position, bannerSize);
            } else {
                LoggingUtil.e("Failed to request banner ad. Make sure either AdMob is enabled.");
            }
        } catch (NoClassDefFoundError e) {
            LoggingUtil.e("One or more modules not included! Check the stacktrace to see which module you are missing!");
        }
    }

    /** Request PelradexAds More Apps **/
    public void requestMoreApps(Context ctx) {
        // There is no feature or enabled check; the request goes straight to the More Apps
        // manager.
        PelradexMoreAppsManager.getInstance().requestPelradexMoreApps(ctx);
    }

    /** Show basic spinner view **/
    public ProgressBar showBasicSpinner(Context context) {
        LoggingUtil.d("Showing basic spinner!!");
        // Each call builds a new view and overwrites the static reference. A spinner left unhidden
        // from an earlier call can then no longer be reached by hideSpinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        // The view is not attached here; the caller adds it. CENTER_IN_PARENT takes effect only
        // inside a RelativeLayout parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(params);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        return progressBar;
    }

    /** Show advanced spinner view **/
    public SpinnerView showAdvanceSpinner(Context context) {
        LoggingUtil.d("Showing advanced spinner!!");
        try {
            advancedProgressBar = new SpinnerView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            advancedProgressBar.setLayoutParams(params);
            advancedProgressBar.setVisibility(View.VISIBLE);
        } catch (NoClassDefFoundError | NullPointerException e) {
            LoggingUtil.d("Could not show advanced spinner! Falling back to basic spinner!");
            // Null tells the caller to fall back to showBasicSpinner. NoClassDefFoundError covers
            // SpinnerView being absent at runtime.
            return null;
        }

        return advancedProgressBar;
    }

    /** Hide spinner, both basic and advanced **/
    public void hideSpinner() {
        LoggingUtil.d("Hiding spinner!!");

        // Each reference is cleared after hiding, so a second call does nothing. The views are
        // only set to GONE and are not removed from their parents.
        if (advancedProgressBar != null) {
            advancedProgressBar.setVisibility(View.GONE);
            advancedProgressBar = null;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar = null;
        }
    }

    /** Check if the user has chosen to accept personalised ads **/
    public boolean checkPersonalisedAdsPermission(Context context) {
        // A missing key reads as -1, which counts as not accepted. Only the stored values 2 and 3
        // return true.
        int gdprStatus = PelradexSDK.getInstance(context).getStorageUtil().getInt("gdprStatus", -1);

        return (gdprStatus == 2 || gdprStatus == 3);
    }


}
