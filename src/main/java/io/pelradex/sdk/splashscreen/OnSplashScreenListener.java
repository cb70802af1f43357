/*
 * Receives splash-screen events in native code. When a SplashScreenCallbacks is built with a
 * listener, it calls this interface instead of messaging the game's scripts.
 */
package io.pelradex.sdk.splashscreen;

import io.pelradex.sdk.utils.error.ErrorCodes;

public interface OnSplashScreenListener {
    void SplashScreenOpenShop();

    void SplashScreenOpen();

    void SplashScreenClosed();

    void SplashScreenAvailable(String splashName);

    void SplashScreenNotAvailable();

    void SplashScreenData(String data);

    void SplashScreenError(ErrorCodes errorCodes);
}
