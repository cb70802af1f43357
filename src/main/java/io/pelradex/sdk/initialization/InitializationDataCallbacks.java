/*
 * Sends four initialisation events either to the OnIntializationData listener given at
 * construction or, when there is none, to the game's scripts through UnityUtil.sendMessage; each
 * method takes exactly one of those two paths and returns.
 */
package io.pelradex.sdk.initialization;

import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports the initialisation and user id changes to the game: to the listener when one is set, otherwise to the game's scripts.
 */
public class InitializationDataCallbacks {

    /**
     * Null after the no-argument constructor, and then every method falls through to UnityUtil.
     */
    private OnIntializationData listener;

    public InitializationDataCallbacks() {
    }

    public InitializationDataCallbacks(OnIntializationData listener) {
        this.listener = listener;
    }

    public void initializationCompleted() {
        if (listener != null) {
            listener.InitializationCompleted();

            return;
        }

        UnityUtil.sendMessage("InitializationCompleted", null);
    }

    public void userIdChangeRequest(String userId) {
        if (listener != null) {
            listener.UserIdChangeRequest(userId);

            return;
        }

        UnityUtil.sendMessage("UserIdChangeRequest", UnityUtil.message("newUid", userId));
    }

    public void userIdChangeCompleted() {
        if (listener != null) {
            listener.UserIdChangeCompleted();

            return;
        }

        UnityUtil.sendMessage("UserIdChangeCompleted", null);
    }

    public void gameVersionStatus(String gameVersion) {
        if (listener != null) {
            listener.GameVersionStatus(gameVersion);

            return;
        }

        // Unlike the user id message, the version status string is passed as the message body
        // itself, not wrapped by UnityUtil.message.
        UnityUtil.sendMessage("GameVersionStatus", gameVersion);
    }
}
