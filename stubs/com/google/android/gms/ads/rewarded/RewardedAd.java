/* Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): loads nothing from anywhere. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/** Loads when it has a unit id; a show opens the video, earns one reward and closes. */
public class RewardedAd {
    private final String adUnitId;
    private boolean loaded;
    private ServerSideVerificationOptions verificationOptions;
    private OnPaidEventListener onPaidEventListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) { this.verificationOptions = options; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { this.onPaidEventListener = listener; }

    public boolean isLoaded() { return loaded; }

    public ResponseInfo getResponseInfo() {
        return loaded ? new ResponseInfo(getClass().getName()) : null;
    }

    public void loadAd(PublisherAdRequest adRequest, RewardedAdLoadCallback callback) {
        load(adRequest != null, callback);
    }

    public void loadAd(AdRequest adRequest, RewardedAdLoadCallback callback) {
        load(adRequest != null, callback);
    }

    private void load(final boolean hasRequest, final RewardedAdLoadCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = hasRequest && adUnitId != null && !adUnitId.isEmpty();
                if (loaded)
                    callback.onRewardedAdLoaded();
                else
                    callback.onRewardedAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id"));
            }
        });
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdOpened();
                if (onPaidEventListener != null)
                    onPaidEventListener.onPaidEvent(new AdValue("USD", 0, 0));
                callback.onUserEarnedReward(new RewardItem() {
                    @Override public String getType() { return "reward"; }

                    @Override public int getAmount() { return 1; }
                });
                callback.onRewardedAdClosed();
            }
        });
    }
}
