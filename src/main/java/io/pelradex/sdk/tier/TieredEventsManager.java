/*
 * Sends tier requests to the server as TierEvents and keeps the server's list of tiered events as
 * one JSON array string in storage. processTieredEvents replaces the whole stored list.
 * processTieredEventUpdate swaps in one event by id, or appends it if the id is new. Reads parse
 * the stored string on each call, and a string that fails to parse is treated as an empty list.
 * After each store, the game is told through the tiered-event callbacks.
 */
package io.pelradex.sdk.tier;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.TierEvent;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tiered events: events whose tiers the player reaches by spending, each tier with rewards to
 * claim. The server keeps the player's progress.
 */
public class TieredEventsManager {

    /**
     * Storage key of the JSON array; a missing key reads as "[]".
     */
    private static final String TIERED_EVENTS_KEY = "tieredEvents";

    private static volatile TieredEventsManager mInstance;

    private final Context context;

    private TieredEventsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TieredEventsManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (TieredEventsManager.class) {
                if (mInstance == null) {
                    mInstance = new TieredEventsManager(context);
                }
            }
        }

        return mInstance;
    }

    public void requestTieredEvents() {
        TierEvent event = new TierEvent(context);
        event.setRequestTieredEvent();
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void claimTierReward(int tierId, int tierRewardId) {
        TierEvent event = new TierEvent(context);
        event.setClaimTierReward();
        event.addCustomData("tierId", tierId);
        event.addCustomData("tierRewardId", tierRewardId);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void showTierProgress(int tierId) {
        TierEvent event = new TierEvent(context);
        event.setShowTierProgress();
        event.addCustomData("tierId", tierId);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Every tiered event with the player's progress, as the server sent them.
     */
    public void processTieredEvents(JSONArray tieredEvents) {
        // The list is stored before the callback runs, so a game that reads during the callback
        // sees the new list.
        PelradexSDK.getInstance(context).getStorageUtil().putString(TIERED_EVENTS_KEY, tieredEvents.toString());

        // An empty array is reported as not available and any other as available.
        if (tieredEvents.length() > 0) {
            PelradexSDK.getInstance(context).getTieredEventCallbacks().tieredEventsAvailable();
        } else {
            PelradexSDK.getInstance(context).getTieredEventCallbacks().tieredEventsNotAvailable();
        }
    }

    /**
     * One tiered event changed (its progress, or a claimed tier).
     */
    public void processTieredEventUpdate(JSONObject tieredEvent) {
        JSONArray tieredEvents = tieredEvents();
        JSONArray updated = new JSONArray();
        boolean found = false;

        for (int i = 0; i < tieredEvents.length(); i++) {
            JSONObject entry = tieredEvents.optJSONObject(i);

            // Entries are matched on their int id. optInt gives 0 for a missing id, so an update
            // without an id matches a stored entry that has no id or has id 0.
            if (entry != null && entry.optInt("id") == tieredEvent.optInt("id")) {
                updated.put(tieredEvent);
                found = true;
            } else {
                updated.put(entry);
            }
        }

        // An id not seen in the list is appended at the end. For example, stored ids [1, 2] with
        // update id 3 give [1, 2, 3], while update id 2 gives [1, new 2].
        if (!found) {
            updated.put(tieredEvent);
        }

        PelradexSDK.getInstance(context).getStorageUtil().putString(TIERED_EVENTS_KEY, updated.toString());
        // The callback receives only the updated event's JSON, not the whole list.
        PelradexSDK.getInstance(context).getTieredEventCallbacks().tieredEventUpdated(tieredEvent.toString());
    }

    private JSONArray tieredEvents() {
        try {
            // The list is parsed afresh from storage on each call, so the latest stored string is
            // always what is read.
            return new JSONArray(getAllTieredEvents());
        } catch (JSONException e) {
            LoggingUtil.e("The stored tiered events could not be read");

            return new JSONArray();
        }
    }

    /**
     * Returns the raw stored string, which is "[]" when nothing is stored, including after
     * resetTieredEvents.
     */
    public String getAllTieredEvents() {
        return PelradexSDK.getInstance(context).getStorageUtil().getString(TIERED_EVENTS_KEY, "[]");
    }

    /**
     * The first entry with that id wins, and null is returned when none matches.
     */
    public String getTieredEvent(int tierEventId) {
        JSONArray tieredEvents = tieredEvents();

        for (int i = 0; i < tieredEvents.length(); i++) {
            JSONObject entry = tieredEvents.optJSONObject(i);

            if (entry != null && entry.optInt("id") == tierEventId) {
                return entry.toString();
            }
        }

        return null;
    }

    public String getTieredEventProgress(int tierId) {
        String tieredEvent = getTieredEvent(tierId);

        try {
            // If the event has no progress object, optJSONObject returns null and toString throws.
            // That NullPointerException is caught, so the result is null, as it is for a missing
            // event.
            return tieredEvent != null ? new JSONObject(tieredEvent).optJSONObject("progress").toString() : null;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public void resetTieredEvents() {
        // Removing the key makes later reads fall back to "[]".
        PelradexSDK.getInstance(context).getStorageUtil().remove(TIERED_EVENTS_KEY);
    }
}
