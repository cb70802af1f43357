/*
 * Listener a native game implements to receive the initialisation events directly instead of as
 * script messages.
 */
package io.pelradex.sdk.initialization;

public interface OnIntializationData {
    void InitializationCompleted();

    void UserIdChangeRequest(String userId);

    void UserIdChangeCompleted();

    void GameVersionStatus(String gameVersion);
}
