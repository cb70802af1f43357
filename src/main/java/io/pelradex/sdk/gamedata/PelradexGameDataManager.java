/*
 * Keeps the server's game data as one JSON string in the SDK's storage and answers every lookup by
 * parsing that string afresh. requestGameData asks the server for the data, and processGameData
 * stores a reply and tells the game. Currency and item limits set at runtime sit in two maps that
 * take precedence over the stored data and are cleared along with it.
 */
package io.pelradex.sdk.gamedata;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game data from the server: currencies, items (gachas among them), bundles and packages,
 * and the limits the game sets on what a player may hold.
 */
public class PelradexGameDataManager {

    private static final String GAME_DATA_KEY = "gameData";

    /**
     * The field is volatile so that the double-checked creation below cannot hand out a half-built
     * instance.
     */
    private static volatile PelradexGameDataManager mInstance;

    private final Context context;
    private final Gson gson = new Gson();
    private final HashMap<Integer, Integer> currencyLimits = new HashMap<>();
    private final HashMap<Integer, Integer> itemLimits = new HashMap<>();

    private PelradexGameDataManager(Context context) {
        // The application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context builds the instance, and contexts passed later are ignored.
     */
    public static PelradexGameDataManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PelradexGameDataManager.class) {
                if (mInstance == null) {
                    mInstance = new PelradexGameDataManager(context);
                }
            }
        }

        return mInstance;
    }

    public void requestGameData() {
        Event event = new Event(context);
        event.setName("requestGameData");
        // The event is sent with a null second argument, and nothing here waits for the reply.
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void processGameData(JSONObject gameData) {
        // Replaces any earlier game data whole before the game is told that it is available.
        PelradexSDK.getInstance(context).getStorageUtil().putString(GAME_DATA_KEY, gameData.toString());
        PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataAvailable();
    }

    public String getGameDataJSON() {
        return PelradexSDK.getInstance(context).getStorageUtil().getString(GAME_DATA_KEY, null);
    }

    public void resetGameData() {
        PelradexSDK.getInstance(context).getStorageUtil().remove(GAME_DATA_KEY);
        // The overrides are dropped with the data, so limits then come only from the next stored
        // game data.
        currencyLimits.clear();
        itemLimits.clear();
    }

    public Item getItem(int itemId) {
        JSONObject item = find("items", itemId);

        return item != null ? gson.fromJson(item.toString(), Item.class) : null;
    }

    public Item getGacha(int gachaId) {
        Item item = getItem(gachaId);

        // An item that exists but is not a gacha gives null, the same as a missing id.
        return item != null && item.isGacha() ? item : null;
    }

    public JSONObject getCurrency(int currencyId) {
        return find("currencies", currencyId);
    }

    public JSONObject getBundle(int bundleId) {
        return find("bundles", bundleId);
    }

    /**
     * The game data's section (for example "packages"), or an empty one.
     */
    public JSONArray getSection(String name) {
        String gameData = getGameDataJSON();

        if (gameData == null) {
            return new JSONArray();
        }

        try {
            // A missing or non-array section gives an empty array, as do nothing stored and stored
            // text that is not JSON, so callers never get null.
            JSONArray section = new JSONObject(gameData).optJSONArray(name);

            return section != null ? section : new JSONArray();
        } catch (JSONException e) {
            LoggingUtil.e("The stored game data is not valid JSON");

            return new JSONArray();
        }
    }

    private JSONObject find(String section, int id) {
        JSONArray entries = getSection(section);

        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);

            // Returns the first match and skips non-object entries. An entry without an id reads
            // as Integer.MIN_VALUE, so it can match only a query for that value.
            if (entry != null && entry.optInt("id", Integer.MIN_VALUE) == id) {
                return entry;
            }
        }

        return null;
    }

    public synchronized void setCurrencyLimit(int currencyId, int currencyLimit) {
        currencyLimits.put(currencyId, currencyLimit);
    }

    public synchronized void setItemLimit(int itemId, int itemLimit) {
        itemLimits.put(itemId, itemLimit);
    }

    /**
     * The most of this currency a player may hold, or 0 for no limit.
     */
    public synchronized int getCurrencyLimit(int currencyId) {
        // A runtime limit wins: after setCurrencyLimit(3, 500), this gives 500 even if the data
        // says 100. Without an override it reads the currency's "limit", and a missing currency or
        // field gives 0.
        Integer limit = currencyLimits.get(currencyId);

        if (limit != null) {
            return limit;
        }

        JSONObject currency = getCurrency(currencyId);

        return currency != null ? currency.optInt("limit", 0) : 0;
    }

    public synchronized int getItemLimit(int itemId) {
        // Follows the same order as for currencies, but reads the limit from the item entry.
        Integer limit = itemLimits.get(itemId);

        if (limit != null) {
            return limit;
        }

        JSONObject item = find("items", itemId);

        return item != null ? item.optInt("limit", 0) : 0;
    }
}
