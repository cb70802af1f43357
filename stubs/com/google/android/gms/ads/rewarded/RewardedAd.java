/* Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): loads nothing from anywhere. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.MediationSetup;

/**
 * Loads when it has a unit id; a show opens the video, earns one reward and closes. A unit
 * mediated to a custom event is loaded and shown by that adapter.
 */
public class RewardedAd {
    private final String adUnitId;
    private final Context context;
    private MediationRewardedAd mediatedAd;
    private RewardedAdCallback showCallback;
    private boolean loaded;
    private ServerSideVerificationOptions verificationOptions;
    private OnPaidEventListener onPaidEventListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
        this.context = context;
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
        MediationSetup mediation = hasRequest ? MediationSetup.forAdUnit(adUnitId) : null;
        if (mediation != null) {
            loadMediated(mediation, callback);
            return;
        }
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

    private void loadMediated(MediationSetup mediation, final RewardedAdLoadCallback callback) {
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", mediation.parameter);
        ((Adapter) mediation.createCustomEvent()).loadRewardedAd(new MediationRewardedAdConfiguration(context, serverParameters),
                new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
                    @Override public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) {
                        mediatedAd = ad;
                        loaded = true;
                        callback.onRewardedAdLoaded();
                        return new MediationRewardedAdCallback() {
                            @Override public void onAdOpened() { showCallback.onRewardedAdOpened(); }

                            @Override public void onAdClosed() { showCallback.onRewardedAdClosed(); }

                            @Override public void reportAdImpression() { }

                            @Override public void onVideoStart() { }

                            @Override public void onUserEarnedReward(RewardItem rewardItem) { showCallback.onUserEarnedReward(rewardItem); }
                        };
                    }

                    @Override public void onFailure(String error) {
                        callback.onRewardedAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, error));
                    }
                });
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }
        loaded = false;
        if (mediatedAd != null) {
            showCallback = callback;
            mediatedAd.showAd(activity);
            return;
        }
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
