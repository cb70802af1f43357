package io.pelradex.sdk.gamedata;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports game data to the game's scripts; a native game overrides these methods.
 */
public class PelradexGameDataCallbacks {

    public void gameDataAvailable() {
        // No payload. The data is already stored when this fires.
        UnityUtil.sendMessage("GameDataAvailable", null);
    }

    public void gameDataError(ErrorCodes errorCode) {
        UnityUtil.sendMessage("GameDataError", UnityUtil.errorMessage(errorCode));
    }
}
