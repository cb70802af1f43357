/*
 * Sends each user data reply to the matching user data manager handler. Request, update and merge
 * replies carry user data that is processed the same way, while a merge conflict, sync error,
 * dropped reply and lock error each have their own handler. Unknown actions do nothing.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Routes the server's user data replies by action.
 */
public class UserDataResponseEvent extends ResponseEvent {

    UserDataResponseEvent(ResponseEvent event) {
        super(event);
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for UserDataResponseEvent");

        String action = this.getAction().toLowerCase().trim();

        switch (action) {
            case "request":
            case "update":
            case "merge":
                UserDataManager.getInstance(context).processUserData(responseData);
                break;

            case "mergeconflict":
                UserDataManager.getInstance(context).processMergeConflict(responseData);
                break;

            case "syncerror":
                UserDataManager.getInstance(context).processSyncError();
                break;

            case "dropped":
                // Only the dropped case passes the reply's message on; the other error handlers
                // take no arguments.
                UserDataManager.getInstance(context).processDroppedResponse(getMessage());
                break;

            case "lockerror":
                UserDataManager.getInstance(context).processLockError();
                break;
        }
    }
}
