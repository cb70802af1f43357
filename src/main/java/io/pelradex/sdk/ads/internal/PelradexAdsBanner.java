/*
 * Keeps one BannerAd at a time for the SDK's banner module: request replaces any previous ad with
 * a new one set up from string size and position names, and the listener built in initialise
 * reports its lifecycle to AdEvents and the SDK's ad callbacks. initialise must run before
 * request, since it enables the module and creates the listener each new BannerAd receives; until
 * then request, show and hide only report the banner as not available. When a request came from
 * the AdMob path, a failed load marks the selected AdMob priority config as unfilled and passes
 * the request back to AdMob's banner with the saved position and size, while each display lowers
 * that config's impressions. show displays only after a load has succeeded and set
 * isBannerEnabled.
 */
package io.pelradex.sdk.ads.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.ads.core.banner.BannerAd;
import io.pelradex.sdk.ads.core.banner.BannerAdListener;
import io.pelradex.sdk.ads.core.banner.BannerAdPosition;
import io.pelradex.sdk.ads.core.banner.BannerAdSize;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.UUID;

public class PelradexAdsBanner {
    private PelradexAdsManager manager;
    private AdProvider currentProvider;
    private BannerAd bannerAd;
    private BannerAdListener bannerAdListener;
    private boolean isBannerModuleEnabled;
    /**
     * A fresh random UUID per request, set back to null when a load fails.
     */
    private String bannerRequestId;
    private String placementId;
    /**
     * bannerPosition and bannerSize hold the caller's raw strings only between a request and its
     * result: a successful load clears them, and a failed load on the AdMob path passes them back
     * to AdMob's request.
     */
    private String bannerPosition;
    private String bannerSize;
    /**
     * Set on each request; decides whether load failures fall back to AdMob and whether displays
     * count against the AdMob priority config.
     */
    private boolean fromAdMob;
    /**
     * True only after the current ad has loaded; request and a failed load reset it, and show
     * checks it before displaying.
     */
    public boolean isBannerEnabled;


    public BannerAd getBannerAd() {
        return bannerAd;
    }

    public String getBannerRequestId() {
        return bannerRequestId;
    }

    public AdProvider getCurrentProvider() {
        return currentProvider;
    }

    /**
     * With the module disabled or no ad created yet, reports the banner as not available instead
     * of hiding anything.
     */
    public void hide(final Context context) {
        if (isBannerModuleEnabled && bannerAd != null) {
            bannerAd.hide();
        } else {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
        }
    }

    public void initialise(final Context context, final BaseAdManagerImplementation adManager){
        // The cast requires the passed manager to be a PelradexAdsManager; any other
        // implementation throws ClassCastException here.
        manager = (PelradexAdsManager)adManager;
        isBannerModuleEnabled = true;
        // One listener instance is handed to every BannerAd created later, so its callbacks read
        // fields such as placementId and fromAdMob as the latest request left them.
        bannerAdListener = new BannerAdListener() {
            @Override
            public void onAdClicked() {
                LoggingUtil.d("Banner Ad Module: Ad clicked callback");
                AdEvents.bannerDidClick(context);
            }

            @Override
            public void onAdClosed() {
                LoggingUtil.d("Banner Ad Module: Ad closed callback");
            }

            @Override
            public void onAdDisplayed() {
                LoggingUtil.d("Banner Ad Module: Ad displayed callback");
                AdEvents.bannerDidDisplay(context, placementId, true);
                PelradexSDK.getInstance(context).getAdCallbacks().AdStart("banner");

            // Each display spends one impression of the selected AdMob priority config, for
            // example 3 impressions become 2.
            if (fromAdMob && AdMobManager.getInstance().getSelectedBannerPriorityConfig() != null) {
                AdMobManager.getInstance().getSelectedBannerPriorityConfig()
                .setImpressions(AdMobManager.getInstance().getSelectedBannerPriorityConfig()
                .getImpressions() - 1);
            }
        }

        @Override
        public void onAdFailedToDisplay(ErrorCodes errorCode) {
            LoggingUtil.d("Banner Ad Module: Ad failed to display callback: " + errorCode.getName());
            AdEvents.bannerDidNotDisplay(context);
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
        }

        @Override
        public void onAdFailedToLoad(ErrorCodes errorCode) {
            LoggingUtil.d("Banner Ad Module: Ad failed to load callback: " + errorCode.getName());
            AdEvents.bannerNotAvailable(context);
            // Clearing the request id and the enabled flag before hiding makes a later show report
            // not available rather than show the failed ad.
            bannerRequestId = null;
            isBannerEnabled = false;
            hide(context);
            if (fromAdMob) {
                if (AdMobManager.getInstance().getSelectedBannerPriorityConfig() != null) {
                    AdMobManager.getInstance().getSelectedBannerPriorityConfig().setHasFill(false);
                }

                // Retries through AdMob's banner with the position and size saved by request; they
                // are still set here because only onAdLoaded clears them.
                AdMobManager.getInstance().getAdMobBanner().request(context, bannerPosition, bannerSize);
            } else {
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            }
        }

        @Override
        public void onAdHidden() {
            LoggingUtil.d("Banner Ad Module: Ad hidden callback");
            AdEvents.bannerDidHide(context);
        }

        @Override
        public void onAdLoaded() {
            LoggingUtil.d("Banner Ad Module: Ad loaded callback");
            bannerSize = null;
            bannerPosition = null;
            isBannerEnabled = true;

            /* If we have a newly loaded ad and the current ad is displaying, don't do anything */
            if (bannerAd != null && !bannerAd.isShowing()) {
                // Availability is announced, and AdMob's banner fill settings reset, only while
                // the ad is not already on screen.
                PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("banner");
                AdEvents.bannerAvailable(context);
                AdMobManager.getInstance().resetPriorityAdConfigsFillSettings("banner");
            }
        }
    };
    }

