/*
 * Default tiered-event callbacks that forward each one to the game's scripts as a UnityUtil
 * message named after the method. Errors go as UnityUtil's error message, and an update goes as
 * the event's JSON string.
 */
package io.pelradex.sdk.tier;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports tiered events to the game's scripts; a native game overrides these methods.
 */
public class TieredEventsCallbacks {

    public void tieredEventsNotAvailable() {
        UnityUtil.sendMessage("TieredEventsNotAvailable", null);
    }

    public void tieredEventsError(ErrorCodes errorCode) {
        UnityUtil.sendMessage("TieredEventsError", UnityUtil.errorMessage(errorCode));
    }

    public void tieredEventProgressOpen() {
        UnityUtil.sendMessage("TieredEventProgressOpen", null);
    }

    public void tieredEventProgressClosed() {
        UnityUtil.sendMessage("TieredEventProgressClosed", null);
    }

    public void tieredEventsAvailable() {
        UnityUtil.sendMessage("TieredEventsAvailable", null);
    }

    public void tieredEventUpdated(String tieredEvent) {
        // The string is sent as it is, not wrapped in a message object.
        UnityUtil.sendMessage("TieredEventUpdated", tieredEvent);
    }
}
