package io.pelradex.sdk.gamedata.packages;

import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports the game's packages to the game's scripts; a native game overrides these methods.
 */
public class PackagesCallbacks {

    public void packagesAvailable() {
        // No payload. The list is already stored when this fires.
        UnityUtil.sendMessage("PackagesAvailable", null);
    }
}
