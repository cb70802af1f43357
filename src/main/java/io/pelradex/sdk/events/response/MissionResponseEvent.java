/*
 * On a request or update reply, hands the whole reply to the mission configuration manager; any
 * other action is dropped.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.mission.MissionConfigurationManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Hands the mission configuration to its manager.
 */
public class MissionResponseEvent extends ResponseEvent {

    MissionResponseEvent(ResponseEvent event) {
        super(event);
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for MissionResponseEvent");

        // The action is matched in lowercase with spaces trimmed, so "Request" and "request " both
        // count.
        String action = this.getAction().toLowerCase().trim();

        switch (action) {
            case "request":
            case "update":
                MissionConfigurationManager.getInstance(context).processMissionConfig(responseData);
                break;
        }
    }
}
