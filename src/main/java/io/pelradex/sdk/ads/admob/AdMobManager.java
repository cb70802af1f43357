/*
 * Coordinates AdMob for the SDK as a singleton. It starts Mobile Ads once, wires the banner,
 * interstitial and rewarded-video modules to itself and starts each module whose unit id is given.
 * It also owns the priority configs, the currently selected config per ad type, and a worker
 * handler the modules can use. Callers pick a config with getPriorityAdConfig, mark failures on it
 * and reset fill after a success. Requests are built here with the consent and test-device
 * settings. resetAdMobManager clears the configs and selections so that a later initialise runs
 * again.
 */
package io.pelradex.sdk.ads.admob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.models.ads.internal.PriorityAdConfig;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * AdMob's banner, interstitial and rewarded video, and the priority configs that may serve each
 * ad type from another unit or network first.
 */
public class AdMobManager extends BaseAdManagerImplementation {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile AdMobManager mInstance;

    /**
     * Public and written without locking; true once initialise has finished starting the modules,
     * and false again after resetAdMobManager.
     */
    public boolean initialised;

    private final AdMobInterstitial adMobInterstitial = new AdMobInterstitial();
    private final AdMobRewardedVideo adMobRewardedVideo = new AdMobRewardedVideo();
    private final AdMobBanner adMobBanner = new AdMobBanner();
    /**
     * Shared list scanned by getPriorityAdConfig and resetPriorityAdConfigsFillSettings; the
     * configs in it are changed in place by callers such as the SDK's own interstitial.
     */
    private ArrayList<PriorityAdConfig> priorityAdConfigs = new ArrayList<>();
    /**
     * The config currently in use for each ad type, set through the setters;
     * PelradexAdsInterstitial reads the interstitial one to mark lost fill and to spend
     * impressions.
     */
    private PriorityAdConfig selectedBannerPriorityConfig;
    private PriorityAdConfig selectedInterstitialPriorityConfig;
    private PriorityAdConfig selectedRewardVideoPriorityConfig;
    /**
     * Created on the first initialise and kept across resets, so initialising again reuses the
     * same thread.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    public static AdMobManager getInstance() {
        if (mInstance == null) {
            synchronized (AdMobManager.class) {
                if (mInstance == null) {
                    mInstance = new AdMobManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Starts Mobile Ads and each ad type that has a unit. The modules are initialised before they
     * start, as a start may already request an ad.
     */
    public void initialise(Context context, String appId, String bannerAdUnitId, String interstitialAdUnitId, Map<String, String> interstitialCustomTargeting,
                           String rewardVideoAdUnitId, Map<String, String> rewardVideoCustomTargeting, AdMobMediationNetworks adMobMediationNetworks,
                           ArrayList<PriorityAdConfig> priorityAdConfigs) {
        // Any later call returns here until resetAdMobManager clears the flag, even when different
        // unit ids or configs are passed.
        if (initialised) {
            return;
        }

        // A null list becomes an empty one, so the config loops never need a null check.
        this.priorityAdConfigs = priorityAdConfigs != null ? priorityAdConfigs : new ArrayList<PriorityAdConfig>();

        // The banner module waits on this handler for the main thread, so it must be a worker.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("AdMobWorker");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        // appId is only logged here; it is not passed to Mobile Ads.
        MobileAds.initialize(context);
        LoggingUtil.d("AdMob initialised with app id " + appId);

        adMobBanner.initialise(context, this);
        adMobInterstitial.initialise(context, this);
        adMobRewardedVideo.initialise(context, this);

        // A null unit id leaves that module initialised but never started; the banner is started
        // with no custom targeting.
        if (bannerAdUnitId != null) {
            adMobBanner.start(context, bannerAdUnitId, null, adMobMediationNetworks);
        }

        if (interstitialAdUnitId != null) {
            adMobInterstitial.start(context, interstitialAdUnitId, interstitialCustomTargeting, adMobMediationNetworks);
        }

        if (rewardVideoAdUnitId != null) {
            adMobRewardedVideo.start(context, rewardVideoAdUnitId, rewardVideoCustomTargeting, adMobMediationNetworks);
        }

        // The flag is raised only after every start, and then the SDK's ad callbacks hear that ads
        // are initialised.
        initialised = true;
        PelradexSDK.getInstance(context).getAdCallbacks().AdsInitialized();
    }

    public AdMobInterstitial getAdMobInterstitial() {
        return adMobInterstitial;
    }

    public AdMobRewardedVideo getAdMobRewardedVideo() {
        return adMobRewardedVideo;
    }

    public AdMobBanner getAdMobBanner() {
        return adMobBanner;
    }

    public InterstitialAd getInterstitialAd() {
        return adMobInterstitial.getInterstitialAd();
    }

    public PublisherInterstitialAd getPublisherInterstitialAd() {
        return adMobInterstitial.getPublisherInterstitialAd();
    }

    public RewardedAd getRewardedVideoAd() {
        return adMobRewardedVideo.getRewardedVideoAd();
    }

    public Handler getHandler() {
        return handler;
    }

    public PriorityAdConfig getSelectedBannerPriorityConfig() {
        return selectedBannerPriorityConfig;
    }

    public void setSelectedBannerPriorityConfig(PriorityAdConfig selectedBannerPriorityConfig) {
        this.selectedBannerPriorityConfig = selectedBannerPriorityConfig;
    }

    public PriorityAdConfig getSelectedInterstitialPriorityConfig() {
        return selectedInterstitialPriorityConfig;
    }

