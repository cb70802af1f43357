/*
 * Names one of three account actions (login, logout or guest play) for a request to the server. On
 * a network failure, only the login reports to the game, with a login server error.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.error.ErrorCodes;

public class SocialLoginEvent extends Event {

    public static final String UserLogin = "userLogin";
    public static final String UserLogout = "userLogout";
    public static final String UserPlayAsGuest = "userPlayAsGuest";

    public SocialLoginEvent(Context context) {
        super(context);
    }

    /**
     * Only a login waits for the server; a logout and a guest session have already been applied.
     */
    @Override
    public void handleNetworkError(Context context) {
        if (isNetworkErrorHandled())
            return;

        if (UserLogin.equals(getName())) {
            PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.PelradexLoginServerError);
        }

        // The flag is set for all three names, so a logout or guest event that reported nothing is
        // not handled again either.
        setNetworkErrorHandled(true);
    }

    public void setUserLogin() {
        setName(UserLogin);
    }

    public void setUserLogout() {
        setName(UserLogout);
    }

    public void setUserPlayAsGuest() {
        setName(UserPlayAsGuest);
    }
}
