/*
 * Exercises the SDK's player data against the server inherited from SdkTestSupport: wallet and
 * inventory changes, bundles, gachas, transactions, game states, missions, merges and sync errors.
 * setUp registers user-data and game-data recorders and stores consent. It then requests game data
 * and the mission configuration, waiting until game data is available and one container is
 * configured. The tests read balances and amounts by parsing the wallet and inventory JSON the SDK
 * returns. They count sent updates among the server's received events, measured against a count
 * taken before acting.
 */
package io.pelradex.sdk;

import static io.pelradex.sdk.SdkTestSupport.await;
import static io.pelradex.sdk.SdkTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.gson.JsonObject;

import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.gamedata.PelradexGameDataCallbacks;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.utils.error.ErrorCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The player's data: identity, wallet, inventory, bundles, gachas, game states and mission
 * progress, against the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDataTest extends SdkTestSupport {

    /**
     * Each callback is recorded as a string, with error codes appended after "error " and game
     * states after "other ".
     */
    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Only local changes land here, because updates with reason serverUpdate are skipped, so index
     * 0 is the test's first own change.
     */
    private final List<UpdatedUserData> updates = Collections.synchronizedList(new ArrayList<UpdatedUserData>());
    private Activity activity;
    private PelradexSDK sdk;

    @Before
    public void setUp() throws Exception {
        activity = SdkTestSupport.activity();
        sdk = PelradexSDK.getInstance(activity);
        sdk.setUserDataCallbacks(new UserDataCallbacks() {
            @Override public void userDataError(ErrorCodes errorCode) { callbacks.add("error " + errorCode); }

            @Override public void playerDataUpdated(String reason, UpdatedUserData updatedData, String wallet, String inventory) {
                if (!"serverUpdate".equals(reason)) {
                    updates.add(updatedData);
                }
            }

            @Override public void userDataAvailable() { callbacks.add("userDataAvailable"); }

            @Override public void userDataMergeSuccessful() { callbacks.add("merged"); }

            @Override public void userDataSyncError() { callbacks.add("syncError"); }

            @Override public void gameStateUpdated() { callbacks.add("gameStateUpdated"); }

            @Override public void otherUsersGameStateLoaded(String gameStates) { callbacks.add("other " + gameStates); }
        });
        sdk.setGameDataCallbacks(new PelradexGameDataCallbacks() {
            @Override public void gameDataAvailable() { callbacks.add("gameDataAvailable"); }
        });
        sdk.getStorageUtil().putBoolean("privacyPolicyStatus2", true);
        sdk.requestGameData();
        sdk.requestMissionConfiguration();
        await(() -> callbacks.contains("gameDataAvailable") && sdk.getContainersConfiguration().size() == 1);
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSdk(activity);
    }

    /**
     * Returns 0 for a currency not in the wallet, so a missing currency reads the same as an empty
     * one.
     */
    private int balance(int currencyId) throws Exception {
        org.json.JSONArray currencies = new JSONObject(sdk.getWallet()).getJSONArray("currencies");

        for (int i = 0; i < currencies.length(); i++) {
            if (currencies.getJSONObject(i).getInt("id") == currencyId) {
                return currencies.getJSONObject(i).getInt("currentBalance");
            }
        }

        return 0;
    }

    /**
     * Returns 0 for an item not in the inventory, which the reset and gacha checks rely on.
     */
    private int amount(int itemId) throws Exception {
        org.json.JSONArray items = new JSONObject(sdk.getInventory()).getJSONArray("items");

        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == itemId) {
                return items.getJSONObject(i).getInt("amount");
            }
        }

        return 0;
    }

    /**
     * Sets only the id and status; tests that need progress set it themselves.
     */
    private static MissionProgress mission(String missionId, String status) {
        MissionProgress mission = new MissionProgress();
        mission.missionId = missionId;
        mission.status = status;

        return mission;
    }

    private static ContainerProgress container(String containerId, String status) {
        ContainerProgress container = new ContainerProgress();
        container.containerId = containerId;
        container.status = status;

        return container;
    }

    /**
     * Counts by event name over everything the server has received, so tests take a count first
     * and compare against it.
     */
    private long count(String name) {
        return server.receivedEvents().stream().filter(e -> e.get("name").getAsString().equals(name)).count();
    }

    @Test
    public void theWalletAddsSpendsWithinItsLimitAndRefusesOverspending() throws Exception {
        // Currency 1 starts at 100 here: adding 20 gives 120, and the first local update reports a
        // delta of 20.
        long sent = count("updateUserData");
        sdk.addCurrencyToWallet(1, 20, "reward", null, "test", null, false);
        assertEquals(120, balance(1));
        assertEquals(20, updates.get(0).currencies.get(0).getDelta());

        // Subtracting 500 from 120 fails with NotEnoughCurrency and adding 0 fails with
        // CurrencyOperation; both return null. subList starts at 1 because entry 0 is
        // gameDataAvailable from setUp.
        assertNull(sdk.subtractCurrencyFromWallet(1, 500, "buy", null, "test", null, false));
        assertNull(sdk.addCurrencyToWallet(1, 0, "reward", null, "test", null, false));
        assertEquals(List.of("error NotEnoughCurrency", "error CurrencyOperation"), callbacks.subList(1, 3));

        // With a limit of 30 set, adding 50 to currency 2 stops at 30.
        sdk.setCurrencyLimit(2, 30);
        sdk.addCurrencyToWallet(2, 50, "reward", null, "test", null, false);
        assertEquals(30, balance(2));

        // Subtracting the whole balance of 120 is allowed and leaves exactly 0.
        sdk.subtractCurrencyFromWallet(1, 120, "buy", null, "test", null, false);
        assertEquals(0, balance(1));
        // Three changes succeeded (+20, the capped +50 and −120), so three updateUserData events
        // are expected; the two refused ones send none.
        await(() -> count("updateUserData") == sent + 3);
    }

    @Test
    public void aLateReplyToAnOwnUpdateKeepsTheChangesMadeSince() throws Exception {
        long sent = count("updateUserData");
        sdk.addCurrencyToWallet(1, 10, "reward", null, "test", null, false);
        sdk.addCurrencyToWallet(2, 5, "reward", null, "test", null, false);

        // Only the reply to the first update is handled before the next change.
        for (int i = 0; i < 1000 && count("updateUserData") < sent + 2; i++) {
            Thread.sleep(20);
        }

        // Main-looper tasks run one at a time and stop as soon as the wallet offset leaves 0, so
        // replies still queued behind it stay unhandled.
        while (sdk.getUserData().getWallet().getOffset() == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        sdk.addCurrencyToWallet(1, 1, "reward", null, "test", null, false);
        // The late reply must not roll currency 2 back from 5 to the value it had before the
        // second update.
        assertEquals(5, balance(2));
        await(() -> count("updateUserData") == sent + 3);
        JsonObject last = server.receivedEvents().stream().filter(e -> e.get("name").getAsString().equals("updateUserData")).reduce((a, b) -> b).get();
        // The last update sent still holds currency 2 at 5, so the change made after the first
        // update survived the reply.
        assertTrue(last.getAsJsonObject("customData").getAsJsonObject("wallet").toString().contains("{\"id\":2,\"currentBalance\":5,"));
    }

    @Test
    public void aResetWalletShowsWhatTheNextChangeStartsFrom() throws Exception {
        sdk.addCurrencyToWallet(1, 20, "reward", null, "test", null, false);

        sdk.resetWallet();
        // The balance is read right after the reset, so the check below holds whatever value
        // resetWallet restores.
        int shown = balance(1);
        sdk.addCurrencyToWallet(1, 5, "reward", null, "test", null, false);

        assertEquals(shown + 5, balance(1));
    }

    @Test
    public void theInventoryKeepsItemsAndUniqueItemsApart() throws Exception {
        sdk.addItemToInventory(2, 5, "reward", null, "test", null, false);
        assertEquals(3, amount(2));
        sdk.subtractItemFromInventory(2, 1, "use", null, "test", null, false);
        assertEquals(2, amount(2));
        // Index 1 is the subtraction, the second local update after the add at index 0, with a
        // delta of −1.
        assertEquals(-1, updates.get(1).items.get(0).getDelta());
        // Removing 5 when 2 are held, and adding the unknown item 99, both return null.
        assertNull(sdk.subtractItemFromInventory(2, 5, "use", null, "test", null, false));
        assertNull(sdk.addItemToInventory(99, 1, "reward", null, "test", null, false));

        UniquePlayerItem armour = sdk.createUniqueItem(4, "armour-1");
        sdk.addUniqueItemToInventory(armour, "reward", null, "test", null, false);
        // A second unique item with the same unique id armour-1 is refused with null.
        assertNull(sdk.addUniqueItemToInventory(sdk.createUniqueItem(4, "armour-1"), "reward", null, "test", null, false));
        // The property is changed on the held object, and updateUniqueItemFromInventory then
        // writes level 2 into the inventory JSON.
        armour.getUniqueProperties().addProperty("level", 2);
        sdk.updateUniqueItemFromInventory(armour, "upgrade", null, "test", null, false);
        assertEquals(2, new JSONObject(sdk.getInventory()).getJSONArray("uniqueItems").getJSONObject(0).getJSONObject("uniqueProperties").getInt("level"));
        sdk.removeUniqueItemFromInventory(armour, "sell", null, "test", null, false);
        // Removing a unique item that is already gone returns null.
        assertNull(sdk.removeUniqueItemFromInventory(armour, "sell", null, "test", null, false));
        assertEquals(0, new JSONObject(sdk.getInventory()).getJSONArray("uniqueItems").length());

        sdk.resetInventory();
        // After resetInventory, item 2 is no longer present and reads as 0.
        assertEquals(0, amount(2));
    }

    @Test
    public void bundlesAndGachasGrantTheirContent() throws Exception {
        sdk.addCurrencyToWallet(2, 10, "reward", null, "test", null, false);
        PerkItem perk = new PerkItem();
        perk.id = 2;
        perk.type = "ITEM";
        perk.amount = 1;

        // Bundle 1 uses the 10 of currency 2 just added and raises currency 1 from 100 to 300 with
        // one of item 1; the perk list adds one of item 2.
        sdk.buyBundle(1, "shop", null, "test", null, new ArrayList<>(List.of(perk)));

        assertEquals(0, balance(2));
        assertEquals(300, balance(1));
        assertEquals(1, amount(1));
        assertEquals(1, amount(2));
        sdk.buyBundle(1, "shop", null, "test", null, null);
        // With currency 2 now at 0, the second purchase ends in a NotEnoughCurrency error.
        assertEquals("error NotEnoughCurrency", callbacks.get(callbacks.size() - 1));

        sdk.openBundle(1, 2, "open", null, "test", null);
        // Opening two of bundle 1 adds its 200 of currency 1 twice: 300 + 2 × 200 = 700.
        assertEquals(700, balance(1));

        sdk.addItemToInventory(3, 1, "reward", null, "test", null, false);
        int coins = balance(1);
        int items = amount(1);
        // Opening gacha 3 uses up the one item 3 just added. gachaPosition tells which reward was
        // drawn: at 0 it is 50 of currency 1, otherwise one of item 1.
        UpdatedUserData opened = sdk.openGacha(3, "open", null, "test", null, false);
        assertEquals(0, amount(3));
        assertEquals(3, opened.gachaId);
        assertTrue(opened.gachaPosition == 0 ? balance(1) == coins + 50 : amount(1) == items + 1);
        // With no item 3 left, a second open returns null.
        assertNull(sdk.openGacha(3, "open", null, "test", null, false));
    }

    @Test
    public void aTransactionAppliesEveryStepAndReportsOnce() throws Exception {
        sdk.requestUserData();
        await(() -> callbacks.contains("userDataAvailable"));
        UniquePlayerItem armour = sdk.createUniqueItem(4, "armour-2");
        int updatesBefore = updates.size();

        // The steps net +20 on currency 1, taking 100 to 120, and the whole transaction produces
        // one playerDataUpdated carrying delta 20 and the id t-1.
        sdk.beginUserDataTransaction().addCurrency(1, 50).subtractCurrency(1, 30).addItem(1, 2).addUniqueItem(armour)
                .submit(activity, "quest", sdk.getDeviceId(), "session", "t-1");

        assertEquals(120, balance(1));
        assertEquals(2, amount(1));
        assertEquals(updatesBefore + 1, updates.size());
        UpdatedUserData result = updates.get(updates.size() - 1);
        assertEquals(20, result.currencies.get(0).getDelta());
        assertEquals("t-1", result.transactionId);

        // A transaction whose step overspends is refused as a whole with TransactionOperation.
        sdk.beginUserDataTransaction().subtractCurrency(1, 1000).submit(activity, "quest", null, null, "t-2");
        assertEquals("error TransactionOperation", callbacks.get(callbacks.size() - 1));
    }

    @Test
    public void userDataComesFromTheServerAndItsChangesAreMerged() throws Exception {
        sdk.setUserId("facebook", "player-1");
        sdk.addCurrencyToWallet(1, 5, "reward", null, "test", null, false);
        // Waiting for the update makes sure the +5 has reached the server before the local data is
        // cleared.
        await(() -> count("updateUserData") >= 1);

        // resetData clears the local user data at once, and the reload from the server then
        // restores the provider, the user id and 105 of currency 1.
        sdk.resetData();
        assertNull(sdk.getUserData());
        await(() -> callbacks.contains("userDataAvailable"));

        assertEquals("player-1", sdk.getUserId());
        assertEquals("facebook", sdk.getUserProvider());
        assertEquals(105, balance(1));
        assertTrue(sdk.getUserDataJSON().contains("player-1"));

        sdk.updatePlayerData();
        await(() -> received(server, "requestPlayerData"));
        sdk.resetPlayerData();
        // resetPlayerData puts currency 1 back at 100, the balance before the +5.
        assertEquals(100, balance(1));
    }

    @Test
    public void anUpdatedRecordKeepsItsWalletAndInventoryOnTheServer() throws Exception {
        // The record is built by hand with 42 of currency 1 and 2 of item 1; after updateUserData
        // and a fresh request, the server's reply holds those values.
        UserData record = new UserData();
        record.setUserID("player-3");
        record.setProvider("google");
        record.setWallet(new Wallet());
        record.setInventory(new Inventory());
        PlayerCurrency coins = new PlayerCurrency();
        coins.setId(1);
        coins.setCurrentBalance(42);
        record.getWallet().getCurrenciesMap().put(1, coins);
        PlayerItem swords = new PlayerItem();
        swords.setId(1);
        swords.setAmount(2);
        record.getInventory().getItemsMap().put(1, swords);

        sdk.updateUserData(record);
        sdk.requestUserData();

        await(() -> callbacks.contains("userDataAvailable"));
        assertEquals(42, balance(1));
        assertEquals(2, amount(1));
    }

    @Test
    public void gameStatesAreSavedAndOtherPlayersPublicOnesRead() throws Exception {
        final List<String> saved = new ArrayList<>();
        sdk.setUserId("google", "player-2");
        sdk.setPublicGameState("{\"level\":7}", new EventActionListener() {
            @Override public void onSuccess() { saved.add("public"); }

            @Override public void onFailure() { saved.add("failed"); }
        });
        // The private state is saved without a listener; the public one reports success through
        // its listener.
        sdk.setPrivateGameState("{\"secret\":1}", null);

        await(() -> saved.contains("public") && callbacks.contains("gameStateUpdated"));
        assertEquals("{\"level\":7}", sdk.getPublicGameState());
        assertEquals("{\"secret\":1}", sdk.getPrivateGameState());

        // Asking for player-2's own states returns the public one under "public" and repeats the
        // given event name.
        sdk.requestOtherUsersGameState("player-2", "friendLoaded");
        await(() -> callbacks.stream().anyMatch(c -> c.startsWith("other ")));
        // substring(6) strips the "other " prefix the recorder adds, leaving the JSON the callback
        // received.
        JSONObject other = new JSONObject(callbacks.stream().filter(c -> c.startsWith("other ")).findFirst().get().substring(6));
        assertEquals("{\"level\":7}", other.getString("public"));
        assertEquals("friendLoaded", other.getString("eventName"));
    }

    @Test
    public void missionProgressIsKeptAndClaimsGrantTheRewards() throws Exception {
        MissionProgress firstSteps = mission("firstSteps", "COMPLETED");
        firstSteps.progress = 1;
        ContainerProgress chapter = container("chapter1", "IN_PROGRESS");

        sdk.updateContainerAndMissionProgress(new ArrayList<>(List.of(chapter)), new ArrayList<>(List.of(firstSteps)), "t", "cause", "tag", "comment");
        assertEquals(1, sdk.getUserAllMissionProgress().size());
        // Claiming the completed mission and the container together raises currency 1 from 100 to
        // 210, and both become CLAIMED.
        sdk.claimMissionsReward(new ArrayList<>(List.of(firstSteps)), "claim", null, "test", null);
        sdk.claimContainersReward(new ArrayList<>(List.of(chapter)), "claim", null, "test", null);

        assertEquals(210, balance(1));
        assertEquals("CLAIMED", sdk.getUserAllMissionProgress().get(0).status);
        assertEquals("CLAIMED", sdk.getUserAllContainerProgress().get(0).status);
        await(() -> received(server, "updateMissionData"));

        sdk.resetMissionData();
        // resetMissionData leaves no mission progress locally.
        assertTrue(sdk.getUserAllMissionProgress().isEmpty());
    }

    @Test
    public void aClaimedMissionOrContainerIsNotPaidAgain() throws Exception {
        MissionProgress firstSteps = mission("firstSteps", "COMPLETED");
        ContainerProgress chapter = container("chapter1", "COMPLETED");
        sdk.updateContainerAndMissionProgress(new ArrayList<>(List.of(chapter)), new ArrayList<>(List.of(firstSteps)), "t", "cause", "tag", "comment");
        sdk.claimMissionsReward(new ArrayList<>(List.of(firstSteps)), "claim", null, "test", null);
        sdk.claimContainersReward(new ArrayList<>(List.of(chapter)), "claim", null, "test", null);
        // The balance is taken after the first claims, so the repeated claims below must leave it
        // unchanged.
        int coins = balance(1);

        sdk.claimMissionsReward(new ArrayList<>(List.of(firstSteps)), "claim", null, "test", null);
        sdk.claimContainersReward(new ArrayList<>(List.of(chapter)), "claim", null, "test", null);

        assertEquals(coins, balance(1));
    }

    @Test
    public void reportedMissionProgressComesBackWholeOnReload() throws Exception {
        MissionProgress firstSteps = mission("firstSteps", "COMPLETED");
        MissionProgress firstFight = mission("firstFight", "IN_PROGRESS");
        ContainerProgress chapter = container("chapter1", "IN_PROGRESS");
        sdk.updateContainerAndMissionProgress(new ArrayList<>(List.of(chapter)), new ArrayList<>(List.of(firstSteps, firstFight)), "t", "cause", "tag", "comment");
        // Only firstSteps is claimed, yet the reload must still return both missions and the
        // container.
        sdk.claimMissionsReward(new ArrayList<>(List.of(firstSteps)), "claim", null, "test", null);

        sdk.requestUserData();

        await(() -> callbacks.contains("userDataAvailable"));
        assertEquals(2, sdk.getUserAllMissionProgress().size());
        assertEquals(1, sdk.getUserAllContainerProgress().size());
    }

    @Test
    public void gameDataComesFromTheServer() throws Exception {
        JSONObject gameData = new JSONObject(sdk.getPelradexGameData());

        assertEquals("Coins", gameData.getJSONArray("currencies").getJSONObject(0).getString("name"));
        // The game data holds 4 items and one package.
        assertEquals(4, gameData.getJSONArray("items").length());
        assertEquals(1, new org.json.JSONArray(sdk.getAllPackages()).length());
    }

    @Test
    public void anUpdateFromAnotherDeviceWithOldDataIsASyncError() throws Exception {
        sdk.addCurrencyToWallet(1, 1, "reward", null, "test", null, false);
        // An offset of 1 shows the server has acknowledged the first update.
        await(() -> sdk.getUserData().getWallet().getOffset() == 1);

        // The same player on another device, which has not seen that change.
        sdk.getStorageUtil().putString("pelradexDeviceId", "other-device");
        // Offset 0 is behind the server's 1, so the update sent under the other device id is
        // answered with a sync error.
        sdk.getUserData().getWallet().setOffset(0);
        sdk.addCurrencyToWallet(1, 1, "reward", null, "test", null, false);

        await(() -> callbacks.contains("syncError"));
    }

    @Test
    public void aConflictIsMergedByTheLargerAmountsAndTheDialogsAct() throws Exception {
        sdk.addCurrencyToWallet(1, 50, "reward", null, "test", null, false);
        // The snapshot holds 150 of currency 1 and none of item 1; afterwards the live data has 50
        // and one of item 1.
        String local = sdk.getUserDataJSON();
        sdk.subtractCurrencyFromWallet(1, 100, "buy", null, "test", null, false);
        sdk.addItemToInventory(1, 1, "reward", null, "test", null, false);

        sdk.mergeUserData(local, sdk.getUserDataJSON());

        // The merge keeps the larger amount from each side: 150 over 50 for the currency and 1
        // over 0 for the item.
        assertEquals(150, balance(1));
        assertEquals(1, amount(1));
        assertTrue(callbacks.contains("merged"));
        await(() -> received(server, "mergeUserData"));

        long requests = count("requestUserData");
        sdk.showSyncErrorDialog("Sync", "Your data changed elsewhere", "Reload");
        // Idling the main looper lets the dialog be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Pressing Reload closes the dialog and sends a new requestUserData.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(!dialog.isShowing());
        await(() -> count("requestUserData") > requests);
    }
}
