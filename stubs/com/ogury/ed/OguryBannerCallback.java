/* Stand-in for the Ogury (Presage) ads SDK: loads nothing from anywhere. */
package com.ogury.ed;

public interface OguryBannerCallback {
    void onAdAvailable();

    void onAdNotAvailable();

    void onAdLoaded();

    void onAdNotLoaded();

    void onAdDisplayed();

    void onAdClosed();

    void onAdError(int code);

    void onAdClicked();
}
