/*
 * Sends each config notification either to the OnConfigDataListener given to the constructor or,
 * when there is none, as a UnityUtil message of the same name. The listener is fixed at
 * construction. Each method returns right after calling the listener, so only one of the two
 * routes fires per notification.
 */
package io.pelradex.sdk.config;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports game config updates and errors to the game: to the listener when one is set, otherwise to the game's scripts.
 */
public class ConfigDataCallbacks {

    private OnConfigDataListener listener;

    public ConfigDataCallbacks() {
    }

    public ConfigDataCallbacks(OnConfigDataListener listener) {
        this.listener = listener;
    }

    public void configDataUpdated() {
        if (listener != null) {
            listener.ConfigDataUpdated();

            return;
        }

        UnityUtil.sendMessage("ConfigDataUpdated", null);
    }

    public void configError(ErrorCodes errorCode) {
        if (listener != null) {
            listener.ConfigError(errorCode);

            return;
        }

        // The message text for the code comes from UnityUtil.errorMessage.
        UnityUtil.sendMessage("ConfigError", UnityUtil.errorMessage(errorCode));
    }

    public void firebaseRemoteConfigUpdated() {
        if (listener != null) {
            listener.FirebaseRemoteConfigUpdated();

            return;
        }

        UnityUtil.sendMessage("FirebaseRemoteConfigUpdated", null);
    }
}
