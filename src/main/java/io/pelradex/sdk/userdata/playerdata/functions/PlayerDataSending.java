/*
 * Builds one "updateUserData" event carrying the player's whole wallet and inventory as JSON,
 * along with why and where the change happened, and hands it to the SDK for sending.
 * sendUpdatePlayerDataEvent assembles the event. walletJSON and inventoryJSON each turn one model
 * into a JSON object, and because they are public they can also be used on their own. Gacha,
 * bundle and perk data go in only when given, so otherwise their keys are absent rather than null.
 */
package io.pelradex.sdk.userdata.playerdata.functions;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;

import java.util.ArrayList;

/**
 * Sends the player's wallet and inventory to the server after a change, with why it changed.
 */
public class PlayerDataSending {

    public static final String UPDATE_PLAYER_DATA = "updateUserData";

    /**
     * Sends the full current state, not only what changed; each currency and item carries its own
     * delta. userData must not be null, since its wallet and inventory are read first.
     */
    public static void sendUpdatePlayerDataEvent(Context context, Gson gson, UserData userData, UpdatedUserData updatedData, String reason, String reasonDetails,
                                                 String location, String transactionId, Integer bundleId, ArrayList<PerkItem> perks) {
        Event event = new Event(context);
        event.setName(UPDATE_PLAYER_DATA);
        event.addCustomData("wallet", walletJSON(userData.getWallet()));
        event.addCustomData("inventory", inventoryJSON(gson, userData.getInventory()));
        event.addCustomData("reason", reason);
        event.addCustomData("reasonDetails", reasonDetails);
        event.addCustomData("location", location);
        event.addCustomData("transactionId", transactionId);

        // Gacha id and position come only from updatedData; without it both keys are left out.
        if (updatedData != null) {
            event.addCustomData("gachaId", updatedData.gachaId);
            event.addCustomData("gachaPosition", updatedData.gachaPosition);
        }

        if (bundleId != null) {
            event.addCustomData("bundleId", bundleId);
        }

        if (perks != null) {
            // The list becomes a JSON array, with each perk serialized by the given Gson instance.
            event.addCustomData("perkItems", gson.toJsonTree(perks).getAsJsonArray());
        }

        PelradexSDK.getInstance(context).trackEvent(event, UserDataManager.getInstance(context).getPlayerDataManager().awaitReply());
    }

    /**
     * Writes each currency's id, balance and delta. A null wallet gives {"currencies":[]} with no
     * offset or logic keys.
     */
    public static JsonObject walletJSON(Wallet wallet) {
        JsonObject walletJSON = new JsonObject();
        JsonArray currencies = new JsonArray();

        if (wallet != null) {
            for (PlayerCurrency currency : wallet.getCurrenciesMap().values()) {
                JsonObject currencyJSON = new JsonObject();
                currencyJSON.addProperty("id", currency.getId());
                currencyJSON.addProperty("currentBalance", currency.getCurrentBalance());
                currencyJSON.addProperty("delta", currency.getDelta());
                currencies.add(currencyJSON);
            }

            walletJSON.addProperty("offset", wallet.getOffset());
            walletJSON.addProperty("logic", wallet.getLogic());
        }

        // This is added outside the null check, so the key exists even for a missing or empty
        // wallet.
        walletJSON.add("currencies", currencies);

        return walletJSON;
    }

    /**
     * A null inventory yields {"items":[],"uniqueItems":[]}, with offset and logic left out.
     */
    public static JsonObject inventoryJSON(Gson gson, Inventory inventory) {
        JsonObject inventoryJSON = new JsonObject();
        JsonArray items = new JsonArray();
        JsonArray uniqueItems = new JsonArray();

        if (inventory != null) {
            // Plain items are written field by field, while unique items below go through Gson
            // whole, so every field Gson serializes on them is sent.
            for (PlayerItem item : inventory.getItemsMap().values()) {
                JsonObject itemJSON = new JsonObject();
                itemJSON.addProperty("id", item.getId());
                itemJSON.addProperty("amount", item.getAmount());
                itemJSON.addProperty("delta", item.getDelta());
                items.add(itemJSON);
            }

            for (UniquePlayerItem uniqueItem : inventory.getUniqueItemsMap().values()) {
                uniqueItems.add(gson.toJsonTree(uniqueItem));
            }

            inventoryJSON.addProperty("offset", inventory.getOffset());
            inventoryJSON.addProperty("logic", inventory.getLogic());
        }

        inventoryJSON.add("items", items);
        inventoryJSON.add("uniqueItems", uniqueItems);

        return inventoryJSON;
    }
}
