/* Stand-in for the Ogury (Presage) ads SDK: loads nothing from anywhere. */
package io.presage.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.presage.common.AdConfig;

/** Loads when an ad unit id was given; a show displays the ad and closes it. */
public class PresageInterstitial {
    private final AdConfig adConfig;
    private PresageInterstitialCallback callback;
    private boolean loaded;
    protected final Handler handler = new Handler(Looper.getMainLooper());

    public PresageInterstitial(Context context) {
        this(context, null);
    }

    public PresageInterstitial(Context context, AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public void setInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only a non-empty ad unit id makes an ad available; the real SDK fetches one over
                // the network.
                loaded = adConfig != null && adConfig.getAdUnitId() != null && !adConfig.getAdUnitId().isEmpty();
                if (callback == null)
                    return;
                if (loaded) {
                    callback.onAdAvailable();
                    callback.onAdLoaded();
                } else {
                    callback.onAdNotAvailable();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    return;
                callback.onAdDisplayed();
                onShown();
                callback.onAdClosed();
            }
        });
    }

    /** What happens between display and close; an opt-in video rewards here. */
    protected void onShown() { }
}
