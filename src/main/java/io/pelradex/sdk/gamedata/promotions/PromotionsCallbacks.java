package io.pelradex.sdk.gamedata.promotions;

import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports promotions to the game's scripts; a native game overrides these methods.
 */
public class PromotionsCallbacks {

    public void promotionsAvailable() {
        UnityUtil.sendMessage("PromotionsAvailable", null);
    }

    public void promotionsNotAvailable() {
        // Sent both for an empty list and for a promotion screen that can't be opened.
        UnityUtil.sendMessage("PromotionsNotAvailable", null);
    }
}
