/*
 * Applies wallet and inventory changes to the UserData object that UserDataManager holds. Each
 * change is checked against the game data (known id, no amount below zero, limits) and written
 * into the record in place. It is described in an UpdatedUserData and then committed: saved, and
 * unless stealthy, sent as a player-data event and reported to the game with the new wallet and
 * inventory JSON. Bundles and gachas apply several steps to the same record; if one step fails,
 * the stored copy is reloaded so none of the steps stay. Server replies are taken or skipped using
 * the repliesAwaited count and per-section offsets.
 */
package io.pelradex.sdk.userdata.playerdata;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataSending;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The player's wallet and inventory: every change is checked against the game data and the
 * limits, stored, sent to the server and reported, unless it is stealthy (part of a batch that
 * reports once).
 */
public class PlayerDataManager {

    public static final String ITEM = "ITEM";
    /**
     * grant treats only this type, in any case, as a currency; every other type, ITEM included,
     * goes to the inventory.
     */
    public static final String CURRENCY = "CURRENCY";

    private final Context context;
    private final UserDataManager userDataManager;
    private final Gson gson = new Gson();
    private final Random random = new Random();

    /**
     * Own updates and pulls on their way; their replies come back in the order they were sent.
     */
    private final AtomicInteger repliesAwaited = new AtomicInteger();
    /**
     * One shared listener; success and failure both lower the count, so a failed request does not
     * leave it raised.
     */
    private final EventActionListener replyListener = new EventActionListener() {
        @Override
        public void onSuccess() {
            repliesAwaited.decrementAndGet();
        }

        @Override
        public void onFailure() {
            repliesAwaited.decrementAndGet();
        }
    };

    public PlayerDataManager(Context context, UserDataManager userDataManager) {
        this.context = context;
        this.userDataManager = userDataManager;
    }

    private PelradexSDK sdk() {
        return PelradexSDK.getInstance(context);
    }

    /**
     * The stored user data, with an empty wallet and inventory when none exist yet.
     */
    private UserData userData() {
        // The object returned is the one UserDataManager holds, so the changes below take effect
        // in memory at once. A new UserData, or the empty wallet and inventory set on the held
        // record, is stored only when commit saves it.
        UserData userData = userDataManager.getUserData();

        if (userData == null) {
            userData = new UserData();
        }

        if (userData.getWallet() == null) {
            userData.setWallet(new Wallet());
        }

        if (userData.getInventory() == null) {
            userData.setInventory(new Inventory());
        }

        return userData;
    }

    /**
     * Counts a request whose reply brings the player data; the listener returned counts the reply.
     */
    public EventActionListener awaitReply() {
        // Each call must be matched by exactly one call on the returned listener; otherwise the
        // count stays raised and processPlayerDataUpdate keeps taking only offsets.
        repliesAwaited.incrementAndGet();

        return replyListener;
    }

    /**
     * A new player's wallet: each currency of the game data at its initial value, where a currency
     * missing from the wallet starts too.
     */
    private Wallet initialWallet() {
        Wallet wallet = new Wallet();
        JSONArray currencies = PelradexGameDataManager.getInstance(context).getSection("currencies");

        // Each currency listed in the game data starts at its initialValue, or 0 when that is
        // absent.
        for (int i = 0; currencies != null && i < currencies.length(); i++) {
            PlayerCurrency currency = new PlayerCurrency();
            currency.setId(currencies.optJSONObject(i).optInt("id"));
            currency.setCurrentBalance(currencies.optJSONObject(i).optInt("initialValue", 0));
            wallet.getCurrenciesMap().put(currency.getId(), currency);
        }

        return wallet;
    }

    /**
     * The error is logged in every case, but the game hears of it only when the change is not
     * stealthy. The null result lets callers return this call directly.
     */
    private UpdatedUserData fail(ErrorCodes errorCode, boolean stealth) {
        LoggingUtil.e(errorCode.getMessage());

        if (!stealth) {
            sdk().getUserDataCallbacks().userDataError(errorCode);
        }

        return null;
    }

