/*
 * Routes a game-state response to the user data layer. The constructor stores the response JSON as
 * text and copies name, type, action and message. processData lowercases and trims the action and
 * dispatches on it. update and otherusers pass the JSON text to the game-state manager. syncerror,
 * dropped and lockerror call UserDataManager handlers, with the message for the dropped case. Any
 * other action is ignored.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

public class GameStateResponseEvent extends ResponseEvent {
    private String gameStateData;

    GameStateResponseEvent(ResponseEvent event) {
        try {
            if (event.responseData != null)
                gameStateData = event.responseData.toString();
            setName(event.getName());
            setType(event.getType());
            setAction(event.getAction());
            // The message is kept because the dropped case passes it on.
            setMessage(event.getMessage());
            responseData = event.responseData;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for GameStateResponseEvent");
        // Normalising lets mixed-case actions such as "syncError" or "otherUsers" match the
        // lowercase cases.
        String action = this.getAction().toLowerCase().trim();
        switch (action) {
            case "update":
                UserDataManager.getInstance(context).getGameStateManager().processMyGameStateResponse(gameStateData);
                break;
            case "otherusers":
                UserDataManager.getInstance(context).getGameStateManager().processOtherUsersGameStateResponse(gameStateData);
                break;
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
