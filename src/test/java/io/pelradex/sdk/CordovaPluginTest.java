/*
 * Sends actions to the Cordova host activity's exec entry point, each with an action name, a
 * callback id and a JSON argument array, then checks the SDK's state and the messages the host
 * records for each callback id. Each test builds and sets up a fresh host activity first.
 * Afterwards it resets the SDK against that activity, so the instance returned by
 * PelradexSDK.getInstance carries nothing into the next test. The server the tests check comes
 * from SdkTestSupport.
 */
package io.pelradex.sdk;

import static io.pelradex.sdk.SdkTestSupport.await;
import static io.pelradex.sdk.SdkTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hosts.CordovaHostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A Cordova game: its page's calls reach the plug-in through Cordova's plug-in manager, and the
 * results come back on the callbacks Cordova keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaPluginTest extends SdkTestSupport {

    private ActivityController<CordovaHostActivity> app;

    @Before
    public void setUp() {
        app = Robolectric.buildActivity(CordovaHostActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSdk(app.get());
    }

    /**
     * A message counts only when it begins with the callback id and a space, so id "g" matches "g
     * {...}" but not a message for an id such as "gdpr".
     */
    private boolean answered(String callbackId, String text) {
        return app.get().messages.stream().anyMatch(m -> m.startsWith(callbackId + " ") && m.contains(text));
    }

    @Test
    public void initialiseStartsTheSdkWithTheOptionsAndEveryCallbackArrivesOnTheKeptCallback() throws Exception {
        app.get().exec("initialise", "events", "[{\"environment\":\"staging\",\"externalIds\":[{\"provider\":\"partner\",\"id\":\"p-9\"}]}]");

        await(() -> answered("events", "InitializationCompleted"));
        // The expected text holds backslash-escaped quotes, so the event reaches the kept callback
        // as JSON nested inside a string value.
        assertTrue(answered("events", "{\\\"name\\\":\\\"ConfigDataUpdated\\\",\\\"message\\\":\\\"{}\\\"}"));
        assertEquals(PelradexEnvironment.STAGING, PelradexSDK.getInstance(app.get()).getEnvironment());
        assertEquals("p-9", PelradexSDK.getInstance(app.get()).externalIds.get("partner"));

        // Pausing the host activity ends the session, which the server sees as a sessionStop
        // request.
        app.pause();
        await(() -> received(server, "sessionStop"));
    }

    @Test
    public void theActionsReachTheSdkAndAnswerWithTheirValues() throws Exception {
        // The SDK is started with init(false, false) here, so these actions run without going
        // through the initialise action.
        PelradexSDK.getInstance(app.get()).init(false, false);
        CordovaHostActivity host = app.get();

        host.exec("trackEvent", "t", "[{\"eventName\":\"cordovaEvent\",\"parameters\":{\"score\":12}}]");
        host.exec("setGDPRSettings", "s", "[{\"withPersonalisedAds\":false,\"withPersonalisedContent\":true}]");
        host.exec("getGDPRSettings", "g", "[{}]");
        host.exec("addExternalId", "a", "[{\"externalPartner\":\"store\",\"id\":\"s-1\"}]");
        host.exec("getPelradexDeviceId", "d", "[{}]");
        host.exec("isAdAvailable", "i", "[{\"adType\":\"interstitial\"}]");
        host.exec("getPelradexUserId", "u", "[]");

        await(() -> received(server, "cordovaEvent"));
        assertTrue(answered("g", "\"withPersonalisedContent\":true"));
        assertEquals("s-1", PelradexSDK.getInstance(host).externalIds.get("store"));
        assertTrue(answered("d", PelradexSDK.getInstance(host).getDeviceId()));
        assertTrue(answered("i", "\"adAvailable\":false"));
        // getPelradexUserId gets an empty argument array, and its answer on callback "u" carries
        // the error text instead of a value.
        assertTrue(answered("u", "Error encountered"));
    }
}