    /**
     * Stores the change and, unless stealthy, sends it and reports it.
     */
    private UpdatedUserData commit(UserData userData, UpdatedUserData updated, String transactionId, String transactionType, String tag, String description,
                                   Integer bundleId, ArrayList<PerkItem> perks, boolean stealth) {
        // A stealthy change is still saved, but it is neither sent nor reported here.
        userDataManager.saveUserData(userData);

        if (!stealth) {
            PlayerDataSending.sendUpdatePlayerDataEvent(context, sdk().getGson(), userData, updated, transactionId, transactionType, tag, description, bundleId, perks);
            // The transaction id is what the game receives as the reason.
            sdk().getUserDataCallbacks().playerDataUpdated(transactionId, updated, getWallet(), getInventory());
        }

        return updated;
    }

    public synchronized UpdatedUserData updateWallet(int currencyId, int delta, String transactionId, String transactionType, String tag, String description,
                                                     String reasonDetails, boolean stealth) {
        UserData userData = userData();
        UpdatedUserData updated = new UpdatedUserData();
        ErrorCodes error = applyCurrency(userData, currencyId, delta, updated);

        if (error != null) {
            return fail(error, stealth);
        }

        return commit(userData, updated, transactionId, transactionType, tag, description, null, null, stealth);
    }

    public synchronized UpdatedUserData updateInventoryWithItem(int itemId, int amount, String action, String transactionId, String transactionType, String tag,
                                                                String description, String reasonDetails, boolean stealth) {
        UserData userData = userData();
        UpdatedUserData updated = new UpdatedUserData();
        // Only the exact action "subtract" negates the amount; any other action adds it.
        ErrorCodes error = applyItem(userData, itemId, "subtract".equals(action) ? -amount : amount, updated);

        if (error != null) {
            return fail(error, stealth);
        }

        return commit(userData, updated, transactionId, transactionType, tag, description, null, null, stealth);
    }

    /**
     * Changes a currency's balance by a signed delta, within 0 and the currency's limit.
     */
    private ErrorCodes applyCurrency(UserData userData, int currencyId, int delta, UpdatedUserData updated) {
        // A currency not yet in the wallet starts at its initialValue from the game data; an id
        // unknown to the game data gives CurrencyNotFound.
        PlayerCurrency currency = userData.getWallet().getCurrenciesMap().get(currencyId);

        if (currency == null) {
            JSONObject currencyData = PelradexGameDataManager.getInstance(context).getCurrency(currencyId);

            if (currencyData == null) {
                return ErrorCodes.CurrencyNotFound;
            }

            currency = new PlayerCurrency();
            currency.setId(currencyId);
            currency.setCurrentBalance(currencyData.optInt("initialValue", 0));
        }

        int balance = currency.getCurrentBalance() + delta;

        // Every check comes before any change, so a refused change leaves the record as it was: a
        // balance of 30 with delta -50 gives NotEnoughCurrency.
        if (balance < 0) {
            return ErrorCodes.NotEnoughCurrency;
        }

        int limit = PelradexGameDataManager.getInstance(context).getCurrencyLimit(currencyId);

        // A limit of 0 or less means no limit. A result above the limit becomes the larger of the
        // limit and the old balance: with limit 100, balance 90 and delta 30, 120 becomes 100.
        if (limit > 0 && balance > limit) {
            balance = Math.max(limit, currency.getCurrentBalance());
        }

        // What was really applied (10 in the example above) is stored and reported as the delta,
        // not the amount asked.
        int applied = balance - currency.getCurrentBalance();
        currency.setCurrentBalance(balance);
        currency.setDelta(applied);
        // For a currency that already existed this puts back the same object; for a new one it
        // adds it.
        userData.getWallet().getCurrenciesMap().put(currencyId, currency);

        // The report gets its own copy, so when one call changes a currency twice, as with two
        // bundle prices in the same currency, each step's values survive.
        PlayerCurrency copy = new PlayerCurrency();
        copy.setId(currencyId);
        copy.setCurrentBalance(balance);
        copy.setDelta(applied);
        updated.currencies.add(copy);

        return null;
    }

