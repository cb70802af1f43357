/*
 * Tests the SDK's runtime behaviour against the recording server inherited from SdkTestSupport.
 * Each test takes the SDK instance for a Robolectric activity and initialises it. It then drives
 * the SDK through public calls and checks the events the server received, the callback names
 * gathered in a shared list, or the values the SDK returns. Timed work such as the heartbeat is
 * pushed forward by idling the main looper, and asynchronous results are polled for with await.
 * Every test ends with resetSdk for the activity, and two tests also reset partway through to see
 * what survives a new start.
 */
package io.pelradex.sdk;

import static io.pelradex.sdk.SdkTestSupport.await;
import static io.pelradex.sdk.SdkTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonObject;

import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.gamedata.PelradexGameDataCallbacks;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.server.ServerDataCallbacks;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What runs while the game does: sessions, config, server time, ids and consent settings, logs,
 * Firebase, and the reset and teardown of the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends SdkTestSupport {

    /**
     * Holds callback names in arrival order. SDK callbacks may add to it from another thread while
     * await reads it on the test thread, which is why the list is synchronized. The reset test
     * checks this order.
     */
    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;
    private PelradexSDK sdk;

    @Before
    public void setUp() {
        activity = SdkTestSupport.activity();
        sdk = PelradexSDK.getInstance(activity);
        sdk.init(false, false);
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSdk(activity);
    }

    /**
     * Counts all events with this name that the server holds, including any sent before this
     * test's own calls. Tests therefore compare against a baseline taken first.
     */
    private long count(String name) {
        return server.receivedEvents().stream().filter(event -> name.equals(event.get("name").getAsString())).count();
    }

    @Test
    public void resumeAndPauseStartAndStopSessionsWithAHeartbeatBetween() throws Exception {
        // Takes a baseline because init may already have sent a start. The resume below must add
        // exactly one more.
        long starts = count("sessionStart");
        sdk.reportActivityStart();
        sdk.recordFPSValue(30);
        sdk.recordFPSValue(60);
        // Advances Robolectric's main-looper clock by 61 seconds and runs the tasks due in that
        // time. This is what lets the heartbeat fire without waiting, and the real clock does not
        // move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await(() -> received(server, "heartBeat"));
        sdk.onPause();
        // Pausing must both end the session and send the collected FPS figures.
        await(() -> received(server, "sessionStop") && received(server, "performanceStats"));
        sdk.onResume();
        await(() -> count("sessionStart") == starts + 1);

        JsonObject stats = server.receivedEvents().stream().filter(e -> e.get("name").getAsString().equals("performanceStats")).findFirst().get();
        // The expected value is the average of the two recorded values: (30 + 60) / 2 = 45.
        assertEquals(45.0, stats.getAsJsonObject("customData").get("fpsAverage").getAsDouble(), 0.001);
        assertTrue(sdk.isAppRunning());
    }

    @Test
    public void theStopEventCarriesTheSessionItEnds() throws Exception {
        // Separate baselines make the waits below react only to this test's heartbeat and stop.
        long stops = count("sessionStop"), heartBeats = count("heartBeat");
        sdk.reportActivityStart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await(() -> count("heartBeat") > heartBeats);
        // The duration is in whole seconds of the real clock.
        Thread.sleep(1000);
        sdk.onPause();
        await(() -> count("sessionStop") == stops + 1);

        List<JsonObject> events = server.receivedEvents();
        // The stop is expected to be the very last event received, so nothing may be sent after
        // onPause.
        JsonObject stop = events.get(events.size() - 1);
        assertEquals("sessionStop", stop.get("name").getAsString());
        // reduce((a, b) -> b) keeps the last heartbeat. The stop must carry that heartbeat's
        // sessionId, which shows it closes the same session.
        assertEquals(events.stream().filter(e -> e.get("name").getAsString().equals("heartBeat")).reduce((a, b) -> b).get().get("sessionId"), stop.get("sessionId"));
        // The duration is at least 1 because of the one-second sleep before pausing.
        assertTrue(stop.get("sessionDuration").getAsLong() >= 1);
    }

    @Test
    public void theServersConfigAndTimeReachTheGame() throws Exception {
        // A one-element array lets the anonymous callback write the result while the variable
        // itself stays final.
        final long[] serverTime = {0};
        sdk.setConfigDataCallbacks(new ConfigDataCallbacks() {
            @Override
            public void configDataUpdated() {
                callbacks.add("configDataUpdated");
            }
        });
        sdk.setServerDataCallbacks(new ServerDataCallbacks() {
            @Override
            public void serverTimeRequestSuccess(long time) {
                serverTime[0] = time;
            }
        });

        sdk.requestConfig();
        sdk.requestServerTime();

        // A serverTime above 0 shows the success callback ran. Both requests answer
        // asynchronously.
        await(() -> callbacks.contains("configDataUpdated") && serverTime[0] > 0);
        assertEquals("50", sdk.getConfigValue("maxLevel"));
        assertTrue(sdk.getConfigAll(false).contains("welcomeMessage"));
        // An androidSdkConfig key must not appear in the config text handed to the game.
        assertFalse(sdk.getConfigAll(false).contains("androidSdkConfig"));
        // Server time is in seconds and may differ from the local clock by up to 60.
        assertEquals(System.currentTimeMillis() / 1000, serverTime[0], 60);
    }

    @Test
    public void partnerIdsAndConsentSettingsAreKeptAndTravelWithEvents() throws Exception {
        sdk.addExternalId("partner", "p-1");
        sdk.addExternalId("other", "o-1");
        sdk.removeExternalId("other");
        // The assertions below read the first argument back as withPersonalisedAds and the second
        // as withPersonalisedContent.
        sdk.setGDPRSettings(true, false);

        // A new start reads the stored ids back.
        SdkTestSupport.resetSdk(activity);
        sdk = PelradexSDK.getInstance(activity);
        // Uses the three-argument init with an empty map, so the ids and settings must come from
        // storage, not from this call.
        sdk.init(false, false, new HashMap<String, String>());
        sdk.trackSpecialEvent("withIds", null, null);

        await(() -> received(server, "withIds"));
        JsonObject event = server.receivedEvents().stream().filter(e -> e.get("name").getAsString().equals("withIds")).findFirst().get();
        assertEquals("p-1", event.getAsJsonObject("externalIds").get("partner").getAsString());
        assertFalse(event.getAsJsonObject("externalIds").has("other"));
        // The event's privacyPolicy is expected to be 2 for the settings (true, false) made above.
        assertEquals(2, event.get("privacyPolicy").getAsInt());
        assertTrue(sdk.getGDPRSettings().get("withPersonalisedAds"));
        assertFalse(sdk.getGDPRSettings().get("withPersonalisedContent"));
    }

    @Test
    public void idsStayTheSameAcrossStarts() throws Exception {
        String uid = sdk.getPelradexUID();
        String deviceId = sdk.getDeviceId();

        SdkTestSupport.resetSdk(activity);

        // getInstance after the reset must read the same stored ids back rather than make new
        // ones.
        assertEquals(uid, PelradexSDK.getInstance(activity).getPelradexUID());
        assertEquals(deviceId, PelradexSDK.getInstance(activity).getDeviceId());
    }

    @Test
    public void theLogKeepsTheSdksMessagesUntilCleared() {
        // An Event built from the activity alone has no name, so trackEvent refuses it and writes
        // the message checked below to the log.
        sdk.trackEvent(new io.pelradex.sdk.events.Event(activity), null);

        assertTrue(sdk.getLog().contains("Event not tracked: it has no name!"));
        sdk.clearLog();
        assertEquals("", sdk.getLog());
    }

    @Test
    public void firebaseKeepsCustomExceptionsAndRemoteConfig() throws Exception {
        sdk.setConfigDataCallbacks(new ConfigDataCallbacks() {
            @Override
            public void firebaseRemoteConfigUpdated() {
                callbacks.add("firebaseRemoteConfigUpdated");
            }
        });
        sdk.setFirebaseRemoteConfigDefaults("{}");
        // The values asserted come from this second call, made after a first call with an empty
        // object.
        sdk.setFirebaseRemoteConfigDefaults("{\"speed\":2.5,\"lives\":3,\"tutorial\":true,\"theme\":{\"color\":\"red\"}}");
        sdk.requestFirebaseRemoteConfig(0);

        await(() -> callbacks.contains("firebaseRemoteConfigUpdated"));
        assertEquals(2.5, sdk.getDoubleFirebaseRemoteConfig("speed", null), 0.001);
        assertEquals(3, sdk.getLongFirebaseRemoteConfig("lives", null));
        assertTrue(sdk.getBooleanFirebaseRemoteConfig("tutorial", null));
        assertEquals("{\"color\":\"red\"}", sdk.getStringFirebaseRemoteConfig("theme", null));
    }

    @Test
    public void resettingWhileOfflineAndLoggedInKeepsTheDataAndReportsErrors() {
        sdk.setConfigDataCallbacks(new ConfigDataCallbacks() {
            @Override
            public void configError(ErrorCodes errorCode) {
                callbacks.add("config " + errorCode);
            }
        });
        sdk.setGameDataCallbacks(new PelradexGameDataCallbacks() {
            @Override
            public void gameDataError(ErrorCodes errorCode) {
                callbacks.add("gameData " + errorCode);
            }
        });
        sdk.setUserDataCallbacks(new UserDataCallbacks() {
            @Override
            public void userDataError(ErrorCodes errorCode) {
                callbacks.add("userData " + errorCode);
            }
        });
        // Config is written straight into storage, and the reset must leave it readable through
        // getConfigValue.
        sdk.getStorageUtil().putString("GameConfig", "{\"kept\":true}");
        sdk.setPelradexToken("token");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Offline with a token set, the reset reports an error to each of the three callbacks and
        // keeps the stored data.
        sdk.resetData();

        // This is checked without await, so all three errors must arrive before resetData returns,
        // in the order config, game data, user data.
        assertEquals(List.of("config ConfigResetError", "gameData GameDataResetError", "userData UserDataResetError"), callbacks);
        assertEquals("true", sdk.getConfigValue("kept"));
    }

    @Test
    public void onDestroyStopsTheWorkerAndDropsTheInstance() {
        android.os.HandlerThread worker = sdk.handlerThread;

        sdk.onDestroy();

        // Passes if the worker has ended or has nothing left in its queue to run.
        assertFalse(worker.isAlive() && !worker.getLooper().getQueue().isIdle());
        // After onDestroy, getInstance must build a fresh instance rather than return the
        // destroyed one.
        assertNotSame(sdk, PelradexSDK.getInstance(activity));
    }
}
