package io.pelradex.sdk.ads.core.rewarded;

import io.pelradex.sdk.ads.core.base.BaseAdListener;

/**
 * Listener for receiving events from rewarded video ads.
 */
public class RewardedVideoAdListener extends BaseAdListener {

    /**
     * Called when an ad rewards the user with a reward.
     */
    public void onAdRewardEarned() {}
}