    /**
     * Changes an item's amount by a signed delta, within 0 and the item's limit.
     */
    private ErrorCodes applyItem(UserData userData, int itemId, int delta, UpdatedUserData updated) {
        // The item must be in the game data even when the player already holds it.
        Item item = PelradexGameDataManager.getInstance(context).getItem(itemId);

        if (item == null) {
            return ErrorCodes.ItemNotFound;
        }

        PlayerItem playerItem = userData.getInventory().getItemsMap().get(itemId);

        if (playerItem == null) {
            playerItem = new PlayerItem(item);
        }

        int amount = playerItem.getAmount() + delta;

        if (amount < 0) {
            // The amount is checked before anything changes, as in applyCurrency.
            return ErrorCodes.ItemAmountToLow;
        }

        int limit = PelradexGameDataManager.getInstance(context).getItemLimit(itemId);

        if (limit > 0 && amount > limit) {
            amount = Math.max(limit, playerItem.getAmount());
        }

        int applied = amount - playerItem.getAmount();
        playerItem.setAmount(amount);
        playerItem.setDelta(applied);

        // An item that reaches zero is removed, so the inventory lists only held items; the report
        // still carries it with amount 0.
        if (amount == 0) {
            userData.getInventory().getItemsMap().remove(itemId);
        } else {
            userData.getInventory().getItemsMap().put(itemId, playerItem);
        }

        PlayerItem copy = new PlayerItem(item);
        copy.setAmount(amount);
        copy.setDelta(applied);
        updated.items.add(copy);

        return null;
    }

    public synchronized UpdatedUserData addUniqueItemToInventory(UniquePlayerItem uniqueItem, String transactionId, String transactionType, String tag,
                                                                 String description, boolean stealth) {
        UserData userData = userData();

        // A unique item needs an id and must not be held yet; a duplicate id is refused with
        // ItemOperation.
        if (uniqueItem == null || uniqueItem.getUniqueId() == null || userData.getInventory().getUniqueItemsMap().containsKey(uniqueItem.getUniqueId())) {
            return fail(ErrorCodes.ItemOperation, stealth);
        }

        return changeUniqueItem(userData, uniqueItem, 1, transactionId, transactionType, tag, description, stealth);
    }

    public synchronized UpdatedUserData removeUniqueItemFromInventory(UniquePlayerItem uniqueItem, String transactionId, String transactionType, String tag,
                                                                      String description, boolean stealth) {
        UserData userData = userData();

        // Removing and updating both require the unique id to be held already.
        if (uniqueItem == null || !userData.getInventory().getUniqueItemsMap().containsKey(uniqueItem.getUniqueId())) {
            return fail(ErrorCodes.ItemOperation, stealth);
        }

        return changeUniqueItem(userData, uniqueItem, -1, transactionId, transactionType, tag, description, stealth);
    }

    public synchronized UpdatedUserData updateUniqueItemFromInventory(UniquePlayerItem uniqueItem, String transactionId, String transactionType, String tag,
                                                                      String description, boolean stealth) {
        UserData userData = userData();

        if (uniqueItem == null || !userData.getInventory().getUniqueItemsMap().containsKey(uniqueItem.getUniqueId())) {
            return fail(ErrorCodes.ItemOperation, stealth);
        }

        return changeUniqueItem(userData, uniqueItem, 0, transactionId, transactionType, tag, description, stealth);
    }

    private UpdatedUserData changeUniqueItem(UserData userData, UniquePlayerItem uniqueItem, int delta, String transactionId, String transactionType, String tag,
                                             String description, boolean stealth) {
        // The delta marks the kind of change: 1 for add, -1 for remove, 0 for update. The caller's
        // own object is stored and reported.
        uniqueItem.setDelta(delta);

        if (delta < 0) {
            userData.getInventory().getUniqueItemsMap().remove(uniqueItem.getUniqueId());
        } else {
            // For an update, the passed object replaces the stored one under the same id.
            userData.getInventory().getUniqueItemsMap().put(uniqueItem.getUniqueId(), uniqueItem);
        }

        UpdatedUserData updated = new UpdatedUserData();
        updated.uniqueItems.add(uniqueItem);

        return commit(userData, updated, transactionId, transactionType, tag, description, null, null, stealth);
    }