    public void setSelectedInterstitialPriorityConfig(PriorityAdConfig selectedInterstitialPriorityConfig) {
        this.selectedInterstitialPriorityConfig = selectedInterstitialPriorityConfig;
    }

    public PriorityAdConfig getSelectedRewardVideoPriorityConfig() {
        return selectedRewardVideoPriorityConfig;
    }

    public void setSelectedRewardVideoPriorityConfig(PriorityAdConfig selectedRewardVideoPriorityConfig) {
        this.selectedRewardVideoPriorityConfig = selectedRewardVideoPriorityConfig;
    }

    /**
     * The first config of the ad type that still has fill and impressions left, in the server's
     * order, or null to use the default unit.
     */
    public synchronized PriorityAdConfig getPriorityAdConfig(String adType) {
        for (PriorityAdConfig config : priorityAdConfigs) {
            // Requires a non-null adType. For example, with interstitial configs A (no fill), B
            // (fill, 0 impressions) and C (fill, 2 impressions) in that order, A and B are skipped
            // and C is returned.
            if (adType.equals(config.getAdType()) && config.hasFill() && config.getImpressions() > 0) {
                return config;
            }
        }

        return null;
    }

    /**
     * Configs marked as unfilled by earlier failures can be tried again.
     */
    public synchronized void resetPriorityAdConfigsFillSettings(String adType) {
        // Restores fill on every config of the type but leaves impressions alone, so a config with
        // none left is still skipped.
        for (PriorityAdConfig config : priorityAdConfigs) {
            if (adType.equals(config.getAdType())) {
                config.setHasFill(true);
            }
        }
    }

    /**
     * The request carries the targeting as keywords and the game's test device and, without
     * consent to personalised ads, asks for non-personalised ads.
     */
    public AdRequest getAdMobAdRequest(Context context, Map<String, String> customTargeting) {
        // Plain AdMob requests take no key-value targeting, so each pair becomes a keyword:
        // {"level": "3"} is sent as "level:3".
        AdRequest.Builder builder = new AdRequest.Builder();

        if (customTargeting != null) {
            for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
                builder.addKeyword(entry.getKey() + ":" + entry.getValue());
            }
        }

        // Read from AdManager's static field on every build, so a test device set later applies to
        // the next request.
        if (AdManager.testDeviceId != null) {
            builder.addTestDevice(AdManager.testDeviceId);
        }

        return builder.addNetworkExtrasBundle(AdMobAdapter.class, consentExtras(context)).build();
    }

    /**
     * Same settings as the AdMob request, but Ad Manager requests take the pairs as real custom
     * targeting instead of joined keywords.
     */
    public PublisherAdRequest getAdManagerAdRequest(Context context, Map<String, String> customTargeting) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

        if (customTargeting != null) {
            for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
                builder.addCustomTargeting(entry.getKey(), entry.getValue());
            }
        }

        if (AdManager.testDeviceId != null) {
            builder.addTestDevice(AdManager.testDeviceId);
        }

        return builder.addNetworkExtrasBundle(AdMobAdapter.class, consentExtras(context)).build();
    }

    /**
     * "npa" asks for non-personalised ads when the player did not consent to personalised ones.
     */
    private Bundle consentExtras(Context context) {
        Bundle extras = new Bundle();

        // Consent is checked each time a request is built, so a change in consent applies from the
        // next request on.
        if (!AdManager.getInstance().checkPersonalisedAdsPermission(context)) {
            extras.putString("npa", "1");
        }

        return extras;
    }

    /**
     * Returns false before initialise finishes and for unknown types.
     */
    public boolean isAdAvailable(Context context, String adType) {
        if (!initialised) {
            return false;
        }

        switch (adType) {
            case AdManager.INTERSTITIAL:
                // An interstitial counts as available when the module is enabled and either the
                // AdMob or the Ad Manager object has loaded.
                return adMobInterstitial.isInterstitialEnabled
                        && ((getInterstitialAd() != null && getInterstitialAd().isLoaded()) || (getPublisherInterstitialAd() != null && getPublisherInterstitialAd().isLoaded()));
            case AdManager.REWARD_VIDEO:
                return adMobRewardedVideo.isVideoEnabled && getRewardedVideoAd() != null && getRewardedVideoAd().isLoaded();
            case AdManager.BANNER:
                // Banners are judged only by the enabled flag, not by whether one has loaded.
                return adMobBanner.isBannerEnabled;
            default:
                return false;
        }
    }

    public void requestAdMobInterstitial(Context context) {
        adMobInterstitial.request(context);
    }

    public void requestAdMobRewardVideo(Context context) {
        adMobRewardedVideo.request(context);
    }

    public void requestAdMobBanner(Context context, String position, String size) {
        adMobBanner.request(context, position, size);
    }

    public void showAdMobInterstitial(Context context) {
        adMobInterstitial.show(context);
    }

    public void showAdMobRewardVideo(Context context) {
        adMobRewardedVideo.show(context);
    }

    public void showAdMobBanner(Context context) {
        adMobBanner.show(context);
    }

    public void hideAdMobBanner(Context context) {
        adMobBanner.hide(context);
    }

    /**
     * Forgets the configs and the selections; the next advertisement init starts AdMob again.
     */
    public synchronized void resetAdMobManager(Context context) {
        // The modules, their loaded ads and the worker thread are left as they are; only the
        // configs, the selections and the flag are cleared.
        priorityAdConfigs = new ArrayList<>();
        selectedBannerPriorityConfig = null;
        selectedInterstitialPriorityConfig = null;
        selectedRewardVideoPriorityConfig = null;
        initialised = false;
    }
}
