/*
 * Parses a playerdata response into a Wallet and an Inventory and routes it to the user data
 * manager. For an "update" action, the constructor builds currency and item maps keyed by id, plus
 * a map of unique items keyed by unique id, and copies offset and logic when they are present.
 * processData then passes both objects to the player data manager. The actions "syncerror",
 * "dropped" and "lockerror" go to their own UserDataManager handlers.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerDataResponseEvent extends ResponseEvent {

    /**
     * Both stay null unless an update response carries that section, and processData passes them
     * on as they are, null included.
     */
    private Wallet walletObject = null;
    private Inventory inventoryObject = null;

    PlayerDataResponseEvent(ResponseEvent event) {
        super();
        try {
            Gson gson = new Gson();

            // Lowercased and trimmed as in processData, so an action like "Update " is parsed too.
            if (event.getAction().toLowerCase().trim().equals("update")) {
                if (event.responseData.has("wallet")) {
                    JSONObject walletJSON = event.responseData.getJSONObject("wallet");

                    this.walletObject = new Wallet();

                    if (walletJSON.has("currencies")) {
                        JSONArray currenciesJSON = walletJSON.getJSONArray("currencies");

                        // Keyed by currency id, so a repeated id keeps only the last entry of the
                        // array.
                        ConcurrentHashMap<Integer, PlayerCurrency> currenciesMap = new ConcurrentHashMap<>();

                        for (int i = 0; i < currenciesJSON.length(); i++) {
                            JSONObject currencyJSON = currenciesJSON.getJSONObject(i);

                            PlayerCurrency playerCurrency = new PlayerCurrency();

                            // getInt throws when a field is missing or not numeric. The outer
                            // catch then skips the copy of name, type and action below, so action
                            // stays "" and processData does nothing.
                            playerCurrency.setId(currencyJSON.getInt("id"));
                            playerCurrency.setCurrentBalance(currencyJSON.getInt("currentBalance"));
                            playerCurrency.setDelta(currencyJSON.getInt("delta"));

                            currenciesMap.put(playerCurrency.getId(), playerCurrency);
                        }

                        this.walletObject.setCurrenciesMap(currenciesMap);
                    }

                    // Read as a long; the wallet keeps its own default when the key is absent.
                    if (walletJSON.has("offset")) {
                        this.walletObject.setOffset(walletJSON.getLong("offset"));
                    }

                    if (walletJSON.has("logic")) {
                        this.walletObject.setLogic(walletJSON.getString("logic"));
                    }
                }

                if (event.responseData.has("inventory")) {
                    JSONObject inventoryJSON = event.responseData.getJSONObject("inventory");

                    this.inventoryObject = new Inventory();

                    if (inventoryJSON.has("items")) {
                        JSONArray itemsJSON = inventoryJSON.getJSONArray("items");

                        // Keyed by item id; a duplicate id replaces the earlier item.
                        ConcurrentHashMap<Integer, PlayerItem> itemsMap = new ConcurrentHashMap<>();

                        for (int i = 0; i < itemsJSON.length(); i++) {
                            JSONObject itemJSON = itemsJSON.getJSONObject(i);

                            PlayerItem playerItem = new PlayerItem();

                            playerItem.setId(itemJSON.getInt("id"));
                            playerItem.setAmount(itemJSON.getInt("amount"));
                            playerItem.setDelta(itemJSON.getInt("delta"));

                            itemsMap.put(playerItem.getId(), playerItem);
                        }

                        this.inventoryObject.setItemsMap(itemsMap);
                    }

                    if (inventoryJSON.has("uniqueItems")) {
                        JSONArray uniqueItemsJSON = inventoryJSON.getJSONArray("uniqueItems");

                        ConcurrentHashMap<String, UniquePlayerItem> uniqueItemsMap = new ConcurrentHashMap<>();

                        JsonParser parser = new JsonParser();

                        for (int i = 0; i < uniqueItemsJSON.length(); i++) {
                            // Gson maps the item's JSON fields onto UniquePlayerItem by name. Any
                            // uniqueProperties is then set again from a JsonObject parsed from
                            // that sub-object's text.
                            UniquePlayerItem uniqueItem = gson.fromJson(uniqueItemsJSON.getJSONObject(i).toString(), UniquePlayerItem.class);

                            if (uniqueItemsJSON.getJSONObject(i).has("uniqueProperties")) {
                                uniqueItem.setUniqueProperties((JsonObject)parser.parse(uniqueItemsJSON.getJSONObject(i).
                                        getJSONObject("uniqueProperties").toString()));
                            }

                            // ConcurrentHashMap rejects a null key, so an item without a unique id
                            // throws here and aborts the rest of the parse.
                            uniqueItemsMap.put(uniqueItem.getUniqueId(), uniqueItem);
                        }

                        this.inventoryObject.setUniqueItemsMap(uniqueItemsMap);
                    }

                    if (inventoryJSON.has("offset")) {
                        this.inventoryObject.setOffset(inventoryJSON.getLong("offset"));
                    }

                    if (inventoryJSON.has("logic")) {
                        this.inventoryObject.setLogic(inventoryJSON.getString("logic"));
                    }
                }
            }

            // Copied only after parsing succeeds. Unlike the overlay and reward events, the
            // message is kept because the dropped case needs it.
            this.setName(event.getName());
            this.setType(event.getType());
            this.setAction(event.getAction());
            this.setMessage(event.getMessage());

            this.responseData = event.responseData;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for PlayerDataResponseEvent");

        String action = this.getAction().toLowerCase().trim();

        switch (action) {
            case "update":
                // Either argument may be null when the update lacked a wallet or an inventory
                // section.
                UserDataManager.getInstance(context).getPlayerDataManager().
                        processPlayerDataUpdate(this.walletObject, this.inventoryObject);
                break;

            case "syncerror":
                UserDataManager.getInstance(context).processSyncError();

                break;

            case "dropped":
                // The message comes from the top-level "message" field that Build read.
                UserDataManager.getInstance(context).processDroppedResponse(this.getMessage());

                break;

            case "lockerror":
                UserDataManager.getInstance(context).processLockError();

                break;
        }
    }
}
