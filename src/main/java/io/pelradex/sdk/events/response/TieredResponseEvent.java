package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.tier.TieredEventsManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONArray;

/**
 * Hands the tiered events, and changes to one of them, to their manager.
 */
public class TieredResponseEvent extends ResponseEvent {

    TieredResponseEvent(ResponseEvent event) {
        super(event);
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for TieredResponseEvent");

        String action = this.getAction().toLowerCase().trim();

        switch (action) {
            case "request":
            case "update":
                JSONArray tieredEvents = responseData.optJSONArray("tieredEvents");
                TieredEventsManager.getInstance(context).processTieredEvents(tieredEvents != null ? tieredEvents : new JSONArray());
                break;

            case "progress":
            case "claim":
                if (responseData.has("tieredEvent")) {
                    TieredEventsManager.getInstance(context).processTieredEventUpdate(responseData.optJSONObject("tieredEvent"));
                }
                break;

            case "error":
                PelradexSDK.getInstance(context).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventClaimTierError);
                break;
        }
    }
}
