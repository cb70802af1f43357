/* Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): loads nothing from anywhere. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Loads when it has a unit id; a show opens and then closes the ad, as a user closing it would. */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private boolean loaded;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InterstitialAd(Context context) { }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public String getAdUnitId() { return adUnitId; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { this.onPaidEventListener = listener; }

    public boolean isLoaded() { return loaded; }

    public ResponseInfo getResponseInfo() {
        return loaded ? new ResponseInfo(getClass().getName()) : null;
    }

    public void loadAd(final AdRequest adRequest) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = adRequest != null && adUnitId != null && !adUnitId.isEmpty();
                if (adListener == null)
                    return;
                if (loaded)
                    adListener.onAdLoaded();
                else
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null)
                    adListener.onAdOpened();
                if (onPaidEventListener != null)
                    onPaidEventListener.onPaidEvent(new AdValue("USD", 0, 0));
                if (adListener != null)
                    adListener.onAdClosed();
            }
        });
    }
}
