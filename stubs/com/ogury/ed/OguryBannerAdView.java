/* Stand-in for the Ogury (Presage) ads SDK: loads nothing from anywhere. */
package com.ogury.ed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A banner that loads when it has an ad unit: it fills itself with a plain colour. */
public class OguryBannerAdView extends FrameLayout {
    private String adUnit;
    private OguryBannerCallback callback;

    public OguryBannerAdView(Context context) {
        super(context);
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public void setCallback(OguryBannerCallback callback) {
        this.callback = callback;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    return;
                if (adUnit == null || adUnit.isEmpty()) {
                    callback.onAdNotAvailable();
                    return;
                }
                setBackgroundColor(Color.rgb(0xF5, 0x7C, 0x00));
                callback.onAdAvailable();
                callback.onAdLoaded();
            }
        });
    }
}
