/*
 * Translates Ogury interstitial SDK callbacks into Google mobile ads custom-event interstitial
 * listener calls, and drops each one when no listener was given. Availability is ignored, and both
 * not-available and not-loaded become no fill. Display becomes opened, and SDK error codes go
 * through ErrorHandler before being reported as load failures.
 */
package com.admob.mobileads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import io.presage.interstitial.PresageInterstitialCallback;

/**
 * Callback handler for Presage interstitial ads events.
 */
public class PresageInterstitialEventForwarder implements PresageInterstitialCallback {

    private CustomEventInterstitialListener listener;

    public PresageInterstitialEventForwarder(CustomEventInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdAvailable() { }

    @Override
    public void onAdNotAvailable() {
        if (this.listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    @Override
    public void onAdLoaded() {
        if (this.listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void onAdNotLoaded() {
        if (this.listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    @Override
    public void onAdDisplayed() {
        if (this.listener != null)
            listener.onAdOpened();
    }

    @Override
    public void onAdClosed() {
        if (this.listener != null)
            listener.onAdClosed();
    }

    @Override
    public void onAdError(int errorCode) {
        // Errors reach the listener only as load failures, whatever phase they occur in.
        if (this.listener != null)
            listener.onAdFailedToLoad(ErrorHandler.toAdMobErrorCode(errorCode));
    }

}
