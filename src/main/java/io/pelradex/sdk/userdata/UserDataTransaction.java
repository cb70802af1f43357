/*
 * Records an ordered list of wallet and inventory operations, checks every entry against the
 * stored user data and game data, then applies them one at a time through PelradexSDK. Each step's
 * UpdatedUserData is folded into one combined result. Callers get a TransactionSequence from
 * Builder and chain the add, subtract, update and openGacha methods, which only record Transaction
 * entries. Nothing runs until submit, which validates first and stops at the first failing step.
 * On success it sends a player data update event and reports the combined result through the user
 * data callbacks.
 */
package io.pelradex.sdk.userdata;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataSending;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

/**
 * Holds no state of its own, only the factory and the two nested classes.
 */
public class UserDataTransaction {

    /**
     * Returns a fresh empty sequence on each call, so separate builders never share a transaction
     * list.
     */
    public static TransactionSequence Builder(){
        return new TransactionSequence();
    }

    public static class TransactionSequence {

        /**
         * These strings are the case labels of the switches in validateTransactions and submit,
         * and the builder methods put them into each Transaction. Both sides read the same
         * constants, so an entry matches only when its source, operation and type come from this
         * set.
         */
        public static final String SourceWallet = "Wallet";
        public static final String SourceInventory = "Inventory";
        public static final String TypeCurrency = "Currency";
        public static final String TypeItem = "Item";
        public static final String TypeUniqueItem = "UniqueItem";
        public static final String OperationAdd = "Add";
        public static final String OperationUpdate = "Update";
        public static final String OperationSubtract = "Subtract";
        public static final String TypeGacha = "Gacha";

        /**
         * Insertion order is the order in which entries are validated, executed and merged. Submit
         * does not clear the list.
         */
        private ArrayList<Transaction> transactions;

        public TransactionSequence (){
            transactions = new ArrayList<>();
        }

        /**
         * The amount is stored as given, with no sign check here. Validation rejects a subtraction
         * only when it would take the current balance below zero.
         */
        public TransactionSequence addCurrency(int currencyId, int amount){
            transactions.add(new Transaction(SourceWallet, OperationAdd, TypeCurrency, currencyId, amount, null));
            return this;
        }

        public TransactionSequence subtractCurrency(int currencyId, int amount){
            transactions.add(new Transaction(SourceWallet, OperationSubtract, TypeCurrency, currencyId, amount, null));
            return this;
        }

        public TransactionSequence addItem (int itemId, int amount){
            transactions.add(new Transaction(SourceInventory, OperationAdd, TypeItem, itemId, amount, null));
            return this;
        }

        public TransactionSequence subtractItem (int itemId, int amount){
            transactions.add(new Transaction(SourceInventory, OperationSubtract, TypeItem, itemId, amount, null));
            return this;
        }

        /**
         * Unique items carry entityId 0 and are identified by the UniquePlayerItem's unique id.
         * Submit passes only that object for unique-item operations, so the recorded amounts of 1,
         * -1 and 0 are not sent.
         */
        public TransactionSequence addUniqueItem(UniquePlayerItem uniquePlayerItem){
            transactions.add(new Transaction(SourceInventory, OperationAdd, TypeUniqueItem, 0, 1, uniquePlayerItem));
            return this;
        }

        public TransactionSequence removeUniqueItem(UniquePlayerItem uniquePlayerItem){
            transactions.add(new Transaction(SourceInventory, OperationSubtract, TypeUniqueItem, 0, -1, uniquePlayerItem));
            return this;
        }

        public TransactionSequence updateUniqueItem(UniquePlayerItem uniquePlayerItem){
            transactions.add(new Transaction(SourceInventory, OperationUpdate, TypeUniqueItem, 0, 0, uniquePlayerItem));
            return this;
        }

        /**
         * A gacha opening is recorded as an inventory add. Validation requires the player to hold
         * at least one of that id with non-empty content.
         */
        public TransactionSequence openGacha(int gachaId){
            transactions.add(new Transaction(SourceInventory, OperationAdd, TypeGacha, gachaId, 1, null));
            return this;
        }

