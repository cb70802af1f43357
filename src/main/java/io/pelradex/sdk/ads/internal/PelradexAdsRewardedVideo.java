/*
 * Loads and shows one rewarded video at a time for the SDK's own ads. It turns the ad's listener
 * callbacks into analytics events, game callbacks and updates of the AdMob manager's selected
 * priority config. Each request replaces any earlier ad with a new one and starts its load, and
 * isLoaded needs both the flag set by onAdLoaded and the ad's own loaded state. The listener
 * shares isVideoEnabled, rewardEarned and fromAdMob with the outer object. The ad is dropped on
 * close, so every showing needs a new request first.
 */
package io.pelradex.sdk.ads.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.ads.core.rewarded.RewardedVideoAd;
import io.pelradex.sdk.ads.core.rewarded.RewardedVideoAdListener;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.models.ads.internal.PriorityAdConfig;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * The SDK's own rewarded video, requested in AdMob's place when a priority config names it. A
 * video watched far enough earns the reward the game asked for.
 */
public class PelradexAdsRewardedVideo {

    /**
     * Set true only in onAdLoaded, and cleared on request, on a failed load and on close. It is
     * public, so other code can also change it.
     */
    public boolean isVideoEnabled;

    private RewardedVideoAd rewardedVideoAd;
    /**
     * The listener reads this through the outer instance rather than capturing it, so callbacks
     * see the value from the most recent request.
     */
    private boolean fromAdMob;
    /**
     * Set by onAdRewardEarned. onAdClosed uses it to choose between close and dismiss and then
     * clears it, and show clears it before each display.
     */
    private boolean rewardEarned;

    public boolean isLoaded() {
        return isVideoEnabled && rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    public void request(final Context context, AdProvider provider, final String placementId, boolean isManual, boolean fromAdMob) {
        this.fromAdMob = fromAdMob;
        // Cleared before loading, so isLoaded stays false until the new ad calls onAdLoaded.
        isVideoEnabled = false;
        AdEvents.rewardedVideoRequested(context, placementId, true);

        rewardedVideoAd = new RewardedVideoAd(provider, placementId, new RewardedVideoAdListener() {
            @Override
            public void onAdLoaded() {
                LoggingUtil.d("Pelradex rewarded video loaded");
                isVideoEnabled = true;
                AdEvents.rewardVideoAvailable(context);
                // A fill resets the AdMob manager's fill settings for rewarded video before the
                // game is told a video is available.
                AdMobManager.getInstance().resetPriorityAdConfigsFillSettings(AdManager.REWARD_VIDEO);
                PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable(AdManager.REWARD_VIDEO);
            }

            @Override
            public void onAdFailedToLoad(ErrorCodes reason) {
                LoggingUtil.d("Pelradex rewarded video failed to load: " + reason.getName());
                isVideoEnabled = false;
                AdEvents.rewardVideoNotAvailable(context);
                PriorityAdConfig selected = AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig();

                // When the request came through an AdMob priority config, that config is marked as
                // having no fill and the AdMob rewarded video is requested instead. Otherwise the
                // game is told no video is available.
                if (PelradexAdsRewardedVideo.this.fromAdMob) {
                    if (selected != null) {
                        selected.setHasFill(false);
                    }

                    AdMobManager.getInstance().requestAdMobRewardVideo(context);
                } else {
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(AdManager.REWARD_VIDEO);
                }
            }

            @Override
            public void onAdDisplayed() {
                AdEvents.rewardVideoDidDisplay(context, placementId, true);
                PelradexSDK.getInstance(context).getAdCallbacks().AdStart(AdManager.REWARD_VIDEO);
                PriorityAdConfig selected = AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig();

                if (PelradexAdsRewardedVideo.this.fromAdMob && selected != null) {
                    // Each display made through an AdMob config uses up one of its impressions;
                    // for example, 3 becomes 2.
                    selected.setImpressions(selected.getImpressions() - 1);
                }
            }

            @Override
            public void onAdFailedToDisplay(ErrorCodes reason) {
                AdEvents.rewardVideoDidNotDisplay(context);
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(AdManager.REWARD_VIDEO);
            }

            @Override
            public void onAdRewardEarned() {
                rewardEarned = true;
            }

            @Override
            public void onAdClosed() {
                // Closing ends this ad: the object is dropped, and isLoaded stays false until
                // another request loads a new one.
                isVideoEnabled = false;
                rewardedVideoAd = null;
                // Cleared here because show set it just before displaying.
                AdManager.getInstance().isFullScreenAdShowing = false;

                // A reward earned at any point before close is reported as close; otherwise the
                // video is reported as dismiss.
                if (rewardEarned) {
                    AdEvents.rewardVideoDidClose(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("Pelradex", AdManager.REWARD_VIDEO, "close");
                } else {
                    AdEvents.rewardVideoDidDismiss(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("Pelradex", AdManager.REWARD_VIDEO, "dismiss");
                }

                rewardEarned = false;
            }
        });
        // The load starts only after the new ad is stored in rewardedVideoAd, so isLoaded and show
        // refer to this ad.
        rewardedVideoAd.load();
    }

    public void show(Context context) {
        // Shows only when isLoaded passes. Otherwise it sends the same not-displayed event and
        // not-available callback that a failed display sends.
        if (isLoaded()) {
            // Cleared so that a reward from an earlier video cannot count for this one. The
            // full-screen flag is set before show and cleared in onAdClosed.
            rewardEarned = false;
            AdManager.getInstance().isFullScreenAdShowing = true;
            rewardedVideoAd.show();
        } else {
            AdEvents.rewardVideoDidNotDisplay(context);
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(AdManager.REWARD_VIDEO);
        }
    }
}
