/*
 * Tests the Unity bridge activity the way the engine would use it. Robolectric builds and sets up
 * the activity, and the test calls the bridge's methods with JSON strings as scripts would.
 * Replies are detected as log lines under the Unity tag through messaged, and events sent to the
 * server are checked through the inherited recording server. Each test ends with resetSdk for the
 * activity, and the environment test relies on the chosen environment surviving that reset in
 * storage.
 */
package io.pelradex.sdk;

import static io.pelradex.sdk.SdkTestSupport.await;
import static io.pelradex.sdk.SdkTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;

import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * A Unity game: the engine launches the bridge activity and its scripts call the bridge; results
 * reach the scripts as messages to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest extends SdkTestSupport {

    /**
     * Controller for the bridge activity, which drives the lifecycle steps the tests replay.
     */
    private ActivityController<PelradexUnityActivityWithAN> game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(PelradexUnityActivityWithAN.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSdk(game.get());
    }

    /**
     * Whether the game's scripts received a message of this name.
     */
    private static boolean messaged(String name) {
        // Matches only when the name is the first field of the JSON sent to OnResponseReceived.
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.startsWith("PelradexSDK.OnResponseReceived: {\"name\":\"" + name + "\""));
    }

    @Test
    public void theScriptsStartTheSdkAndTheirCallsReachIt() throws Exception {
        PelradexUnityActivityWithAN bridge = game.get();

        bridge.init(false, false);
        // Init must report completion and deliver game data before the calls below.
        await(() -> messaged("InitializationCompleted") && messaged("GameDataAvailable"));

        bridge.trackEvent("bossDefeated", "{\"boss\":\"dragon\"}");
        // One transaction adds 5 currency to the wallet, and the other adds one item to the
        // inventory.
        bridge.processUserDataTransactions("[{\"source\":\"Wallet\",\"operation\":\"Add\",\"type\":\"Currency\",\"entityId\":1,\"amount\":5},"
                + "{\"source\":\"Inventory\",\"operation\":\"Add\",\"type\":\"Item\",\"entityId\":1,\"amount\":1}]", "player", "shop", "u-1", "t-1");
        bridge.updateContainerAndMissionProgress("[]", "[{\"missionId\":\"firstSteps\",\"status\":\"COMPLETED\",\"progress\":1}]", "play", "Chapter", "firstSteps", "1");

        await(() -> received(server, "bossDefeated") && messaged("PlayerDataUpdated") && received(server, "updateMissionData"));
        JsonObject event = server.receivedEvents().stream().filter(e -> e.get("name").getAsString().equals("bossDefeated")).findFirst().get();
        assertEquals("dragon", event.getAsJsonObject("customData").get("boss").getAsString());
        // A balance of 105 means the wallet held 100 before the added 5.
        assertTrue(new JSONObject(bridge.getWallet()).toString().contains("\"currentBalance\":105"));
        // The single entry comes from the one mission sent above.
        assertEquals(1, PelradexSDK.getInstance(bridge).getUserAllMissionProgress().size());

        // A VIEW intent with a link must reach the scripts as DeepLinkReceived.
        bridge.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://friend?id=7")));
        await(() -> messaged("DeepLinkReceived"));
    }

    @Test
    public void theSdkKeepsItsSetupWhileTheGameIsInTheBackground() throws Exception {
        PelradexUnityActivityWithAN bridge = game.get();
        bridge.setStagingEnvironment();
        bridge.init(false, false);
        await(() -> messaged("InitializationCompleted"));

        // Takes the activity through a full trip to the background and back.
        game.pause().stop().restart().start().resume();

        assertEquals(PelradexEnvironment.STAGING, PelradexSDK.getInstance(bridge).getEnvironment());
        bridge.trackEvent("levelStart", "{}");
        await(() -> received(server, "levelStart"));
    }

    @Test
    public void theChosenEnvironmentIsKeptForTheNextLaunch() throws Exception {
        game.get().setStagingEnvironment();
        // The environment must outlive the reset, since the activity built next reads it back.
        SdkTestSupport.resetSdk(game.get());

        game = Robolectric.buildActivity(PelradexUnityActivityWithAN.class).setup();
        assertEquals(PelradexEnvironment.STAGING, PelradexSDK.getInstance(game.get()).getEnvironment());
        game.get().requestServerTime();
        await(() -> messaged("ServerTimeRequestSuccess"));

        game.get().setProductionEnvironment();
        // The choice is stored under unitySdkEnvironment as lowercase text.
        assertEquals("production", PelradexSDK.getInstance(game.get()).getStorageUtil().getString("unitySdkEnvironment", null));
    }
}
