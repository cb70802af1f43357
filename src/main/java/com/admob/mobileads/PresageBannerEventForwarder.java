/*
 * Relays Ogury banner SDK events to a Google mobile ads custom-event banner listener, and holds
 * the banner view so it can be handed over on load. Each event is forwarded only when a listener
 * was given, and availability and display events are ignored.
 */
package com.admob.mobileads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.ogury.ed.OguryBannerAdView;
import com.ogury.ed.OguryBannerCallback;

/**
 * Callback handler for Presage banner ads.
 */
public class PresageBannerEventForwarder implements OguryBannerCallback {

    private CustomEventBannerListener listener;
    private OguryBannerAdView adView;

    public PresageBannerEventForwarder(CustomEventBannerListener listener, OguryBannerAdView adView) {
        this.listener = listener;
        this.adView = adView;
    }

    @Override
    public void onAdAvailable() { }

    @Override
    public void onAdNotAvailable() {
        if (this.listener != null) {
            // Both "not available" and "not loaded" are reported as no fill; only onAdError
            // carries a mapped SDK code.
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    @Override
    public void onAdLoaded() {
        if (this.listener != null) {
            // Passes the view given at construction, so the listener receives that same banner
            // instance.
            listener.onAdLoaded(adView);
        }
    }

    @Override
    public void onAdNotLoaded() {
        if (this.listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    @Override
    public void onAdDisplayed() { }

    @Override
    public void onAdClosed() {
        if (this.listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onAdError(int errorCode) {
        if (this.listener != null) {
            listener.onAdFailedToLoad(ErrorHandler.toAdMobErrorCode(errorCode));
        }
    }


    @Override
    public void onAdClicked() {
        if (this.listener != null) {
            // A click is reported as a click and then an open, in that order.
            listener.onAdClicked();
            listener.onAdOpened();
        }
    }
}