    /**
     * Only builds the item; it is not in the inventory until addUniqueItemToInventory. Without an
     * instance id, a random UUID is used.
     */
    public UniquePlayerItem createUniqueItem(int itemId, String instanceId) {
        Item item = PelradexGameDataManager.getInstance(context).getItem(itemId);

        if (item == null) {
            LoggingUtil.e(ErrorCodes.ItemNotFound.getMessage());

            return null;
        }

        UniquePlayerItem uniqueItem = new UniquePlayerItem(item);
        uniqueItem.setUniqueId(instanceId != null ? instanceId : UUID.randomUUID().toString());

        return uniqueItem;
    }

    /**
     * Pays the bundle's prices and grants its content and the perks, as one change.
     */
    public synchronized void buyBundle(int bundleId, String transactionId, String transactionType, String tag, String description, ArrayList<PerkItem> perks) {
        JSONObject bundle = PelradexGameDataManager.getInstance(context).getBundle(bundleId);

        if (bundle == null) {
            fail(ErrorCodes.BundleNotFound, false);

            return;
        }

        UserData userData = userData();
        UpdatedUserData updated = new UpdatedUserData();
        JSONArray prices = bundle.optJSONArray("prices");
        ErrorCodes error = null;

        // The loop stops at the first failing price. With prices gold 50 and gems 5 and a gold
        // balance of 30, the gold charge fails and gems are never touched.
        for (int i = 0; prices != null && i < prices.length() && error == null; i++) {
            JSONObject price = prices.optJSONObject(i);
            // Prices are charged as negative deltas, so NotEnoughCurrency comes from the floor
            // check in applyCurrency.
            error = applyCurrency(userData, price.optInt("currencyId"), -price.optInt("value"), updated);
        }

        if (error == null) {
            error = grantContent(userData, bundle.optJSONArray("items"), 1, perks, updated);
        }

        if (error != null) {
            // The copy in memory is dropped, so nothing of a failed purchase is kept.
            userDataManager.reloadUserData();
            // Only a shortage of currency keeps its own code; every other failure is reported as
            // BundleOperation.
            fail(error == ErrorCodes.NotEnoughCurrency ? error : ErrorCodes.BundleOperation, false);

            return;
        }

        commit(userData, updated, transactionId, transactionType, tag, description, bundleId, perks, false);
    }

    /**
     * Grants the content of a bundle the player already holds, count times, and the perks.
     */
    public synchronized void openBundle(int bundleId, int count, String transactionId, String transactionType, String tag, ArrayList<PerkItem> perks) {
        JSONObject bundle = PelradexGameDataManager.getInstance(context).getBundle(bundleId);

        // A count of zero or less is reported as BundleNotFound, like a missing bundle.
        if (bundle == null || count <= 0) {
            fail(ErrorCodes.BundleNotFound, false);

            return;
        }

        UserData userData = userData();
        UpdatedUserData updated = new UpdatedUserData();
        ErrorCodes error = grantContent(userData, bundle.optJSONArray("items"), count, perks, updated);

        if (error != null) {
            // Steps that already ran changed the held record in memory, so it is reloaded from
            // storage before the failure is reported.
            userDataManager.reloadUserData();
            fail(ErrorCodes.BundleOperation, false);

            return;
        }

        commit(userData, updated, transactionId, transactionType, tag, null, bundleId, perks, false);
    }

