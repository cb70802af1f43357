/*
 * Checks how game events travel from the SDK to a GameServer that each test starts fresh, reading
 * back what the server received by event name. To push events into the persisted queue, tests stop
 * the server. They then drain the queue with NetworkJob.sendPersistedEvents, the call the
 * scheduled job makes. The signature test points the production events URL at its own local HTTPS
 * server instead. After each test the SDK is reset for the shared activity and the current server
 * is stopped.
 */
package io.pelradex.sdk;

import static io.pelradex.sdk.SdkTestSupport.await;
import static io.pelradex.sdk.SdkTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evernote.android.job.JobManager;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import gameserver.GameServer;

import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.network.NetworkJob;
import io.pelradex.sdk.social.SocialCallbacks;
import io.pelradex.sdk.utils.error.ErrorCodes;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Events from the game to the server: sent, queued while the server is away, signed, compressed.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private GameServer server;
    private Activity activity;
    private PelradexSDK sdk;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        activity = SdkTestSupport.activity();
        sdk = PelradexSDK.getInstance(activity);
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSdk(activity);
        server.stop();
    }

    /**
     * Walks the received events from newest to oldest, so a name sent more than once yields its
     * latest copy; returns null when no event has that name.
     */
    private JsonObject lastReceived(String name) {
        List<JsonObject> events = server.receivedEvents();

        for (int i = events.size() - 1; i >= 0; i--) {
            if (name.equals(events.get(i).get("name").getAsString())) {
                return events.get(i);
            }
        }

        return null;
    }

    @Test
    public void aGameEventReachesTheServerWithItsData() throws Exception {
        // The string value and the nested bonus object check that customData keeps its value types
        // and nesting, not only flat numbers.
        sdk.trackSpecialEvent("levelComplete", new JSONObject("{\"level\":3,\"stars\":\"two\",\"bonus\":{\"coins\":5}}"), null);

        await(() -> received(server, "levelComplete"));
        JsonObject customData = lastReceived("levelComplete").getAsJsonObject("customData");
        assertEquals(3, customData.get("level").getAsInt());
        assertEquals("two", customData.get("stars").getAsString());
        assertEquals(5, customData.getAsJsonObject("bonus").get("coins").getAsInt());
        assertEquals(sdk.getPelradexUID(), lastReceived("levelComplete").get("uid").getAsString());
    }

    @Test
    public void anEventTheServerCannotTakeIsQueuedAndSentOnceItIsBack() throws Exception {
        // With the server stopped the send fails, and the await below depends on the SDK then
        // scheduling a job tagged pelradexEvents and keeping the event in its persistence list.
        server.stop();
        sdk.trackSpecialEvent("offlinePurchase", new JSONObject("{\"item\":\"sword\"}"), null);

        await(() -> !JobManager.instance().getAllJobRequestsForTag("pelradexEvents").isEmpty());
        assertEquals("offlinePurchase", EventManager.getInstance(activity).getPersistenceEventsList(1).get(0).getName());

        // Reassigning the field also makes tearDown stop this new server rather than the one
        // already stopped.
        server = GameServer.start();
        // What the persist job does when the scheduler runs it.
        assertTrue(NetworkJob.sendPersistedEvents(activity));
        JsonObject resent = lastReceived("offlinePurchase");
        // The resent copy is marked queued and carries a retryReason, and the queue is empty once
        // sendPersistedEvents reports success.
        assertTrue(resent.get("queued").getAsBoolean());
        assertTrue(resent.has("retryReason"));
        assertTrue(EventManager.getInstance(activity).getPersistenceEventsList(1).isEmpty());
    }

    @Test
    public void aQueuedEventSentBeforeInitCarriesTheStoredPartnerIds() throws Exception {
        sdk.addExternalId("partner", "p-1");
        server.stop();
        // The event is tracked with null custom data; only the partner id is checked once it
        // arrives.
        sdk.trackSpecialEvent("offlineLevel", null, null);
        await(() -> !EventManager.getInstance(activity).getPersistenceEventsList(1).isEmpty());

        // A new process, where the job scheduler runs before the game calls init.
        SdkTestSupport.resetSdk(activity);
        // The server starts only after the reset, so the queued event can be delivered solely by
        // the persisted-events send below.
        server = GameServer.start();
        assertTrue(NetworkJob.sendPersistedEvents(activity));

        // The partner id was added before the reset and no init follows it, so the value that
        // arrives comes from what the SDK kept across the reset.
        assertEquals("p-1", lastReceived("offlineLevel").getAsJsonObject("externalIds").get("partner").getAsString());
    }

    @Test
    public void anExpiredTokenIsReportedAsAnAuthenticationError() throws Exception {
        // A synchronized list, because the callback can be delivered on a thread other than the
        // one polling with await.
        final List<ErrorCodes> errors = Collections.synchronizedList(new ArrayList<ErrorCodes>());
        sdk.setSocialCallbacks(new SocialCallbacks() {
            @Override
            public void AuthenticationError(ErrorCodes errorCode) {
                errors.add(errorCode);
            }
        });
        // Consent is stored as given and an activity start is reported before the token is set, so
        // the event is sent with the expired token.
        sdk.getStorageUtil().putBoolean("privacyPolicyStatus2", true);
        sdk.reportActivityStart();
        sdk.setPelradexToken("expired-token");

        sdk.trackSpecialEvent("openShop", null, null);

        await(() -> !errors.isEmpty());
        // Only the first reported code is checked, and it must be InvalidSpilTokenError.
        assertEquals(ErrorCodes.InvalidSpilTokenError, errors.get(0));
    }

    @Test
    public void largeEventsAreCompressedAndSmallOnesAreNot() throws Exception {
        StringBuilder text = new StringBuilder();

        // Appending until the text passes 5000 characters makes one event large, while "short"
        // keeps the other small; the test relies on the two landing on opposite sides of the SDK's
        // compression threshold.
        while (text.length() < 5000) {
            text.append("a long description ");
        }

        sdk.trackSpecialEvent("small", new JSONObject().put("text", "short"), null);
        sdk.trackSpecialEvent("large", new JSONObject().put("text", text.toString()), null);

        await(() -> received(server, "large") && received(server, "small"));
        assertTrue(lastReceived("large").get("receivedGzipped").getAsBoolean());
        // The whole text coming back unchanged shows that the gzipped body was decompressed
        // without loss.
        assertEquals(text.toString(), lastReceived("large").getAsJsonObject("customData").get("text").getAsString());
        assertFalse(lastReceived("small").get("receivedGzipped").getAsBoolean());
    }

    @Test
    public void aReplyWithoutAValidSignatureIsNotProcessed() throws Exception {
        // The body is a well-formed game config reply, so only the Ph header decides whether the
        // SDK applies it.
        final String config = "{\"name\":\"requestGameConfig\",\"type\":\"gameConfig\",\"action\":\"request\",\"data\":{\"tampered\":true}}";
        // Port 0 lets the system pick a free loopback port, which getAddress reads back when the
        // URL is built.
        HttpsServer forger = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        forger.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        forger.createContext("/", exchange -> {
            // The request body is read in full before the reply is written.
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().set("Ph", "not-the-signature");
            byte[] body = config.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        forger.start();

        try {
            // Replacing the production events URL sends the config request to this local server
            // instead of GameServer.
            PelradexConfigManager.getInstance(activity).spil.eventsUrls.put("production", "https://127.0.0.1:" + forger.getAddress().getPort() + "/v1/events");
            sdk.requestConfig();
            // No callback signals a rejected reply, so the test waits a fixed time for the request
            // to be answered and handled.
            Thread.sleep(1500);
            SdkTestSupport.await(() -> true);

            // No "tampered" key in the config means the reply whose Ph header does not match was
            // not applied.
            assertNull(sdk.getConfigValue("tampered"));
        } finally {
            forger.stop(0);
        }
    }

    /**
     * Builds a TLS context that presents the key from the PKCS12 keystore named by the
     * gameserver.keystore system property. The null trust managers and random source make
     * SSLContext.init use its defaults.
     */
    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");

        try (FileInputStream in = new FileInputStream(System.getProperty("gameserver.keystore"))) {
            keyStore.load(in, "changeit".toCharArray());
        }

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagerFactory.getKeyManagers(), null, null);

        return context;
    }
}
