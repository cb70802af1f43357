/*
 * Applies the SDK initialize response. The constructor reads the optional features array,
 * uidChange object and gameVersion object, but only when the action is exactly "initialize".
 * processData passes each one that is present to InitializationManager, in that order. It always
 * ends by asking the SDK to init its features.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.initialization.InitializationManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitializeSDKResponseEvent extends ResponseEvent {
    /**
     * Package-private; each of these three stays null when its key is absent.
     */
    JSONArray features;
    JSONObject uidChange;
    JSONObject gameVersion;

    InitializeSDKResponseEvent(ResponseEvent event) {
        try {
            // This compares the action exactly, unlike the other response events, which normalise
            // it. "Initialize" would skip extraction, and processData would then only run
            // initFeatures.
            if (event.responseData != null && event.getAction().equals("initialize")) {
                if (event.responseData.has("features")) {
                    features = event.responseData.getJSONArray("features");
                }

                if (event.responseData.has("uidChange")) {
                    uidChange = event.responseData.getJSONObject("uidChange");
                }

                if (event.responseData.has("gameVersion")) {
                    gameVersion = event.responseData.getJSONObject("gameVersion");
                }
            }

            setName(event.getName());
            setType(event.getType());
            setAction(event.getAction());
            responseData = event.responseData;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public JSONObject getGameVersion() {
        return gameVersion;
    }

    public JSONObject getUidChange() {
        return uidChange;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for ConfigResponseEvent");

        if (features != null) {
            InitializationManager.processFeaturesInitialisation(context, features);
        }

        if (uidChange != null) {
            InitializationManager.processUidChange(context, uidChange);
        }

        if (gameVersion != null) {
            InitializationManager.processGameVersionStatus(context, gameVersion);
        }

        // Runs even when none of the three fields is present.
        PelradexSDK.getInstance(context).initFeatures();
    }
}