    private ErrorCodes grantContent(UserData userData, JSONArray content, int count, ArrayList<PerkItem> perks, UpdatedUserData updated) {
        for (int i = 0; content != null && i < content.length(); i++) {
            JSONObject entry = content.optJSONObject(i);
            // Each entry's amount is multiplied by count: an entry of 3 opened twice grants 6. A
            // missing type becomes an empty string, which grant treats as an item.
            ErrorCodes error = grant(userData, entry.optString("type"), entry.optInt("id"), entry.optInt("amount") * count, updated);

            if (error != null) {
                return error;
            }
        }

        for (int i = 0; perks != null && i < perks.size(); i++) {
            // Perks are granted once, whatever the count.
            ErrorCodes error = grant(userData, perks.get(i).type, perks.get(i).id, perks.get(i).amount, updated);

            if (error != null) {
                return error;
            }
        }

        return null;
    }

    private ErrorCodes grant(UserData userData, String type, int id, int amount, UpdatedUserData updated) {
        if (CURRENCY.equalsIgnoreCase(type)) {
            return applyCurrency(userData, id, amount, updated);
        }

        return applyItem(userData, id, amount, updated);
    }

    /**
     * Uses up one of the player's gachas and grants one entry of its content, drawn by weight.
     */
    public synchronized UpdatedUserData openGacha(int gachaId, String transactionId, String transactionType, String tag, ArrayList<PerkItem> perks, boolean stealth) {
        Item gacha = PelradexGameDataManager.getInstance(context).getGacha(gachaId);
        UserData userData = userData();
        PlayerItem owned = userData.getInventory().getItemsMap().get(gachaId);

        // The gacha needs content, and the player must hold at least one of it as an inventory
        // item under the same id.
        if (gacha == null || gacha.getContent().isEmpty() || owned == null || owned.getAmount() < 1) {
            return fail(ErrorCodes.GachaOperation, stealth);
        }

        UpdatedUserData updated = new UpdatedUserData();
        int position = draw(gacha.getContent());
        Item.Content prize = gacha.getContent().get(position);
        // applyItem looks the id up as an item as well, so the gacha must also be known to the
        // game data as an item.
        ErrorCodes error = applyItem(userData, gachaId, -1, updated);

        if (error == null) {
            error = grant(userData, prize.type, prize.id, prize.amount, updated);
        }

        if (error == null) {
            // With no content and a count of 0, grantContent grants only the perks.
            error = grantContent(userData, null, 0, perks, updated);
        }

        if (error != null) {
            userDataManager.reloadUserData();

            return fail(ErrorCodes.GachaOperation, stealth);
        }

        // The gacha and the drawn position are recorded only after every step has succeeded.
        updated.gachaId = gachaId;
        updated.gachaPosition = position;

        return commit(userData, updated, transactionId, transactionType, tag, null, null, perks, stealth);
    }

    /**
     * The index of a content entry, each entry as likely as its weight (at least 1) among the
     * others.
     */
    int draw(ArrayList<Item.Content> content) {
        // Each weight below 1 counts as 1. Weights 3, 0, 1 give a total of 5, and a pick of 3
        // passes entry 0 (3 - 3 = 0) and stops at entry 1 (0 - 1 = -1).
        int total = 0;

        for (Item.Content entry : content) {
            total += Math.max(1, entry.weight);
        }

        // nextInt needs a positive total, so content must not be empty; openGacha checks this
        // before drawing.
        int pick = random.nextInt(total);

        for (int i = 0; i < content.size(); i++) {
            pick -= Math.max(1, content.get(i).weight);

            if (pick < 0) {
                return i;
            }
        }

        return content.size() - 1;
    }

    public String getWallet() {
        // Goes through userData(), so with nothing held it returns the JSON of an empty wallet.
        return PlayerDataSending.walletJSON(userData().getWallet()).toString();
    }

    public String getInventory() {
        return PlayerDataSending.inventoryJSON(gson, userData().getInventory()).toString();
    }

    public PlayerCurrency getPlayerCurrency(int currencyId) {
        // Returns the held object, not a copy: changing it changes the record in memory without
        // saving it.
        return userData().getWallet().getCurrenciesMap().get(currencyId);
    }

    public synchronized void resetWallet() {
        UserData userData = userData();
        userData.setWallet(initialWallet());
        // The reset is sent and reported with "reset" as its transaction id and an empty report.
        commit(userData, new UpdatedUserData(), "reset", null, null, null, null, null, false);
    }