    public void request(final Context context, AdProvider provider, String plId, String position, String size, boolean isManual, boolean fromAdMob) {
        if(isBannerModuleEnabled) {
            try {
                // Each call gets a new id, so a later request replaces it even while an earlier
                // load is still pending.
                bannerRequestId = UUID.randomUUID().toString();
                placementId = plId;
                this.fromAdMob = fromAdMob;
                currentProvider = provider;
                // Clearing the flag first keeps show from displaying anything until this new ad
                // has loaded.
                isBannerEnabled = false;

            /* Destroy the current ad if we have one */
                if (bannerAd != null) {
                    bannerAd.destroy();
                }

            /* Create the new ad, set the position, size and request it */
                bannerAd = new BannerAd(provider, plId, bannerAdListener);
                bannerPosition = position;
                bannerSize = size;

                // A null size or any string matching no case keeps SMART_BANNER; matching is exact
                // and case-sensitive, so "banner" in lower case also falls back.
                BannerAdSize bannerAdSize = BannerAdSize.SMART_BANNER;
                if(size != null) {
                    switch (size) {
                        case "BANNER":
                            bannerAdSize = BannerAdSize.BANNER;
                            break;
                        case "LEADERBOARD":
                            bannerAdSize = BannerAdSize.LEADERBOARD;
                            break;
                        case "FULL_BANNER":
                            bannerAdSize = BannerAdSize.FULL_BANNER;
                            break;
                        case "LARGE_BANNER":
                            bannerAdSize = BannerAdSize.LARGE_BANNER;
                            break;
                        case "MEDIUM_RECTANGLE":
                            bannerAdSize = BannerAdSize.MEDIUM_RECTANGLE;
                            break;
                        case "SMART_BANNER":
                            bannerAdSize = BannerAdSize.SMART_BANNER;
                            break;
                    }
                }

                bannerAd.setAdSize(bannerAdSize);

                // Likewise a null position or anything other than exactly "TOP" or "BOTTOM" stays
                // BOTTOM.
                BannerAdPosition bannerAdPosition = BannerAdPosition.BOTTOM;
                if(position != null) {
                    switch (position) {
                        case "TOP":
                            bannerAdPosition = BannerAdPosition.TOP;
                            break;
                        case "BOTTOM":
                            bannerAdPosition = BannerAdPosition.BOTTOM;
                            break;
                    }
                }

                bannerAd.setAdPosition(bannerAdPosition);

                AdEvents.bannerRequested(context, plId, isManual);
                bannerAd.load();
            } catch (Exception e) {
                // Any exception while creating, configuring or loading the ad is reported to the
                // app as banner not available.
                e.printStackTrace();
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            }
        } else {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
        }
    }

    public void show(final Context context) {
        if (isBannerModuleEnabled && bannerAd != null) {
            if (isBannerEnabled) {
                bannerAd.show();
            } else {
                // The ad exists but has not loaded since the last request, so the display is
                // recorded as failed and the app is told no banner is available.
                AdEvents.bannerDidNotDisplay(context);
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            }
        } else {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
        }
    }
}
