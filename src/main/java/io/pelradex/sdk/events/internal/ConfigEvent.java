/*
 * Names a game config request and, if it fails on the network, reports a config server error to
 * the game; an event with any other name is only marked handled.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.error.ErrorCodes;

public class ConfigEvent extends Event {

    public static final String RequestConfig = "requestGameConfig";

    public ConfigEvent(Context context) {
        super(context);
    }

    @Override
    public void handleNetworkError(Context context) {
        if (isNetworkErrorHandled())
            return;

        // The constant comes first, so a null name just skips the callback.
        if (RequestConfig.equals(getName())) {
            PelradexSDK.getInstance(context).getConfigDataCallbacks().configError(ErrorCodes.ConfigServerError);
        }

        setNetworkErrorHandled(true);
    }

    public void setRequestConfig() {
        setName(RequestConfig);
    }
}
