package io.pelradex.sdk.utils.server;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports the server's time to the game's scripts; a native game overrides these methods.
 */
public class ServerDataCallbacks {

    public void serverTimeRequestSuccess(long time) {
        // Sends {"time": time} under the name ServerTimeRequestSuccess.
        UnityUtil.sendMessage("ServerTimeRequestSuccess", UnityUtil.message("time", time));
    }

    public void serverTimeRequestFailed(ErrorCodes errorCode) {
        // The error is sent as its id, name and message.
        UnityUtil.sendMessage("ServerTimeRequestFailed", UnityUtil.errorMessage(errorCode));
    }
}
