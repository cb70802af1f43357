package io.pelradex.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import gameserver.GameServer;

import io.pelradex.sdk.ads.AdCallbacks;
import io.pelradex.sdk.ads.OnAdsListener;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

/**
 * What the SDK's tests share: the game server stand-in, a fresh SDK for each test (the SDK keeps
 * its state in static singletons, which outlive a Robolectric test), and waiting for the replies.
 */
public abstract class SdkTestSupport {

    /**
     * Shared by every test of a subclass; it is started once before the first test of the class
     * and stopped after the last.
     */
    protected static GameServer server;

    /**
     * Classes whose static fields resetSdk clears after each test. A singleton left off this list
     * keeps its state into the next test.
     */
    private static final String[] SINGLETONS = {
            "io.pelradex.sdk.PelradexSDK", "io.pelradex.sdk.PelradexSDKBase", "io.pelradex.sdk.utils.storage.StorageUtil",
            "io.pelradex.sdk.events.EventManager", "io.pelradex.sdk.config.internal.PelradexConfigManager",
            "io.pelradex.sdk.userdata.UserDataManager", "io.pelradex.sdk.gamedata.PelradexGameDataManager",
            "io.pelradex.sdk.gamedata.packages.PackageManager", "io.pelradex.sdk.gamedata.promotions.PromotionsManager",
            "io.pelradex.sdk.mission.MissionConfigurationManager", "io.pelradex.sdk.tier.TieredEventsManager",
            "io.pelradex.sdk.dailybonus.DailyBonusManager", "io.pelradex.sdk.splashscreen.SplashscreenManager",
            "io.pelradex.sdk.assetbundles.AssetBundlesManager", "io.pelradex.sdk.utils.images.ImageLoaderUtil",
            "io.pelradex.sdk.utils.performance.PerformanceUtil", "io.pelradex.sdk.social.SocialManager",
            "io.pelradex.sdk.ads.AdManager", "io.pelradex.sdk.ads.admob.AdMobManager", "io.pelradex.sdk.ads.internal.PelradexAdsManager",
            "io.pelradex.sdk.ads.internal.PelradexMoreAppsManager", "io.pelradex.sdk.ads.PelradexAds",
            "io.pelradex.sdk.utils.features.FeaturesUtil", "io.pelradex.sdk.utils.session.SessionUtil",
            "io.pelradex.sdk.utils.device.NetworkUtil", "io.pelradex.sdk.google.dynamiclinks.DeepLinkManager"
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    public static Activity activity() {
        // setup() takes the activity through create, start and resume, so it comes back resumed.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Stops the SDK's worker and forgets every singleton, as a new process would.
     */
    public static void resetSdk(Activity activity) throws Exception {
        PelradexSDK sdk = PelradexSDK.getInstance(activity);
        // The thread is held in a local so that the join below does not read the SDK's field after
        // onDestroy.
        Thread worker = sdk.handlerThread;
        sdk.onDestroy();
        // Work the worker already started (an event on its way) finishes before the state goes.
        worker.join(10000);

        // The join returns after 10 seconds even if the worker is still running, and the fields
        // are cleared either way.
        for (String className : SINGLETONS) {
            for (Field field : Class.forName(className).getDeclaredFields()) {
                int modifiers = field.getModifiers();

                // Only static state is reset. Instance fields, String fields and synthetic fields
                // are left as they are.
                if (!Modifier.isStatic(modifiers) || field.getType() == String.class || field.isSynthetic()) {
                    continue;
                }

                // Needed for private fields; without it get and set throw IllegalAccessException.
                field.setAccessible(true);

                // A final field cannot be reassigned here, so final maps are emptied in place.
                // Other final values, such as lists, keep their contents.
                if (Modifier.isFinal(modifiers)) {
                    if (field.get(null) instanceof Map) {
                        ((Map<?, ?>) field.get(null)).clear();
                    }
                } else if (field.getType() == boolean.class) {
                    // false and 0 are what a freshly loaded class holds.
                    field.setBoolean(null, false);
                } else if (field.getType() == long.class) {
                    field.setLong(null, 0);
                } else if (!field.getType().isPrimitive()) {
                    // References become null. Primitives other than boolean and long keep their
                    // values.
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Runs the main thread's work until the condition holds, for at most 20 seconds. The SDK's
     * clock moves on as it runs, so delayed work on its threads comes due.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is on the wall clock, 20000 ms, whatever the looper's clock shows.
        long deadline = System.currentTimeMillis() + 20000;

        while (System.currentTimeMillis() < deadline) {
            // Idling the paused main looper for 50 ms runs its due tasks and moves the Robolectric
            // clock forward, so delayed work comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

            if (condition.getAsBoolean()) {
                return;
            }

            // A real sleep gives background threads time to post their results before the next
            // round.
            Thread.sleep(20);
        }

        // The condition is first checked after one idle, never before it.
        fail("Condition not met in time");
    }

    /**
     * Ad callbacks that note what the game hears, as "available interstitial" and the like.
     */
    public static AdCallbacks recordingAdCallbacks(final List<String> callbacks) {
        // Each callback is recorded as its name followed by the ad type, so tests compare plain
        // strings.
        return new AdCallbacks(new OnAdsListener() {
            @Override public void AdsInitialized() { callbacks.add("initialized"); }

            @Override public void AdAvailable(String adType) { callbacks.add("available " + adType); }

            @Override public void AdNotAvailable(String adType) { callbacks.add("notAvailable " + adType); }

            @Override public void AdStart(String adType) { callbacks.add("start " + adType); }

            @Override public void AdFinished(String adType) { callbacks.add("finished " + adType); }
        });
    }

    /**
     * Whether the server received an event of this name.
     */
    public static boolean received(GameServer server, String name) {
        // If an event has no "name" member, get returns null and getAsString throws instead of
        // skipping the event.
        return server.receivedEvents().stream().anyMatch(event -> name.equals(event.get("name").getAsString()));
    }
}
