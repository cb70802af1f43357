/*
 * Forwards the daily bonus screen's events to the game as UnityUtil messages, one message name per
 * method. Availability sends the bonus type under the key type using UnityUtil.message. Errors
 * send UnityUtil.errorMessage's text, and rewards pass the JSON string through unchanged.
 */
package io.pelradex.sdk.dailybonus;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports the daily bonus screen's events to the game's scripts; a native game overrides these methods.
 */
public class DailyBonusCallbacks {

    public void dailyBonusOpen() {
        UnityUtil.sendMessage("DailyBonusOpen", null);
    }

    public void dailyBonusClosed() {
        UnityUtil.sendMessage("DailyBonusClosed", null);
    }

    public void dailyBonusNotAvailable() {
        UnityUtil.sendMessage("DailyBonusNotAvailable", null);
    }

    public void dailyBonusError(ErrorCodes errorCode) {
        UnityUtil.sendMessage("DailyBonusError", UnityUtil.errorMessage(errorCode));
    }

    public void dailyBonusAvailable(String type) {
        UnityUtil.sendMessage("DailyBonusAvailable", UnityUtil.message("type", type));
    }

    public void dailyBonusReward(String reward) {
        UnityUtil.sendMessage("DailyBonusReward", reward);
    }
}
