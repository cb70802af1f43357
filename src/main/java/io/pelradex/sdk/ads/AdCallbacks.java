package io.pelradex.sdk.ads;

import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports ad availability and playback to the game: to the listener when one is set, otherwise to the game's scripts.
 */
public class AdCallbacks {

    /**
     * When null, every callback goes to the game's scripts.
     */
    private OnAdsListener listener;

    public AdCallbacks() {
    }

    public AdCallbacks(OnAdsListener listener) {
        this.listener = listener;
    }

    public void AdsInitialized() {
        // A set listener replaces the script message, so nothing reaches the scripts then.
        if (listener != null) {
            listener.AdsInitialized();

            return;
        }

        UnityUtil.sendMessage("AdsInitialized", null);
    }

    public void AdAvailable(String adType) {
        if (listener != null) {
            listener.AdAvailable(adType);

            return;
        }

        // Script messages carry the ad type under "type".
        UnityUtil.sendMessage("AdAvailable", UnityUtil.message("type", adType));
    }

    public void AdNotAvailable(String adType) {
        if (listener != null) {
            listener.AdNotAvailable(adType);

            return;
        }

        UnityUtil.sendMessage("AdNotAvailable", UnityUtil.message("type", adType));
    }

    public void AdStart(String adType) {
        if (listener != null) {
            listener.AdStart(adType);

            return;
        }

        UnityUtil.sendMessage("AdStart", UnityUtil.message("type", adType));
    }

    public void AdFinished(String network, String adType, String reason) {
        if (listener != null) {
            // The listener receives only the ad type. Network and reason reach only the scripts.
            listener.AdFinished(adType);

            return;
        }

        // A rewarded video closed after its reward was earned carries the reward to the game.
        Object reward = "close".equals(reason) && AdManager.REWARD_VIDEO.equals(adType) ? AdMobManager.getInstance().getAdMobRewardedVideo().getVideoReward() : null;
        // For other ads or reasons the message still has a "reward" key, with a null value.
        UnityUtil.sendMessage("AdFinished", UnityUtil.message("network", network, "type", adType, "reason", reason, "reward", reward));
    }
}
