/*
 * Holds one banner, one interstitial and one rewarded video object for the SDK's own ads, and
 * passes request, show, hide and availability calls on to them. Callers reach it through a shared
 * instance that is built on first use. initialise runs at most once successfully: it puts the
 * COPPA and personalised-ads consent flags into the ads settings, starts the ads module and then
 * the banner. Until it has run, isAdAvailable answers false. The three ad objects are created with
 * the manager, so each getter returns the same object on every call.
 */
package io.pelradex.sdk.ads.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.PelradexAds;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.utils.logging.LoggingUtilAds;

/**
 * The SDK's own ads, as the AdMob manager's priority configs call on them: banner, interstitial
 * and rewarded video.
 */
public class PelradexAdsManager extends BaseAdManagerImplementation {

    /**
     * Written only inside the class lock. It is volatile so that the unlocked first check in
     * getInstance sees a fully built manager.
     */
    private static volatile PelradexAdsManager mInstance;

    /**
     * Set true only when every step of initialise has returned, and it stops repeat calls. If a
     * step throws, the flag stays false and the next call runs the whole sequence again. It is
     * public, so other code can also read or change it.
     */
    public boolean initialised;

    private final PelradexAdsBanner pelradexAdsBanner = new PelradexAdsBanner();
    private final PelradexAdsInterstitial pelradexAdsInterstitial = new PelradexAdsInterstitial();
    private final PelradexAdsRewardedVideo pelradexAdsRewardedVideo = new PelradexAdsRewardedVideo();

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building a manager.
     */
    public static PelradexAdsManager getInstance() {
        if (mInstance == null) {
            synchronized (PelradexAdsManager.class) {
                if (mInstance == null) {
                    mInstance = new PelradexAdsManager();
                }
            }
        }

        return mInstance;
    }

    public void initialise(Context context) {
        if (initialised) {
            return;
        }

        // The consent flags are written before PelradexAds.initialise, so they are already in the
        // settings when the module starts. ImproveDigitalRequest later reads these same settings
        // into its coppa and consent query parameters.
        PelradexAds.getInstance().getSettings().setCOPPACompliant(PelradexSDK.getInstance(context).isCoppaEnabled());
        PelradexAds.getInstance().getSettings().setWithUserConsent(AdManager.getInstance().checkPersonalisedAdsPermission(context));
        PelradexAds.getInstance().initialise(context, new AdProvider[]{AdProvider.IMPROVE_DIGITAL}, null);
        pelradexAdsBanner.initialise(context, this);
        initialised = true;
        LoggingUtilAds.d("PelradexAds initialised");
    }

    public PelradexAdsBanner getPelradexAdsBanner() {
        return pelradexAdsBanner;
    }

    public PelradexAdsInterstitial getPelradexAdsInterstitial() {
        return pelradexAdsInterstitial;
    }

    public PelradexAdsRewardedVideo getPelradexAdsRewardedVideo() {
        return pelradexAdsRewardedVideo;
    }

    /**
     * adType is matched against the AdManager constants, and any other string gives false. adType
     * must not be null, because a switch on a null string throws NullPointerException. A banner
     * counts as available when its isBannerEnabled flag is set, and the two full-screen types when
     * their isLoaded checks pass.
     */
    public boolean isAdAvailable(Context context, String adType) {
        if (!initialised) {
            return false;
        }

        switch (adType) {
            case AdManager.INTERSTITIAL:
                return pelradexAdsInterstitial.isLoaded();
            case AdManager.REWARD_VIDEO:
                return pelradexAdsRewardedVideo.isLoaded();
            case AdManager.BANNER:
                return pelradexAdsBanner.isBannerEnabled;
            default:
                return false;
        }
    }

    public void requestPelradexAdsInterstitial(Context context, AdProvider provider, String vastPlacementId, String staticPlacementId, boolean isManual, boolean fromAdMob) {
        pelradexAdsInterstitial.request(context, provider, vastPlacementId, staticPlacementId, isManual, fromAdMob);
    }

    /**
     * fromAdMob decides what happens when the load fails: either the AdMob rewarded video is
     * requested next, or the game is told no video is available.
     */
    public void requestPelradexAdsRewardVideo(Context context, AdProvider provider, String placementId, boolean isManual, boolean fromAdMob) {
        pelradexAdsRewardedVideo.request(context, provider, placementId, isManual, fromAdMob);
    }

    public void requestPelradexAdsBanner(Context context, AdProvider provider, String placementId, String position, String size, boolean isManual, boolean fromAdMob) {
        pelradexAdsBanner.request(context, provider, placementId, position, size, isManual, fromAdMob);
    }

    public void showPelradexAdsInterstitial(Context context) {
        pelradexAdsInterstitial.show(context);
    }

    /**
     * Shows the SDK's own rewarded video, in the AdMob rewarded video's place.
     */
    public void showPelradexAdsRewardVideo(Context context) {
        // When nothing is loaded, show sends the not-displayed event and the not-available
        // callback instead of showing.
        pelradexAdsRewardedVideo.show(context);
    }

    public void showPelradexAdsBanner(Context context) {
        pelradexAdsBanner.show(context);
    }

    public void hidePelradexAdsBanner(Context context) {
        pelradexAdsBanner.hide(context);
    }
}
