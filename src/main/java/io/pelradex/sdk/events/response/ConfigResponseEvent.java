/*
 * Carries a configuration response. The constructor keeps the response JSON as text, and
 * processData hands that text, with the context, to ConfigManager.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.config.ConfigManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

public class ConfigResponseEvent extends ResponseEvent {

    private String configJSON;

    ConfigResponseEvent(ResponseEvent event) {
        try {
            // configJSON stays null when the response carried no data.
            if (event.responseData != null)
                configJSON = event.responseData.toString();

            // Only name, type and action are copied here; ids and message are not.
            setName(event.getName());
            setType(event.getType());
            setAction(event.getAction());
            responseData = event.responseData;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getConfigJSON() {
        return configJSON;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for ConfigResponseEvent");
        ConfigManager.processConfigJSON(configJSON, context);
    }
}
