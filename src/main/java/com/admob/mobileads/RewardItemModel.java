/*
 * Wraps an Ogury reward as a Google mobile ads reward item: the type is the reward's name, and the
 * amount is its value parsed as an integer, or 1 when parsing fails.
 */
package com.admob.mobileads;

import com.google.android.gms.ads.reward.RewardItem;

public class RewardItemModel implements RewardItem {

    private io.presage.common.network.models.RewardItem presageReward;

    public RewardItemModel(io.presage.common.network.models.RewardItem presageReward) {
        this.presageReward = presageReward;
    }

    @Override
    public String getType() {
        return presageReward.getName();
    }

    @Override
    public int getAmount() {
        try {
            return Integer.parseInt(presageReward.getValue());
        } catch (Exception e) {
            return 1;
        }
    }

}
