/*
 * Passes an authentication response to SocialManager according to its action. The constructor
 * keeps the whole data object as JSON text. processData hands that text to the register, login or
 * error handler, and calls the logout handler with no payload.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.social.SocialManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

public class SocialLoginResponseEvent extends ResponseEvent {

    /**
     * The full response data as a string; it stays null only when responseData is null.
     */
    private String socialLoginJSON;

    SocialLoginResponseEvent(ResponseEvent event) {
        super();
        try {
            if(event.responseData != null){
                socialLoginJSON = event.responseData.toString();
            }

            this.setName(event.getName());
            this.setType(event.getType());
            this.setAction(event.getAction());

            this.responseData = event.responseData;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for SocialLoginResponseEvent");

        String action = this.getAction().toLowerCase().trim();

        // Lowercased and trimmed like the other events, so an unknown or absent action does
        // nothing.
        switch (action) {
            case "register":
                SocialManager.getInstance(context).processUserRegister(this.socialLoginJSON);
                break;

            case "login":
                SocialManager.getInstance(context).processUserLogin(this.socialLoginJSON);
                break;

            case "logout":
                // Logout is the only case that needs no payload.
                SocialManager.getInstance(context).processUserLogout();
                break;

            case "error":
                SocialManager.getInstance(context).processUserLoginError(this.socialLoginJSON);
                break;
        }
    }
}