    public synchronized void resetInventory() {
        UserData userData = userData();
        // The inventory becomes empty; only the wallet has initial values.
        userData.setInventory(new Inventory());
        commit(userData, new UpdatedUserData(), "reset", null, null, null, null, null, false);
    }

    public synchronized void resetPlayerData(boolean sendEvent) {
        UserData userData = userData();
        userData.setWallet(initialWallet());
        userData.setInventory(new Inventory());
        // When sendEvent is false, the reset is stealthy: it is stored only.
        commit(userData, new UpdatedUserData(), "reset", null, null, null, null, null, !sendEvent);
    }

    /**
     * Asks the server for the player data it holds; its reply is merged by processPlayerDataUpdate.
     */
    public void pullPlayerDataChanges() {
        Event event = new Event(context);
        event.setName("requestPlayerData");
        // The request is counted, and the listener lowers the count when the reply's outcome is
        // known.
        sdk().trackEvent(event, awaitReply());
    }

    /**
     * Takes the server's wallet and inventory when they are newer (a higher offset) than the ones
     * held here; the game hears of it when a balance or an amount differs from the one held.
     */
    public synchronized void processPlayerDataUpdate(Wallet wallet, Inventory inventory) {
        UserData userData = userData();
        UpdatedUserData updated = new UpdatedUserData();

        // With more than one reply awaited, only the offsets are taken, as the larger of the local
        // and the server's values.
        if (repliesAwaited.get() > 1) {
            // A later update of this device is on its way, so this reply is older than the data
            // here: only its versions are taken.
            userData.getWallet().setOffset(Math.max(userData.getWallet().getOffset(), wallet != null ? wallet.getOffset() : 0));
            userData.getInventory().setOffset(Math.max(userData.getInventory().getOffset(), inventory != null ? inventory.getOffset() : 0));
            userDataManager.saveUserData(userData);

            return;
        }

        // Only a strictly higher offset replaces the wallet: local 4 and server 5 is taken, while
        // equal offsets keep the local wallet.
        if (wallet != null && wallet.getOffset() > userData.getWallet().getOffset()) {
            for (PlayerCurrency currency : wallet.getCurrenciesMap().values()) {
                PlayerCurrency local = userData.getWallet().getCurrenciesMap().get(currency.getId());
                // The delta is measured against the held balance, with a missing currency counted
                // as 0: server 120 against local 100 reports +20, and equal balances are not
                // reported.
                currency.setDelta(currency.getCurrentBalance() - (local != null ? local.getCurrentBalance() : 0));

                if (currency.getDelta() != 0) {
                    updated.currencies.add(currency);
                }
            }

            // The server's wallet replaces the local one whole, so only currencies present on the
            // server remain; those dropped this way do not appear in the report.
            userData.setWallet(wallet);
        }

        if (inventory != null && inventory.getOffset() > userData.getInventory().getOffset()) {
            for (PlayerItem item : inventory.getItemsMap().values()) {
                PlayerItem local = userData.getInventory().getItemsMap().get(item.getId());
                item.setDelta(item.getAmount() - (local != null ? local.getAmount() : 0));

                if (item.getDelta() != 0) {
                    updated.items.add(item);
                }
            }

            for (UniquePlayerItem uniqueItem : inventory.getUniqueItemsMap().values()) {
                // Only unique items whose id is new are reported; unique items missing from the
                // server's inventory are not.
                if (!userData.getInventory().getUniqueItemsMap().containsKey(uniqueItem.getUniqueId())) {
                    updated.uniqueItems.add(uniqueItem);
                }
            }

            userData.setInventory(inventory);
        }

        // The record is saved even when neither section was replaced.
        userDataManager.saveUserData(userData);

        if (!updated.currencies.isEmpty() || !updated.items.isEmpty() || !updated.uniqueItems.isEmpty()) {
            sdk().getUserDataCallbacks().playerDataUpdated("serverUpdate", updated, getWallet(), getInventory());
        }
    }
}
