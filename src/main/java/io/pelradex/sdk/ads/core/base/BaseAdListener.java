package io.pelradex.sdk.ads.core.base;

import io.pelradex.sdk.ads.utils.error.ErrorCodes;

import java.io.Serializable;

/**
 * Base ad listeners to be used in all supported ads
 */
public class BaseAdListener implements Serializable {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdDisplayed() {
    }

    public void onAdFailedToDisplay(ErrorCodes reason) {
    }

    public void onAdFailedToLoad(ErrorCodes reason) {
    }

    public void onAdLoaded() {
    }

}
