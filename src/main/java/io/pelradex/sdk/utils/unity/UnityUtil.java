package io.pelradex.sdk.utils.unity;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands callbacks that have no listener to the game's scripts when the game runs in Unity. Every
 * callback reaches one receiving object and method as {"name": ..., "message": ...}, the shape the
 * Cordova plug-in uses too. Without Unity the callback is only logged.
 */
public class UnityUtil {

    private static final String GAME_OBJECT = "PelradexSDK";
    private static final String METHOD = "OnResponseReceived";

    public static void sendMessage(String name, String message) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("name", name);
            // A null message becomes "{}". The message is stored as a string, not as a nested
            // object, so the receiver has to parse it a second time.
            jsonObject.put("message", message != null ? message : "{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // UnityPlayer may be absent at runtime, so NoClassDefFoundError is caught along with other
        // exceptions.
        try {
            // Without a current activity, the callback is only logged and not sent.
            if (UnityPlayer.currentActivity != null) {
                UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, jsonObject.toString());

                return;
            }
        } catch (Exception | NoClassDefFoundError e) {
        }

        LoggingUtil.d("Callback without a listener: " + jsonObject);
    }

    /**
     * Builds a JSON message from name and value pairs.
     */
    public static String message(Object... namesAndValues) {
        JSONObject jsonObject = new JSONObject();

        try {
            // Entries are read as name and value pairs. A trailing name without a value is
            // dropped, so ("a", 1, "b") gives {"a":1}.
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                // A null value becomes JSON null. Passing plain null to put would remove the name
                // instead of keeping it.
                jsonObject.put(String.valueOf(namesAndValues[i]), namesAndValues[i + 1] == null ? JSONObject.NULL : namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public static String errorMessage(ErrorCodes errorCode) {
        return message("id", errorCode.getId(), "name", errorCode.getName(), "message", errorCode.getMessage());
    }
}
