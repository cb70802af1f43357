/* Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): loads nothing from anywhere. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() { }
    public void onAdFailedToLoad(int errorCode) { }
    public void onAdOpened() { }
    public void onAdClosed() { }
    public void onAdClicked() { }
    public void onAdLeftApplication() { }
}
