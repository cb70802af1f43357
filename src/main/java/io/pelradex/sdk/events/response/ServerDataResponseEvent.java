/*
 * Reports the server's current time to the game's server data callbacks, or reports the server
 * time error when the reply has no time; other actions are ignored.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Reports the server's time to the game.
 */
public class ServerDataResponseEvent extends ResponseEvent {

    ServerDataResponseEvent(ResponseEvent event) {
        super(event);
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for ServerDataResponseEvent");

        String action = this.getAction().toLowerCase().trim();

        switch (action) {
            case "currenttime":
                if (responseData.has("serverTime")) {
                    // has() checks only that the key exists; optLong turns a value that cannot be
                    // read as a number into 0.
                    PelradexSDK.getInstance(context).getServerDataCallbacks().serverTimeRequestSuccess(responseData.optLong("serverTime"));
                } else {
                    PelradexSDK.getInstance(context).getServerDataCallbacks().serverTimeRequestFailed(ErrorCodes.ServerTimeRequestError);
                }
                break;
        }
    }
}
