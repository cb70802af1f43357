/* Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): loads nothing from anywhere. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.mediation.MediationSetup;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Loads when it has a unit id; a show opens and then closes the ad, as a user closing it would.
 * A unit mediated to a custom event is loaded and shown by that custom event.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private boolean loaded;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private CustomEventInterstitial customEvent;

    public InterstitialAd(Context context) { this.context = context; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public String getAdUnitId() { return adUnitId; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { this.onPaidEventListener = listener; }

    public boolean isLoaded() { return loaded; }

    public ResponseInfo getResponseInfo() {
        // Names this class as the adapter even after a mediated load, whereas the SDK names the
        // adapter that filled.
        return loaded ? new ResponseInfo(getClass().getName()) : null;
    }

    public void loadAd(final AdRequest adRequest) {
        MediationSetup mediation = adRequest == null ? null : MediationSetup.forAdUnit(adUnitId);
        if (mediation != null) {
            customEvent = (CustomEventInterstitial) mediation.createCustomEvent();
            customEvent.requestInterstitialAd(context, new CustomEventInterstitialListener() {
                @Override public void onAdLoaded() {
                    loaded = true;
                    if (adListener != null)
                        adListener.onAdLoaded();
                }

                @Override public void onAdFailedToLoad(int errorCode) {
                    if (adListener != null)
                        adListener.onAdFailedToLoad(errorCode);
                }

                @Override public void onAdOpened() {
                    if (adListener != null)
                        adListener.onAdOpened();
                }

                @Override public void onAdClosed() {
                    if (adListener != null)
                        adListener.onAdClosed();
                }
            }, mediation.parameter, null, null);
            return;
        }
        customEvent = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A missing unit id fails asynchronously with invalid request, whereas the SDK's
                // loadAd throws IllegalStateException.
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
        if (customEvent != null) {
            customEvent.showInterstitial();
            return;
        }
        // Opens and closes at once with nothing on screen; the SDK's ad stays up until the user
        // closes it.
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
