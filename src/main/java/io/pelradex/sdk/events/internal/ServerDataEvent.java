/*
 * Names a server time request and, when it fails on the network, reports the server time error to
 * the game's server data callbacks.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.error.ErrorCodes;

public class ServerDataEvent extends Event {

    public static final String RequestServerTime = "requestServerTime";

    public ServerDataEvent(Context context) {
        super(context);
    }

    @Override
    public void handleNetworkError(Context context) {
        // Once the event is marked handled it reports nothing more, so the failure reaches the
        // game only once.
        if (isNetworkErrorHandled())
            return;

        if (RequestServerTime.equals(getName())) {
            PelradexSDK.getInstance(context).getServerDataCallbacks().serverTimeRequestFailed(ErrorCodes.ServerTimeRequestError);
        }

        setNetworkErrorHandled(true);
    }

    public void setRequestServerTime() {
        setName(RequestServerTime);
    }
}
