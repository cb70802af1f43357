/* Stand-in for the Ogury (Presage) ads SDK: loads nothing from anywhere. */
package io.presage.interstitial.optinvideo;

import android.content.Context;

import io.presage.common.AdConfig;
import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.PresageInterstitial;

public class PresageOptinVideo extends PresageInterstitial {
    private PresageOptinVideoCallback callback;

    public PresageOptinVideo(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }

    public void setOptinVideoCallback(PresageOptinVideoCallback callback) {
        this.callback = callback;
        setInterstitialCallback(callback);
    }

    @Override
    protected void onShown() {
        // Every show rewards the same fixed item, without any video being watched.
        callback.onAdRewarded(new RewardItem("reward", "1"));
    }
}