        // Merges the outcome of a single operation into the accumulated result of the sequence
        private void updateTransactionData(UpdatedUserData result, UpdatedUserData updatedUserData) {

            // Currencies are matched by id. The balance takes the newer value and the deltas are
            // summed. Example: result holds currency 3 with balance 100 and delta +10, and the
            // update has balance 80 and delta -20, so the result becomes balance 80 and delta -10.
            ArrayList<PlayerCurrency> walletCurrenciesToAdd = new ArrayList<>();

            for (PlayerCurrency currencyToAdd : updatedUserData.currencies){
                boolean added = true;
                for (PlayerCurrency updatedCurrency : result.currencies) {
                    if (currencyToAdd.getId() == updatedCurrency.getId()){
                        updatedCurrency.setCurrentBalance(currencyToAdd.getCurrentBalance());
                        updatedCurrency.setDelta(updatedCurrency.getDelta() + currencyToAdd.getDelta());
                        added = false;
                        break;
                    }
                }

                // Unmatched ids are gathered here and appended only after the scan. Entries from
                // this same update are therefore never matched against each other.
                if (added){
                    walletCurrenciesToAdd.add(currencyToAdd);
                }
            }

            result.currencies.addAll(walletCurrenciesToAdd);

            // Items follow the same rule as currencies: the amount is overwritten with the latest
            // value and the deltas accumulate.
            ArrayList<PlayerItem> inventoryItemsToAdd = new ArrayList<>();

            for (PlayerItem itemToAdd : updatedUserData.items){
                boolean added = true;
                for (PlayerItem updatedItem : result.items) {
                    if (itemToAdd.getId() == updatedItem.getId()) {
                        updatedItem.setAmount(itemToAdd.getAmount());
                        updatedItem.setDelta(updatedItem.getDelta() + itemToAdd.getDelta());
                        added = false;
                        break;
                    }
                }

                if (added){
                    inventoryItemsToAdd.add(itemToAdd);
                }
            }

            result.items.addAll(inventoryItemsToAdd);

            // Unique items are appended as they come, with no de-duplication by unique id.
            result.uniqueItems.addAll(updatedUserData.uniqueItems);

            // Every merge overwrites the gacha fields with whatever the latest update carries,
            // including updates from non-gacha steps.
            result.gachaId = updatedUserData.gachaId;
            result.gachaPosition = updatedUserData.gachaPosition;
        }

        /**
         * Every entry is checked against the state stored before any step runs; earlier entries'
         * effects are not counted. Example: with balance 50, two subtractions of 30 each pass,
         * because each sees 50 - 30 = 20.
         */
        private boolean validateTransactions(Context context, ArrayList<Transaction> transactions){

            LoggingUtil.d("Validating transactions");
            UserData userData = UserDataManager.getInstance(context).getUserData();
            if (userData == null) return false;

            for (Transaction transaction : transactions) {
                // An entry whose source matches neither case is skipped and counts as valid.
                switch (transaction.source) {
                    case SourceWallet:
                        // A wallet entry needs an existing player currency for both add and
                        // subtract.
                        PlayerCurrency playerCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(transaction.entityId);
                        if (playerCurrency == null) return false;
                        if (transaction.operation.equals(OperationSubtract)){
                            // Example: with balance 20, subtracting 25 gives -5 and is rejected,
                            // while subtracting 20 gives 0 and passes.
                            if (playerCurrency.getCurrentBalance() - transaction.amount < 0){
                                return false;
                            }
                        }
                        break;
                    case SourceInventory:
                        switch (transaction.type) {
                            case TypeItem:
                                // The item must exist in game data, but the player need not own it
                                // yet.
                                Item item = PelradexGameDataManager.getInstance(context).getItem(transaction.entityId);
                                if (item == null) return false;
                                PlayerItem playerItem = userData.getInventory().getItemsMap().get(item.getId());
                                // When the player has no entry for the item, a subtraction is not
                                // checked here and is left to the SDK call.
                                if (playerItem != null) {
                                    if (transaction.operation.equals(OperationSubtract)){
                                        if (playerItem.getAmount() - transaction.amount < 0){
                                            return false;
                                        }
                                    }
                                }
                                break;
                            case TypeUniqueItem:
                                // An add is rejected when the unique id is already in the
                                // inventory. A subtract or update requires the unique id to be
                                // present.
                                if (transaction.uniquePlayerItem == null) return false;
                                switch (transaction.operation){
                                    case OperationAdd:
                                        if (userData.getInventory().getUniqueItemsMap().containsKey(transaction.uniquePlayerItem.getUniqueId())) return false;
                                        break;
                                    case OperationSubtract:
                                    case OperationUpdate:
                                        if (!userData.getInventory().getUniqueItemsMap().containsKey(transaction.uniquePlayerItem.getUniqueId())) return false;
                                        break;
                                }
                                break;
                            case TypeGacha:
                                // The gacha must be owned with an amount of at least 1, be known
                                // to game data as a gacha, and have non-empty content.
                                PlayerItem gacha = userData.getInventory().getItemsMap().get(transaction.entityId);
                                Item gachaInfo = PelradexGameDataManager.getInstance(context).getGacha(transaction.entityId);
                                if (gacha == null || gachaInfo == null || !gachaInfo.isGacha() || gacha.getAmount() < 1 || gacha.getContent().isEmpty()){
                                    return false;
                                }
                                break;
                        }
                        break;
                }
            }

            LoggingUtil.d("Transactions valid");
            return true;
        }

