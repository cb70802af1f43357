/*
 * Forwards each player-data event to the game's scripts as a message named after the event,
 * through UnityUtil.sendMessage. Arguments are packed by UnityUtil.message, and model objects are
 * first turned into JSON text with Gson.
 */
package io.pelradex.sdk.userdata;

import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports player data changes and errors to the game's scripts; a native game overrides these methods.
 */
public class UserDataCallbacks {

    public void userDataError(ErrorCodes errorCode) {
        UnityUtil.sendMessage("UserDataError", UnityUtil.errorMessage(errorCode));
    }

    public void playerDataUpdated(String reason, UpdatedUserData updatedData, String wallet, String inventory) {
        // The null check sends a missing update as a null value rather than the text Gson writes
        // for null.
        UnityUtil.sendMessage("PlayerDataUpdated", UnityUtil.message("reason", reason, "updatedData", updatedData == null ? null : new com.google.gson.Gson().toJson(updatedData), "wallet", wallet, "inventory", inventory));
    }

    public void playerDataNewUniqueItem(UniquePlayerItem uniquePlayerItem, int bundleId, int gachaId, int gachaPosition, int tierId, String reason) {
        UnityUtil.sendMessage("PlayerDataNewUniqueItem", UnityUtil.message("uniqueItem", new com.google.gson.Gson().toJson(uniquePlayerItem), "bundleId", bundleId, "gachaId", gachaId, "gachaPosition", gachaPosition, "tierId", tierId, "reason", reason));
    }

    public void userDataAvailable() {
        // Events that carry nothing send null as their message.
        UnityUtil.sendMessage("UserDataAvailable", null);
    }

    public void userDataMergeConflict(String localData, String remoteData) {
        UnityUtil.sendMessage("UserDataMergeConflict", UnityUtil.message("localData", localData, "remoteData", remoteData));
    }

    public void userDataMergeSuccessful() {
        UnityUtil.sendMessage("UserDataMergeSuccessful", null);
    }

    public void userDataSyncError() {
        UnityUtil.sendMessage("UserDataSyncError", null);
    }

    public void userDataLockError() {
        UnityUtil.sendMessage("UserDataLockError", null);
    }

    public void gameStateUpdated() {
        UnityUtil.sendMessage("GameStateUpdated", null);
    }

    public void otherUsersGameStateLoaded(String gameStates) {
        // The server's reply text is passed on as it came, without being wrapped by
        // UnityUtil.message.
        UnityUtil.sendMessage("OtherUsersGameStateLoaded", gameStates);
    }
}
