/*
 * Handles mission-data responses that report sync problems. The constructor copies name, type,
 * action, message and responseData. processData lowercases and trims the action and sends it to
 * the sync-error, dropped or lock-error handler of UserDataManager. Any other action does nothing
 * here.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

public class MissionDataResponseEvent extends ResponseEvent {

    MissionDataResponseEvent(ResponseEvent event) {
        try {
            setName(event.getName());
            setType(event.getType());
            setAction(event.getAction());
            // The message is copied because the dropped case passes it on.
            setMessage(event.getMessage());
            responseData = event.responseData;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for MissionDataResponseEvent");
        // Normalising lets actions such as "lockError" match the lowercase cases.
        String action = this.getAction().toLowerCase().trim();
        switch (action) {
            case "syncerror":
                UserDataManager.getInstance(context).processSyncError();
                break;
            case "dropped":
                UserDataManager.getInstance(context).processDroppedResponse(getMessage());
                break;
            case "lockerror":
                UserDataManager.getInstance(context).processLockError();
                break;
        }
    }
}
