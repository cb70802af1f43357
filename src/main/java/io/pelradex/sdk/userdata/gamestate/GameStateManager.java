/*
 * Stores a private and a public game-state string under separate storage keys and sends each
 * change to the server as an updateGameState event tagged with its access level. Replies about
 * this player overwrite whichever of the two states they carry, then tell the game. Replies about
 * other players are passed to the game as they are and never stored.
 */
package io.pelradex.sdk.userdata.gamestate;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's own saved states: a private one only this player reads and a public one other
 * players may read.
 */
public class GameStateManager {

    /**
     * These two strings serve both as the access tag sent with an update and as the field names
     * read from the server's reply.
     */
    public static final String PRIVATE = "private";
    public static final String PUBLIC = "public";

    private static final String PRIVATE_KEY = "gameStatePrivate";
    private static final String PUBLIC_KEY = "gameStatePublic";

    private final Context context;

    public GameStateManager(Context context) {
        this.context = context;
    }

    public String getPrivateGameState() {
        return PelradexSDK.getInstance(context).getStorageUtil().getString(PRIVATE_KEY, null);
    }

    public String getPublicGameState() {
        return PelradexSDK.getInstance(context).getStorageUtil().getString(PUBLIC_KEY, null);
    }

    public void setPrivateGameState(String privateGameState, EventActionListener eventActionListener) {
        setGameState(PRIVATE, PRIVATE_KEY, privateGameState, eventActionListener);
    }

    public void setPublicGameState(String publicGameState, EventActionListener eventActionListener) {
        setGameState(PUBLIC, PUBLIC_KEY, publicGameState, eventActionListener);
    }

    private void setGameState(String access, String key, String gameState, EventActionListener eventActionListener) {
        // The state is stored before the event is sent, so the getter returns the new value even
        // if the request fails. The caller's listener hears the outcome of the request.
        PelradexSDK.getInstance(context).getStorageUtil().putString(key, gameState);

        Event event = new Event(context);
        event.setName("updateGameState");
        event.addCustomData("access", access);
        event.addCustomData("data", gameState);
        PelradexSDK.getInstance(context).trackEvent(event, eventActionListener);
    }

    /**
     * Asks for another player's public game state; the reply is reported under the given event
     * name.
     */
    public void requestOtherUsersGameState(String userId, String eventName) {
        Event event = new Event(context);
        event.setName("requestOtherUsersGameState");
        event.addCustomData("userId", userId);
        event.addCustomData("eventName", eventName);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * The server's copy of this player's game states replaces the stored ones.
     */
    public void processMyGameStateResponse(String gameStateData) {
        try {
            JSONObject gameStates = new JSONObject(gameStateData);

            // A state missing from the reply keeps the stored value.
            if (gameStates.has(PRIVATE)) {
                PelradexSDK.getInstance(context).getStorageUtil().putString(PRIVATE_KEY, gameStates.getString(PRIVATE));
            }

            if (gameStates.has(PUBLIC)) {
                PelradexSDK.getInstance(context).getStorageUtil().putString(PUBLIC_KEY, gameStates.getString(PUBLIC));
            }

            // The game is told only when the reply parses; unreadable text is logged and nothing
            // is stored.
            PelradexSDK.getInstance(context).getUserDataCallbacks().gameStateUpdated();
        } catch (JSONException e) {
            LoggingUtil.e("The game states from the server could not be read");
        }
    }

    public void processOtherUsersGameStateResponse(String gameStateData) {
        PelradexSDK.getInstance(context).getUserDataCallbacks().otherUsersGameStateLoaded(gameStateData);
    }

    public void resetGameStates() {
        // Only the stored copies are removed; no event goes to the server.
        PelradexSDK.getInstance(context).getStorageUtil().remove(PRIVATE_KEY);
        PelradexSDK.getInstance(context).getStorageUtil().remove(PUBLIC_KEY);
    }
}
