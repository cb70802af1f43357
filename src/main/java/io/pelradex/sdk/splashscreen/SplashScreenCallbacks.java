/*
 * Routes each splash-screen event either to the listener given at construction or, when there is
 * none, to the game's scripts as a UnityUtil message. For one event, only one of the two paths
 * runs. Events that carry data pass it on: the splash name under "type", the data under "payload",
 * and an error as UnityUtil's error message.
 */
package io.pelradex.sdk.splashscreen;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports the splash screen's events to the game: to the listener when one is set, otherwise to the game's scripts.
 */
public class SplashScreenCallbacks {

    /**
     * This is null when the no-argument constructor was used, and there is no setter, so the route
     * is fixed for the object's lifetime.
     */
    private OnSplashScreenListener listener;

    public SplashScreenCallbacks() {
    }

    public SplashScreenCallbacks(OnSplashScreenListener listener) {
        this.listener = listener;
    }

    public void splashScreenOpenShop() {
        if (listener != null) {
            listener.SplashScreenOpenShop();

            return;
        }

        UnityUtil.sendMessage("SplashScreenOpenShop", null);
    }

    public void splashScreenOpen() {
        if (listener != null) {
            listener.SplashScreenOpen();

            return;
        }

        UnityUtil.sendMessage("SplashScreenOpen", null);
    }

    public void splashScreenClosed() {
        if (listener != null) {
            listener.SplashScreenClosed();

            return;
        }

        UnityUtil.sendMessage("SplashScreenClosed", null);
    }

    public void splashScreenAvailable(String splashName) {
        if (listener != null) {
            listener.SplashScreenAvailable(splashName);

            return;
        }

        // The splash name is sent under the key "type".
        UnityUtil.sendMessage("SplashScreenAvailable", UnityUtil.message("type", splashName));
    }

    public void splashScreenNotAvailable() {
        if (listener != null) {
            listener.SplashScreenNotAvailable();

            return;
        }

        UnityUtil.sendMessage("SplashScreenNotAvailable", null);
    }

    public void splashScreenData(String data) {
        if (listener != null) {
            listener.SplashScreenData(data);

            return;
        }

        // The data string is sent under the key "payload".
        UnityUtil.sendMessage("SplashScreenData", UnityUtil.message("payload", data));
    }

    public void splashScreenError(ErrorCodes errorCode) {
        if (listener != null) {
            listener.SplashScreenError(errorCode);

            return;
        }

        UnityUtil.sendMessage("SplashScreenError", UnityUtil.errorMessage(errorCode));
    }
}
