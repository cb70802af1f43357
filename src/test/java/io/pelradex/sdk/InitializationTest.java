/*
 * Runs a native game's full init against the server inherited from SdkTestSupport. Every
 * initialization and config callback is recorded as a string in a synchronized list, and the tests
 * wait on that list. The reinstall test resets the SDK in the middle and removes the stored uid,
 * so a second init runs as a new install on the same device. After each test the SDK is reset for
 * the activity.
 */
package io.pelradex.sdk;

import static io.pelradex.sdk.SdkTestSupport.await;
import static io.pelradex.sdk.SdkTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.config.OnConfigDataListener;
import io.pelradex.sdk.initialization.InitializationDataCallbacks;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.initialization.OnIntializationData;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A native game's init, against the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InitializationTest extends SdkTestSupport {

    /**
     * Synchronized because callbacks can arrive on other threads while the test polls the list
     * with await.
     */
    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;

    @Before
    public void setUp() {
        activity = SdkTestSupport.activity();
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSdk(activity);
    }

    /**
     * Returns a fresh builder for each init. UserIdChangeRequest records its id, so a test can
     * wait for one particular uid, while GameVersionStatus drops its argument.
     */
    private InitializationOptions.Builder options() {
        return new InitializationOptions.Builder()
                .setInitializationCallbacks(new InitializationDataCallbacks(new OnIntializationData() {
                    @Override public void InitializationCompleted() { callbacks.add("InitializationCompleted"); }

                    @Override public void UserIdChangeRequest(String userId) { callbacks.add("UserIdChangeRequest " + userId); }

                    @Override public void UserIdChangeCompleted() { callbacks.add("UserIdChangeCompleted"); }

                    @Override public void GameVersionStatus(String gameVersion) { callbacks.add("GameVersionStatus"); }
                }))
                .setConfigDataCallbacks(new ConfigDataCallbacks(new OnConfigDataListener() {
                    @Override public void ConfigDataUpdated() { callbacks.add("ConfigDataUpdated"); }

                    @Override public void ConfigError(ErrorCodes errorCode) { callbacks.add("ConfigError"); }

                    @Override public void FirebaseRemoteConfigUpdated() { callbacks.add("FirebaseRemoteConfigUpdated"); }
                }));
    }

    @Test
    public void initStartsTheSdkAndRequestsEveryFeature() throws Exception {
        PelradexSDK.getInstance(activity).init(activity, options().build());

        await(() -> callbacks.contains("InitializationCompleted"));
        // Each name is a request init must send, and passing the name as the assertion message
        // shows which one never arrived.
        for (String request : new String[]{"initialize", "sessionStart", "advertisementInit", "requestGameConfig", "requestGameData",
                "requestMissionConfig", "requestPromotions", "requestUserData", "requestAssetBundles"}) {
            assertTrue(request, received(server, request));
        }
        assertTrue(callbacks.contains("ConfigDataUpdated"));
        assertTrue(callbacks.contains("GameVersionStatus"));
        assertTrue(FeaturesUtil.isFeatureEnabled("ads"));
        // The config value and the ads feature are read only after InitializationCompleted, so
        // they must already be set by then.
        assertEquals("Welcome back!", PelradexSDK.getInstance(activity).getConfigValue("welcomeMessage"));
    }

    @Test
    public void aReinstalledDeviceIsAskedBackToItsUidAndTheGameConfirms() throws Exception {
        PelradexSDK sdk = PelradexSDK.getInstance(activity);
        sdk.init(activity, options().build());
        await(() -> callbacks.contains("InitializationCompleted"));
        String firstUid = sdk.getPelradexUID();
        String deviceId = sdk.getDeviceId();

        // A new install keeps the device but makes a new uid.
        SdkTestSupport.resetSdk(activity);
        sdk = PelradexSDK.getInstance(activity);
        // Removing the stored uid after the reset makes the next init look like a new install,
        // while the stored device id stays.
        sdk.getStorageUtil().remove("pelradexUid");
        callbacks.clear();
        sdk.init(activity, options().build());

        // The awaited string includes the first uid, so it matches only a change request back to
        // that exact id.
        await(() -> callbacks.contains("UserIdChangeRequest " + firstUid));
        assertEquals(deviceId, sdk.getDeviceId());
        sdk.confirmUserIdChange();
        await(() -> callbacks.contains("UserIdChangeCompleted"));
        // The uid is checked only after confirmUserIdChange and UserIdChangeCompleted, so the
        // switch back is tested as the game's confirmed change.
        assertEquals(firstUid, sdk.getPelradexUID());
        assertEquals(7, sdk.getFeatureVersionId("gameData"));
    }

    @Test
    public void initWithoutConsentDoesNothing() throws Exception {
        PelradexSDK sdk = PelradexSDK.getInstance(activity);
        // Consent is stored as refused, so init must send nothing and leave the app not running.
        sdk.getStorageUtil().putBoolean("privacyPolicyStatus2", false);
        int before = server.receivedEvents().size();

        sdk.init();

        // When nothing should happen there is no callback to wait for, so the test sleeps 300 ms
        // and then compares the event count taken before init.
        Thread.sleep(300);
        assertEquals(before, server.receivedEvents().size());
        assertFalse(sdk.isAppRunning());
    }
}
