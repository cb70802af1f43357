package io.pelradex.sdk.mission;

import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports the mission configuration to the game's scripts; a native game overrides these methods.
 */
public class MissionConfigurationCallbacks {

    /**
     * Carries no data; the game reads the configuration from MissionConfigurationManager.
     */
    public void missionConfigurationAvailable() {
        UnityUtil.sendMessage("MissionConfigurationAvailable", null);
    }
}
