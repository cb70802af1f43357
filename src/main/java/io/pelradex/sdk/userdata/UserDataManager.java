/*
 * Keeps one process-wide UserData record for the player, held in memory and written to the SDK's
 * key-value storage as Gson JSON under one key. It also creates and owns the player data, game
 * state and mission managers. Local changes go to the server as tracked events. Server replies
 * come back through the process methods, which overwrite the local copies and notify the game
 * through UserDataCallbacks. When the server reports a merge conflict, its JSON waits in
 * remoteData until mergeUserData resolves it, either when the game calls it or from a dialog
 * button handled on the main thread.
 */
package io.pelradex.sdk.userdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.userdata.gamestate.GameStateManager;
import io.pelradex.sdk.userdata.missiondata.MissionDataManager;
import io.pelradex.sdk.userdata.playerdata.PlayerDataManager;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataSending;
import io.pelradex.sdk.utils.dialog.MaterialDialog;
import io.pelradex.sdk.utils.dialog.MaterialStyledDialog;
import io.pelradex.sdk.utils.dialog.internal.DialogAction;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONObject;

/**
 * The player's data: identity, wallet and inventory (through the player data manager), game
 * states and mission progress, kept on the device and in step with the server.
 */
public class UserDataManager {

    /**
     * Storage key of the record; changing it leaves records stored under the old key unread.
     */
    private static final String USER_DATA_KEY = "userData";

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile UserDataManager mInstance;

    private final Context context;
    private final Gson gson = new Gson();
    private final PlayerDataManager playerDataManager;
    private final GameStateManager gameStateManager;
    private final MissionDataManager missionDataManager;
    /**
     * The copy in memory, null until something is stored or read. PlayerDataManager changes this
     * object in place before saving it, so it can be ahead of storage until saveUserData or
     * reloadUserData runs.
     */
    private UserData userData;
    /**
     * JSON of the server's copy from the last merge conflict, read by the dialog buttons; null
     * until a conflict arrives or when the server sent none.
     */
    private String remoteData;

    private UserDataManager(Context context) {
        this.context = context;
        playerDataManager = new PlayerDataManager(context, this);
        gameStateManager = new GameStateManager(context);
        missionDataManager = new MissionDataManager(context);
        // reloadUserData reads through PelradexSDK, so the SDK's storage must be usable before the
        // first getInstance call.
        reloadUserData();
    }