        public void submit(Context context, String userID, String deviceId, String sessionID, String transactionID){

            // When validation fails, the error callback fires and no step runs.
            if(!validateTransactions(context, transactions)) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.TransactionOperation);
                return;
            }

            // This object collects the merged outcome of all steps in the order they ran.
            UpdatedUserData result = new UpdatedUserData();

            for (Transaction transaction : transactions) {
                // A source, type and operation combination that no case handles leaves this null,
                // and the run then ends with the error callback.
                UpdatedUserData updatedUserData = null;
                switch (transaction.source) {
                    case SourceWallet:
                        switch (transaction.operation) {
                            case OperationAdd:
                                // The trailing true is passed on every call here, including
                                // openGacha; its meaning is defined in PelradexSDK.
                                updatedUserData = PelradexSDK.getInstance(context).addCurrencyToWallet(transaction.entityId, transaction.amount, userID, deviceId, sessionID, transactionID, true);
                                break;
                            case OperationSubtract:
                                updatedUserData = PelradexSDK.getInstance(context).subtractCurrencyFromWallet(transaction.entityId, transaction.amount, userID, deviceId, sessionID, transactionID, true);
                                break;
                        }
                        break;
                    case SourceInventory:
                        switch (transaction.type) {
                            case TypeItem:
                                switch (transaction.operation) {
                                    case OperationAdd:
                                        updatedUserData = PelradexSDK.getInstance(context).addItemToInventory(transaction.entityId, transaction.amount, userID, deviceId, sessionID, transactionID, true);
                                        break;
                                    case OperationSubtract:
                                        updatedUserData = PelradexSDK.getInstance(context).subtractItemFromInventory(transaction.entityId, transaction.amount, userID, deviceId, sessionID, transactionID, true);
                                        break;
                                }
                                break;
                            case TypeUniqueItem:
                                switch (transaction.operation) {
                                    case OperationAdd:
                                        updatedUserData = PelradexSDK.getInstance(context).addUniqueItemToInventory(transaction.uniquePlayerItem, userID, deviceId, sessionID, transactionID, true);
                                        break;
                                    case OperationSubtract:
                                        updatedUserData = PelradexSDK.getInstance(context).removeUniqueItemFromInventory(transaction.uniquePlayerItem, userID, deviceId, sessionID, transactionID, true);
                                        break;
                                    case OperationUpdate:
                                        updatedUserData = PelradexSDK.getInstance(context).updateUniqueItemFromInventory(transaction.uniquePlayerItem, userID, deviceId, sessionID, transactionID, true);
                                        break;
                                }
                                break;
                            case TypeGacha:
                                // Unlike the other calls, the gacha call passes null where the
                                // others pass transactionID.
                                updatedUserData = PelradexSDK.getInstance(context).openGacha(transaction.entityId, userID, deviceId, sessionID, null, true);
                                break;
                        }
                }

                // A null from any step reports the error and returns at once. Steps that already
                // ran are not reversed here, and playerDataUpdated is not called.
                if (updatedUserData != null){
                    updateTransactionData(result, updatedUserData);
                } else {
                    PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.TransactionOperation);
                    return;
                }
            }

            // The caller's transaction id is stamped on the combined result only after every step
            // succeeded.
            result.transactionId = transactionID;
            // User data is read again after all steps so that the event carries the
            // post-transaction state. If it is missing, the error callback fires and no event is
            // sent.
            UserData userData = UserDataManager.getInstance(context).getUserData();
            if (userData == null) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.TransactionOperation);
                return;
            }

            PlayerDataSending.sendUpdatePlayerDataEvent(context, PelradexSDK.getInstance(context).getGson(), userData, null, userID, deviceId, sessionID, transactionID, null, null);

            // The listener receives the combined deltas along with the SDK's current wallet and
            // inventory, fetched after all steps ran.
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(userID, result, PelradexSDK.getInstance(context).getWallet(), PelradexSDK.getInstance(context).getInventory());
        }

    }

    /**
     * A plain record of one queued operation with public mutable fields. Source, operation and
     * type hold the TransactionSequence constants.
     */
    public static class Transaction {

        public String source;
        public String operation;
        public String type;
        public int entityId;
        public int amount;
        public UniquePlayerItem uniquePlayerItem;

        /**
         * The id parameter is stored as entityId, which holds a currency, item or gacha id
         * depending on the type.
         */
        public Transaction (String source, String operation, String type, int id, int amount, UniquePlayerItem uniquePlayerItem){
            this.source = source;
            this.operation = operation;
            this.type = type;
            this.entityId = id;
            this.amount = amount;
            this.uniquePlayerItem = uniquePlayerItem;
        }
    }
}
