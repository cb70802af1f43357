/*
 * Default social-login callbacks that forward each outcome to the game's scripts as a UnityUtil
 * message named after the method. Methods with no details send a null payload, and errors are sent
 * as UnityUtil's error message for the code.
 */
package io.pelradex.sdk.social;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports social login to the game's scripts; a native game overrides these methods.
 */
public class SocialCallbacks {

    public void LoginSuccessful(boolean resetData, String socialProvider, String socialId, boolean isGuest) {
        // All four values go in one message, each under a key with its own name.
        UnityUtil.sendMessage("LoginSuccessful", UnityUtil.message("resetData", resetData, "socialProvider", socialProvider, "socialId", socialId, "isGuest", isGuest));
    }

    public void LoginFailed(ErrorCodes errorCode) {
        UnityUtil.sendMessage("LoginFailed", UnityUtil.errorMessage(errorCode));
    }

    public void LogoutSuccessful() {
        UnityUtil.sendMessage("LogoutSuccessful", null);
    }

    public void AuthenticationError(ErrorCodes errorCode) {
        UnityUtil.sendMessage("AuthenticationError", UnityUtil.errorMessage(errorCode));
    }

    public void RequestLogin() {
        UnityUtil.sendMessage("RequestLogin", null);
    }
}
