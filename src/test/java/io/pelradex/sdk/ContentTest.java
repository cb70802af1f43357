/*
 * Tests the content the SDK fetches from the test server that SdkTestSupport provides. Each test
 * registers a listener for one feature, requests it, awaits the listener string in callbacks and
 * then checks the SDK getters. Features that open a page start a WebViewActivity, which openPage
 * builds from the recorded intent. bridge fetches the JavaScript interface the page registered, so
 * a test presses in-page buttons by calling bridge methods directly. Wallet changes feed tier
 * progress and the daily bonus reward. Setup marks the privacy policy as accepted, and teardown
 * resets the SDK.
 */
package io.pelradex.sdk;

import static io.pelradex.sdk.SdkTestSupport.await;
import static io.pelradex.sdk.SdkTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import io.pelradex.sdk.assetbundles.AssetBundlesCallbacks;
import io.pelradex.sdk.dailybonus.DailyBonusCallbacks;
import io.pelradex.sdk.gamedata.PelradexGameDataCallbacks;
import io.pelradex.sdk.gamedata.promotions.PromotionsCallbacks;
import io.pelradex.sdk.mission.MissionConfigurationCallbacks;
import io.pelradex.sdk.models.mission.Mission;
import io.pelradex.sdk.splashscreen.OnSplashScreenListener;
import io.pelradex.sdk.splashscreen.SplashScreenCallbacks;
import io.pelradex.sdk.tier.TieredEventsCallbacks;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.web.JavascriptBridge;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The game's content from the server: missions, packages, promotions, tiered events, the daily
 * bonus, the splash screen and asset bundles, with the pages they show.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest extends SdkTestSupport {

    /**
     * Synchronized because listener calls may come off the test thread while await polls the list.
     */
    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;
    private PelradexSDK sdk;

    @Before
    public void setUp() {
        activity = SdkTestSupport.activity();
        sdk = PelradexSDK.getInstance(activity);
        sdk.getStorageUtil().putBoolean("privacyPolicyStatus2", true);
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSdk(activity);
    }

    /**
     * Opens the page the SDK asked for, as the system would, and hands back its bridge.
     */
    private ActivityController<WebViewActivity> openPage(String expectedEvent) {
        // The intent is read from the application's record of started activities, not the test
        // activity's. Its event name and URL show which page the SDK asked for.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(expectedEvent, intent.getStringExtra("eventName"));
        // The page URL must point at the local test server's host.
        assertTrue(intent.getStringExtra("webViewUrl").startsWith("https://127.0.0.1:"));

        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    private static JavascriptBridge bridge(ActivityController<WebViewActivity> page) {
        // The page's WebView is the first child of WebViewActivity's static layout.
        WebView webView = (WebView) WebViewActivity.relativeLayout.getChildAt(0);

        // The bridge is the object registered under SpilAndroidBridge. Calling its methods stands
        // in for the page's JavaScript.
        return (JavascriptBridge) shadowOf(webView).getJavascriptInterface("SpilAndroidBridge");
    }

    @Test
    public void missionsAreSelectedByContainerPrerequisitesAndUnlocks() throws Exception {
        sdk.setMissionConfigurationCallbacks(new MissionConfigurationCallbacks() {
            @Override public void missionConfigurationAvailable() { callbacks.add("missions"); }
        });
        sdk.requestMissionConfiguration();
        await(() -> callbacks.contains("missions"));

        assertEquals("Chapter 1", sdk.getContainerConfiguration("chapter1").name);
        // All three missions sit in chapter1, so the full list and the container filter return the
        // same count.
        assertEquals(3, sdk.getMissionsConfiguration(null).size());
        assertEquals(3, sdk.getMissionsConfiguration("chapter1").size());
        assertEquals("First fight", sdk.getMissionConfiguration("firstFight").name);
        // With firstSteps completed, prerequisites select firstFight and firstBoss while unlocks
        // select only firstFight. Adding firstFight narrows both lists to firstBoss.
        assertEquals(List.of("firstFight", "firstBoss"), ids(sdk.getMissionsConfigurationWithPrerequisites(new ArrayList<>(List.of("firstSteps")))));
        assertEquals(List.of("firstBoss"), ids(sdk.getMissionsConfigurationWithPrerequisites(new ArrayList<>(List.of("firstSteps", "firstFight")))));
        assertEquals(List.of("firstFight"), ids(sdk.getMissionsConfigurationWithUnlocks(new ArrayList<>(List.of("firstSteps")))));
        assertEquals(List.of("firstBoss"), ids(sdk.getMissionsConfigurationWithUnlocks(new ArrayList<>(List.of("firstSteps", "firstFight")))));
    }

    /**
     * Maps missions to ids in list order, so the asserts also pin the order the SDK returns.
     */
    private static List<String> ids(ArrayList<Mission> missions) {
        List<String> ids = new ArrayList<>();

        for (Mission mission : missions) {
            ids.add(mission.missionId);
        }

        return ids;
    }

    @Test
    public void packagesAndPromotionsAreLookedUpByWhatTheyAffect() throws Exception {
        sdk.setGameDataCallbacks(new PelradexGameDataCallbacks() {
            @Override public void gameDataAvailable() { callbacks.add("gameData"); }
        });
        sdk.setPromotionsCallbacks(new PromotionsCallbacks() {
            @Override public void promotionsAvailable() { callbacks.add("promotions"); }
        });
        sdk.requestGameData();
        sdk.requestPromotions();
        // Both requests run together, and the await needs both listeners to have fired.
        await(() -> callbacks.contains("gameData") && callbacks.contains("promotions"));

        assertEquals("100 Gems", new JSONObject(sdk.getPackage("com.game.gems100")).getString("displayName"));
        // An unknown package id gives null.
        assertNull(sdk.getPackage("unknown"));
        assertEquals(2, new JSONArray(sdk.getAllPromotions()).length());
        // Promotion 1 is tied to bundle 1 and promotion 2 to the gems package, so bundle 2 has no
        // promotion.
        assertEquals(1, new JSONObject(sdk.getBundlePromotion(1)).getInt("id"));
        assertEquals(2, new JSONObject(sdk.getPackagePromotion("com.game.gems100")).getInt("id"));
        assertNull(sdk.getBundlePromotion(2));

        sdk.showPromotionScreen(1);
        // Showing promotion 1 must launch a page with the event name promotion.
        openPage("promotion");
    }

    @Test
    public void aTierIsClaimedOnceThePlayerSpentEnoughAndItsProgressShows() throws Exception {
        sdk.setTieredEventCallbacks(new TieredEventsCallbacks() {
            @Override public void tieredEventsAvailable() { callbacks.add("available"); }

            @Override public void tieredEventUpdated(String tieredEvent) { callbacks.add("updated"); }

            @Override public void tieredEventsError(ErrorCodes errorCode) { callbacks.add("error"); }

            @Override public void tieredEventProgressOpen() { callbacks.add("open"); }

            @Override public void tieredEventProgressClosed() { callbacks.add("closed"); }
        });
        sdk.requestGameData();
        sdk.requestTieredEvents();
        // The claim below needs the game data as well as the events, so the test waits for both.
        await(() -> callbacks.contains("available") && sdk.getPelradexGameData() != null);
        // Nothing has been spent yet, so this claim must fail through the error callback.
        sdk.claimTierReward(1, 1);
        await(() -> callbacks.contains("error"));

        // 20 is added and 15 spent of currency 2, which gives 15 spent. The repeated claim on tier
        // 1 of event 1 now succeeds and fires updated.
        sdk.addCurrencyToWallet(2, 20, "reward", null, "test", null, false);
        sdk.subtractCurrencyFromWallet(2, 15, "buy", null, "test", null, false);
        sdk.claimTierReward(1, 1);

        await(() -> callbacks.contains("updated"));
        assertEquals(15, new JSONObject(sdk.getTieredEventProgress(1)).getInt("spent"));
        assertEquals("Gem spender", new JSONObject(sdk.getTieredEvent(1)).getString("name"));
        // The balance is matched as a substring of the wallet JSON rather than parsed.
        assertTrue(sdk.getWallet().contains("\"currentBalance\":200"));

        sdk.showTierProgress(1);
        // The progress page only opens after the showTieredEventProgress event reaches the server.
        // The test waits for that event first and then for the recorded intent.
        await(() -> received(server, "showTieredEventProgress"));
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityController<WebViewActivity> page = openPage("tieredEvent");
        // Closing through the bridge and then destroying the page must give both the open and
        // closed callbacks.
        bridge(page).closeWebView();
        page.pause().stop().destroy();
        assertTrue(callbacks.containsAll(List.of("open", "closed")));
    }

    @Test
    public void tieredProgressCountsEachSpendingOnce() throws Exception {
        sdk.setTieredEventCallbacks(new TieredEventsCallbacks() {
            @Override public void tieredEventsAvailable() { callbacks.add("available"); }
        });
        sdk.requestGameData();
        await(() -> sdk.getPelradexGameData() != null);
        // The spending happens before the events are requested: 20 added and 12 spent of currency
        // 2, then 5 added of currency 1. Progress must read 12, so additions are not counted and
        // the spend is counted once.
        sdk.addCurrencyToWallet(2, 20, "reward", null, "test", null, false);
        sdk.subtractCurrencyFromWallet(2, 12, "buy", null, "test", null, false);
        sdk.addCurrencyToWallet(1, 5, "reward", null, "test", null, false);

        sdk.requestTieredEvents();

        await(() -> callbacks.contains("available"));
        assertEquals(12, new JSONObject(sdk.getTieredEventProgress(1)).getInt("spent"));
    }

    @Test
    public void theProgressOfAnUnknownTieredEventIsReportedAsAnError() throws Exception {
        sdk.setTieredEventCallbacks(new TieredEventsCallbacks() {
            @Override public void tieredEventsError(ErrorCodes errorCode) { callbacks.add("error " + errorCode); }
        });

        // Event 99 is not in the data, so showing its progress ends in the show-progress error
        // code.
        sdk.showTierProgress(99);

        await(() -> callbacks.contains("error TieredEventShowProgressError"));
    }

    @Test
    public void theDailyBonusShowsOnceADayAndCollectingGrantsItsReward() throws Exception {
        sdk.setDailyBonusCallbacks(new DailyBonusCallbacks() {
            @Override public void dailyBonusAvailable(String type) { callbacks.add("available " + type); }

            @Override public void dailyBonusNotAvailable() { callbacks.add("notAvailable"); }

            @Override public void dailyBonusReward(String reward) { callbacks.add("reward"); }

            @Override public void dailyBonusOpen() { callbacks.add("open"); }

            @Override public void dailyBonusClosed() { callbacks.add("closed"); }

            @Override public void dailyBonusError(ErrorCodes errorCode) { callbacks.add("error " + errorCode); }
        });
        sdk.requestGameData();
        sdk.requestDailyBonus();
        // The bonus is reported with the type sevenDays, and on a first request day 1 is current.
        await(() -> callbacks.contains("available sevenDays") && sdk.getPelradexGameData() != null);
        assertEquals(1, new JSONObject(sdk.getDailyBonusConfig()).getInt("currentDay"));

        sdk.showDailyBonus();
        ActivityController<WebViewActivity> page = openPage("dailyBonus");
        // The page's event data carries the same current day as getDailyBonusConfig.
        assertEquals(1, new JSONObject(bridge(page).getEventData()).getInt("currentDay"));
        // Collecting through the bridge grants the reward, and afterwards the wallet shows a
        // balance of 150.
        bridge(page).collectDailyBonus();
        await(() -> callbacks.contains("reward"));
        page.pause().stop().destroy();

        assertTrue(sdk.getWallet().contains("\"currentBalance\":150"));
        // Once collected, the bonus is not offered again. A new request reports notAvailable, the
        // config becomes null and a direct collect reports DailyBonusServerError.
        sdk.requestDailyBonus();
        await(() -> callbacks.contains("notAvailable"));
        assertNull(sdk.getDailyBonusConfig());
        sdk.collectDailyBonus();
        await(() -> callbacks.contains("error DailyBonusServerError"));
        assertTrue(callbacks.containsAll(List.of("open", "closed")));
    }

    @Test
    public void theSplashScreenShowsAndItsShopButtonReachesTheGame() throws Exception {
        sdk.setSplashScreenCallbacks(new SplashScreenCallbacks(new OnSplashScreenListener() {
            @Override public void SplashScreenOpenShop() { callbacks.add("shop"); }

            @Override public void SplashScreenOpen() { callbacks.add("open"); }

            @Override public void SplashScreenClosed() { callbacks.add("closed"); }

            @Override public void SplashScreenAvailable(String splashName) { callbacks.add("available " + splashName); }

            @Override public void SplashScreenNotAvailable() { callbacks.add("notAvailable"); }

            @Override public void SplashScreenData(String data) { callbacks.add("data " + data); }

            @Override public void SplashScreenError(ErrorCodes errorCodes) { callbacks.add("error"); }
        }));
        // An unknown type must report notAvailable before the sale type is tried.
        sdk.requestSplashScreen("unknownType");
        await(() -> callbacks.contains("notAvailable"));
        sdk.requestSplashScreen("sale");
        await(() -> callbacks.contains("available sale"));

        sdk.showSplashScreen();
        ActivityController<WebViewActivity> page = openPage("splashScreen");
        // Data from the page reaches the game unchanged. The full list below pins the order of all
        // callbacks from request to close.
        bridge(page).sendDataToGame("{\"bundleId\":1}");
        bridge(page).openShop();
        page.pause().stop().destroy();

        assertEquals(List.of("notAvailable", "available sale", "open", "data {\"bundleId\":1}", "shop", "closed"), callbacks);
        // A splash screen shows once, so a second show without a new request reports notAvailable
        // at once.
        sdk.showSplashScreen();
        assertEquals("notAvailable", callbacks.get(callbacks.size() - 1));
    }

    @Test
    public void assetBundlesComeFromTheServerAndAResetRequestsTheContentAgain() throws Exception {
        sdk.setAssetBundlesCallbacks(new AssetBundlesCallbacks() {
            @Override public void assetBundlesAvailable() { callbacks.add("assetBundles"); }
        });
        sdk.requestAssetBundles();
        await(() -> callbacks.contains("assetBundles"));
        assertEquals("level2", new JSONArray(sdk.getAssetBundles()).getJSONObject(0).getString("name"));

        // Records how many events the server has received, so only the events sent after resetData
        // are checked.
        long requests = server.receivedEvents().size();
        sdk.resetData();
        // resetData empties the asset bundles at once. The second assetBundles callback shows they
        // were then fetched again.
        assertEquals("[]", sdk.getAssetBundles());
        await(() -> callbacks.stream().filter("assetBundles"::equals).count() == 2);
        // Each of these requests must appear among the events sent after the reset.
        for (String request : new String[]{"requestGameConfig", "requestGameData", "requestMissionConfig", "requestPromotions", "requestUserData", "requestDailyBonus"}) {
            assertTrue(request, server.receivedEvents().subList((int) requests, server.receivedEvents().size()).stream()
                    .anyMatch(e -> e.get("name").getAsString().equals(request)));
        }
    }
}
