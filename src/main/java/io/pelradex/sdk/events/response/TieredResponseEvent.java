/*
 * Routes the server's tiered event replies. A full list goes to the tiered events manager. A claim
 * applies the tier's rewards and then the event's new state, while progress updates only that
 * state. An error tells the game which kind of request failed. The claim case has no break, so it
 * runs on into the progress case.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.TierEvent;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.reward.RewardManager;
import io.pelradex.sdk.tier.TieredEventsManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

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
                // A missing array becomes an empty one, so the manager is always given an array.
                JSONArray tieredEvents = responseData.optJSONArray("tieredEvents");
                TieredEventsManager.getInstance(context).processTieredEvents(tieredEvents != null ? tieredEvents : new JSONArray());
                break;

            case "claim":
                // The claimed tier's rewards are applied as any reward from the server.
                ArrayList<Reward> rewards = new Gson().fromJson(responseData.optJSONArray("rewards") != null ? responseData.optJSONArray("rewards").toString() : "[]",
                        new TypeToken<ArrayList<Reward>>() {}.getType());
                RewardManager.processReward(context, rewards, true, "tieredEvent", null);
                // The event's new state follows, as for a progress reply.
            case "progress":
                // Without "tieredEvent", a claim applies its rewards but leaves the event's state
                // alone.
                if (responseData.has("tieredEvent")) {
                    TieredEventsManager.getInstance(context).processTieredEventUpdate(responseData.optJSONObject("tieredEvent"));
                }
                break;

            case "error":
                // The error type comes from this event's name: a show progress request gets the
                // show progress error, and every other name, claims among them, gets the claim
                // tier error.
                PelradexSDK.getInstance(context).getTieredEventCallbacks().tieredEventsError(TierEvent.ShowTierProgress.equals(getName())
                        ? ErrorCodes.TieredEventShowProgressError : ErrorCodes.TieredEventClaimTierError);
                break;
        }
    }
}
