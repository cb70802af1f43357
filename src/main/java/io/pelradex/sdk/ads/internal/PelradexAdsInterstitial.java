/*
 * Requests and shows the SDK's own interstitial, one ad object at a time, and reports each step
 * both as an analytics event and to the SDK's ad callbacks. When the request came from the AdMob
 * side, a load failure marks the selected priority config as unfilled and asks AdMob to request
 * again. In that case each display also spends one impression of that config. setConditionId must
 * be called before request for the id to reach every event.
 */
package io.pelradex.sdk.ads.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.ads.core.interstitial.InterstitialAd;
import io.pelradex.sdk.ads.core.interstitial.InterstitialAdListener;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.models.ads.internal.PriorityAdConfig;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.UUID;

/**
 * The SDK's own interstitial, requested in AdMob's place when a priority config names it.
 */
public class PelradexAdsInterstitial {

    private InterstitialAd interstitialAd;
    private String interstitialRequestId;
    private int conditionId;
    /**
     * True when AdMob started this request; failures and impressions then go through AdMob's
     * selected interstitial config.
     */
    private boolean fromAdMob;

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public String getInterstitialRequestId() {
        return interstitialRequestId;
    }

    public void setConditionId(int conditionId) {
        this.conditionId = conditionId;
    }

    public boolean isLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    public void request(final Context context, AdProvider provider, final String vastPlacementId, String staticPlacementId, boolean isManual, boolean fromAdMob) {
        this.fromAdMob = fromAdMob;
        // Every request gets a new id and replaces any earlier ad object.
        interstitialRequestId = UUID.randomUUID().toString();
        // The placement id is recorded as the unit id, and the priority flag is always true for
        // this SDK's ads.
        AdEvents.interstitialRequested(context, conditionId, vastPlacementId, true);

        interstitialAd = new InterstitialAd(provider, vastPlacementId, staticPlacementId, new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                LoggingUtil.d("Pelradex interstitial loaded");
                AdEvents.interstitialAvailable(context, conditionId);
                // A successful load makes every interstitial config eligible again, including ones
                // that an earlier failure marked unfilled.
                AdMobManager.getInstance().resetPriorityAdConfigsFillSettings(AdManager.INTERSTITIAL);
                PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable(AdManager.INTERSTITIAL);
            }

            @Override
            public void onAdFailedToLoad(ErrorCodes reason) {
                LoggingUtil.d("Pelradex interstitial failed to load: " + reason.getName());
                AdEvents.interstitialNotAvailable(context, conditionId);
                interstitialRequestId = null;
                retryOrReport(context);
            }

            @Override
            public void onAdDisplayed() {
                AdEvents.interstitialDidDisplay(context, conditionId, vastPlacementId, true);
                PelradexSDK.getInstance(context).getAdCallbacks().AdStart(AdManager.INTERSTITIAL);
                // The impression is counted against the selected config only after the display is
                // confirmed.
                useImpression();
            }

            @Override
            public void onAdFailedToDisplay(ErrorCodes reason) {
                AdEvents.interstitialDidNotDisplay(context, conditionId);
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(AdManager.INTERSTITIAL);
            }

            @Override
            public void onAdClicked() {
                AdEvents.interstitialDidClick(context, conditionId);
            }

            @Override
            public void onAdClosed() {
                AdEvents.interstitialDidClose(context, conditionId);
                // Dropping the ad makes isLoaded false until the next request, and the full-screen
                // flag that show set is cleared.
                interstitialAd = null;
                AdManager.getInstance().isFullScreenAdShowing = false;
                PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("Pelradex", AdManager.INTERSTITIAL, "close");
            }
        });
        interstitialAd.load();
    }

    /**
     * A priority config that failed has no fill; AdMob then picks the next one, or its own unit.
     */
    private void retryOrReport(Context context) {
        PriorityAdConfig selected = AdMobManager.getInstance().getSelectedInterstitialPriorityConfig();

        if (fromAdMob) {
            if (selected != null) {
                // Without fill, getPriorityAdConfig skips this config on AdMob's next pick.
                selected.setHasFill(false);
            }

            AdMobManager.getInstance().requestAdMobInterstitial(context);
        } else {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(AdManager.INTERSTITIAL);
        }
    }

    private void useImpression() {
        PriorityAdConfig selected = AdMobManager.getInstance().getSelectedInterstitialPriorityConfig();

        if (fromAdMob && selected != null) {
            // For example, a config with 3 impressions goes to 2; once it reaches 0,
            // getPriorityAdConfig no longer returns it.
            selected.setImpressions(selected.getImpressions() - 1);
        }
    }

    public void show(Context context) {
        if (isLoaded()) {
            // The full-screen flag is raised before showing and lowered only in onAdClosed.
            AdManager.getInstance().isFullScreenAdShowing = true;
            interstitialAd.show();
        } else {
            // An ad that is not loaded, including after a close or a failed load, is reported as
            // not displayed and not available.
            AdEvents.interstitialDidNotDisplay(context, conditionId);
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(AdManager.INTERSTITIAL);
        }
    }
}
