/*
 * For a request or update reply, hands the promotion array to the promotions manager, which stores
 * it and reports whether any promotions are on.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONArray;

/**
 * Hands the promotions to their manager.
 */
public class PromotionsResponseEvent extends ResponseEvent {

    PromotionsResponseEvent(ResponseEvent event) {
        super(event);
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for PromotionsResponseEvent");

        String action = this.getAction().toLowerCase().trim();

        switch (action) {
            case "request":
            case "update":
                JSONArray promotions = responseData.optJSONArray("promotions");
                // A reply without promotions passes an empty array, which replaces what was stored
                // and reports that none are available.
                PromotionsManager.getInstance(context).processPromotions(promotions != null ? promotions : new JSONArray());
                break;
        }
    }
}
