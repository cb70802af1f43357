/* Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): loads nothing from anywhere. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.mediation.MediationSetup;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

/**
 * A banner that "loads" when it has a unit id: it fills itself with a plain colour and reports back.
 * A unit mediated to a custom event shows the view that the custom event loads.
 */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { this.onPaidEventListener = listener; }

    public void loadAd(AdRequest adRequest) {
        MediationSetup mediation = adRequest == null ? null : MediationSetup.forAdUnit(adUnitId);
        if (mediation != null) {
            ((CustomEventBanner) mediation.createCustomEvent()).requestBannerAd(getContext(), new CustomEventBannerListener() {
                @Override public void onAdLoaded(View view) {
                    removeAllViews();
                    addView(view);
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

                @Override public void onAdClicked() {
                    if (adListener != null)
                        adListener.onAdClicked();
                }
            }, mediation.parameter, adSize, null, null);
            return;
        }
        // A missing size or unit id ends in an asynchronous invalid-request failure, whereas the
        // SDK's loadAd throws IllegalStateException.
        final boolean fill = adRequest != null && adSize != null && adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null)
                    return;
                if (!fill) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
                adListener.onAdLoaded();
                // Each fill here reports a fixed zero USD value, where the SDK reports the ad's
                // estimated earnings.
                if (onPaidEventListener != null)
                    onPaidEventListener.onPaidEvent(new AdValue("USD", 0, 0));
            }
        });
    }

    /**
     * Mediated custom events never get onDestroy here, which the SDK calls when the banner is
     * destroyed.
     */
    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