    /**
     * Only the context of the first call is kept; the contexts of later calls are ignored.
     */
    public static UserDataManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (UserDataManager.class) {
                if (mInstance == null) {
                    mInstance = new UserDataManager(context);
                }
            }
        }

        return mInstance;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public GameStateManager getGameStateManager() {
        return gameStateManager;
    }

    public MissionDataManager getMissionDataManager() {
        return missionDataManager;
    }

    public synchronized UserData getUserData() {
        return userData;
    }

    public synchronized void saveUserData(UserData userData) {
        this.userData = userData;
        // Memory and storage are both set under the instance lock, so a synchronized reader cannot
        // see one changed without the other.
        PelradexSDK.getInstance(context).getStorageUtil().putString(USER_DATA_KEY, gson.toJson(userData));
    }

    /**
     * Drops the copy in memory for the stored one.
     */
    public synchronized void reloadUserData() {
        String stored = PelradexSDK.getInstance(context).getStorageUtil().getString(USER_DATA_KEY, null);

        try {
            // Unreadable stored text is treated like no record at all: userData becomes null.
            userData = stored != null ? gson.fromJson(stored, UserData.class) : null;
        } catch (JsonSyntaxException e) {
            LoggingUtil.e("The stored user data could not be read");
            userData = null;
        }
    }

    /**
     * Stores the user's record and sends it to the server: the identity, wallet and inventory.
     */
    public void updateUserData(UserData userData) {
        // The record is held and stored before the event is built, so it stays even if sending
        // fails; userData must not be null, since its fields fill the event.
        saveUserData(userData);

        Event event = new Event(context);
        event.setName("updateUserId");
        event.addCustomData("userId", userData.getUserID());
        event.addCustomData("provider", userData.getProvider());
        event.addCustomData("wallet", PlayerDataSending.walletJSON(userData.getWallet()));
        event.addCustomData("inventory", PlayerDataSending.inventoryJSON(gson, userData.getInventory()));
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Asks the server for the user's data; the reply is handled by processUserData.
     */
    public void requestUserData() {
        Event event = new Event(context);
        event.setName("requestUserData");
        // When nothing is held, null is passed for both the wallet and the inventory.
        event.addCustomData("wallet", PlayerDataSending.walletJSON(userData != null ? userData.getWallet() : null));
        event.addCustomData("inventory", PlayerDataSending.inventoryJSON(gson, userData != null ? userData.getInventory() : null));
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * The server's copy of the user's data replaces the one held here.
     */
    public void processUserData(JSONObject data) {
        // A reply without a playerData object leaves the record untouched; unreadable player data
        // is logged and the old record kept.
        JSONObject playerData = data.optJSONObject("playerData");

        if (playerData != null) {
            try {
                saveUserData(gson.fromJson(playerData.toString(), UserData.class));
            } catch (JsonSyntaxException e) {
                LoggingUtil.e("The user data from the server could not be read");
            }
        }

        if (data.has("gameStates")) {
            gameStateManager.processMyGameStateResponse(data.optJSONObject("gameStates").toString());
        }

        if (data.has("missionData")) {
            missionDataManager.processMissionData(data.optJSONObject("missionData"));
        }

        // The game is told the data is available in every case, even when nothing in the reply
        // replaced local data.
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataAvailable();
    }

    /**
     * The server holds other data than this device; both copies are kept until the game decides.
     */
    public void processMergeConflict(JSONObject data) {
        // optString with a null fallback leaves remoteData null when the reply has no remoteData;
        // the local side is serialized from memory at this moment.
        remoteData = data.optString("remoteData", null);
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataMergeConflict(currentUserDataJSON(), remoteData);
    }

    public void resetUserData() {
        // Only the field is changed under the lock; storage and the two sub-managers are cleared
        // after it is released, and none of them sends anything to the server.
        synchronized (this) {
            userData = null;
        }

        PelradexSDK.getInstance(context).getStorageUtil().remove(USER_DATA_KEY);
        gameStateManager.resetGameStates();
        missionDataManager.resetLocalProgress();
    }

    /**
     * Resolves a conflict between two copies of the user's data: the result holds, for each
     * currency and item, the larger of the two amounts, and the unique items of both. A missing
     * copy leaves the other as it is. The result is kept and sent to the server.
     */
    public void mergeUserData(String localData, String remoteData) {
        // A null, empty or unreadable copy parses to null, so merge returns the other copy. Only
        // when both are null does the game get UserDataServerError.
        UserData local = parseUserData(localData);
        UserData remote = parseUserData(remoteData);
        UserData merged = merge(local, remote);

        if (merged == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.UserDataServerError);

            return;
        }

        // merge changes and returns the local object, so the saved record is the parsed local copy
        // with the remote values folded in.
        saveUserData(merged);

        Event event = new Event(context);
        event.setName("mergeUserData");
        event.addCustomData("wallet", PlayerDataSending.walletJSON(merged.getWallet()));
        event.addCustomData("inventory", PlayerDataSending.inventoryJSON(gson, merged.getInventory()));
        PelradexSDK.getInstance(context).trackEvent(event, null);

        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataMergeSuccessful();
    }

    private UserData parseUserData(String data) {
        if (data == null || data.isEmpty()) {
            return null;
        }

        try {
            return gson.fromJson(data, UserData.class);
        } catch (JsonSyntaxException e) {
            LoggingUtil.e("User data to merge could not be read");

            return null;
        }
    }

    /**
     * Example: local gold 50 and gems 10, remote gold 80 and no gems, gives gold 80 (the remote
     * object) and gems 10. A section present only in remote is taken whole; a section present only
     * in local is kept. On equal amounts or a shared unique id, the local entry stays. The remote
     * user id and provider are used only when local has no user id.
     */
    static UserData merge(UserData local, UserData remote) {
        if (local == null || remote == null) {
            return local != null ? local : remote;
        }

        if (local.getWallet() != null && remote.getWallet() != null) {
            for (PlayerCurrency currency : remote.getWallet().getCurrenciesMap().values()) {
                PlayerCurrency mine = local.getWallet().getCurrenciesMap().get(currency.getId());

                if (mine == null || mine.getCurrentBalance() < currency.getCurrentBalance()) {
                    local.getWallet().getCurrenciesMap().put(currency.getId(), currency);
                }
            }

            // The larger offset is kept so the merged section is not versioned below either copy.
            local.getWallet().setOffset(Math.max(local.getWallet().getOffset(), remote.getWallet().getOffset()));
        } else if (local.getWallet() == null) {
            local.setWallet(remote.getWallet());
        }

        if (local.getInventory() != null && remote.getInventory() != null) {
            for (PlayerItem item : remote.getInventory().getItemsMap().values()) {
                PlayerItem mine = local.getInventory().getItemsMap().get(item.getId());

                if (mine == null || mine.getAmount() < item.getAmount()) {
                    local.getInventory().getItemsMap().put(item.getId(), item);
                }
            }

            for (UniquePlayerItem uniqueItem : remote.getInventory().getUniqueItemsMap().values()) {
                if (!local.getInventory().getUniqueItemsMap().containsKey(uniqueItem.getUniqueId())) {
                    local.getInventory().getUniqueItemsMap().put(uniqueItem.getUniqueId(), uniqueItem);
                }
            }

            local.getInventory().setOffset(Math.max(local.getInventory().getOffset(), remote.getInventory().getOffset()));
        } else if (local.getInventory() == null) {
            local.setInventory(remote.getInventory());
        }

        if (local.getUserID() == null) {
            local.setUserID(remote.getUserID());
            local.setProvider(remote.getProvider());
        }

        return local;
    }

    public void processSyncError() {
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataSyncError();
    }

    /**
     * The server's message is only logged; the game gets the same sync-error callback as
     * processSyncError.
     */
    public void processDroppedResponse(String message) {
        LoggingUtil.w("The server dropped the player data update: " + message);
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataSyncError();
    }

    public void processLockError() {
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataLockError();
    }

    /**
     * Positive keeps only the local copy (a null remote makes merge return local), neutral keeps
     * only the server's copy, and negative just dismisses, leaving the conflict open.
     */
    public void showMergeConflictDialog(final String title, final String message, final String localDataButtonText, final String remoteDataButtonText,
                                        final String cancelButtonText) {
        showDialog(title, message, localDataButtonText, remoteDataButtonText, cancelButtonText, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (which == DialogAction.POSITIVE) {
                    mergeUserData(currentUserDataJSON(), null);
                } else if (which == DialogAction.NEUTRAL) {
                    mergeUserData(null, remoteData);
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Unlike the conflict dialog, positive merges both copies and neutral takes the server's copy
     * alone.
     */
    public void showMergeFailedDialog(final String title, final String message, final String retryButtonText, final String remoteDataButtonText,
                                      final String cancelButtonText) {
        showDialog(title, message, retryButtonText, remoteDataButtonText, cancelButtonText, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (which == DialogAction.POSITIVE) {
                    mergeUserData(currentUserDataJSON(), remoteData);
                } else if (which == DialogAction.NEUTRAL) {
                    mergeUserData(null, remoteData);
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Whichever button is pressed, the user data is asked for again and the dialog closes.
     */
    public void showSyncErrorDialog(final String title, final String message, final String buttonText) {
        showDialog(title, message, buttonText, null, null, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                requestUserData();
                dialog.dismiss();
            }
        });
    }

    private String currentUserDataJSON() {
        UserData current = getUserData();

        return current != null ? gson.toJson(current) : null;
    }

    private void showDialog(final String title, final String message, final String positiveText, final String neutralText, final String negativeText,
                            final MaterialDialog.SingleButtonCallback callback) {
        // The dialog is built on the main looper, so these methods can be called from any thread.
        // autoDismiss(false) leaves closing to the callbacks. The neutral and negative buttons
        // appear only when their text is non-null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MaterialStyledDialog.Builder builder = new MaterialStyledDialog.Builder(context)
                        .setTitle(title)
                        .setDescription(message)
                        .setHeaderDrawable(R.drawable.permission_header)
                        .autoDismiss(false)
                        .withDialogAnimation(true)
                        .setPositiveText(positiveText)
                        .onPositive(callback);

                if (neutralText != null) {
                    builder.setNeutralText(neutralText).onNeutral(callback);
                }

                if (negativeText != null) {
                    builder.setNegativeText(negativeText).onNegative(callback);
                }

                builder.show();
            }
        });
    }
}
