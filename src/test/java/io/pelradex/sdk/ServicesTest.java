/*
 * Robolectric tests that drive the SDK's services against the local game server and check the
 * callbacks the game would hear, the events the server received and what Android's shadows
 * recorded. Before each test a new Activity is built, the SDK is fetched for it, the privacy flag
 * is stored, game data and reward callbacks are registered, and the test waits until game data
 * arrives. After each test resetSdk stops the SDK's worker and clears its static state, so the
 * next test starts from scratch. Every callback appends a short string to one shared list, which
 * await polls while running the main looper.
 */
package io.pelradex.sdk;

import static io.pelradex.sdk.SdkTestSupport.await;
import static io.pelradex.sdk.SdkTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.evernote.android.job.JobManager;

import gameserver.GameServer;

import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.gamedata.PelradexGameDataCallbacks;
import io.pelradex.sdk.google.dynamiclinks.DeepLinkCallbacks;
import io.pelradex.sdk.reward.RewardCallbacks;
import io.pelradex.sdk.social.SocialCallbacks;
import io.pelradex.sdk.support.SupportActivity;
import io.pelradex.sdk.utils.IAP.IAPCallbacks;
import io.pelradex.sdk.utils.IAP.IAPUtil;
import io.pelradex.sdk.utils.IAP.OnIAPListener;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.images.ImageLoadCallbacks;
import io.pelradex.sdk.utils.permissions.PermissionCallbacks;
import io.pelradex.sdk.utils.permissions.PermissionUtil;
import io.pelradex.sdk.utils.permissions.air.AIRPermissionActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The SDK's services: reward tokens, social login, deep links, purchases, images, notifications,
 * permissions and the app's dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends SdkTestSupport {

    /**
     * JUnit 4 makes a new instance for each test method, so each test starts with an empty list.
     * The list is synchronized because SDK callbacks may be added while await reads it from the
     * test thread.
     */
    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;
    private PelradexSDK sdk;

    @Before
    public void setUp() throws Exception {
        // A fresh Activity each time. After the previous tearDown cleared the singletons,
        // getInstance builds a new SDK around this one.
        activity = SdkTestSupport.activity();
        sdk = PelradexSDK.getInstance(activity);
        // The flag is written to storage before any request is made, so even the setup's game data
        // request runs with it set.
        sdk.getStorageUtil().putBoolean("privacyPolicyStatus2", true);
        sdk.setGameDataCallbacks(new PelradexGameDataCallbacks() {
            @Override public void gameDataAvailable() { callbacks.add("gameData"); }
        });
        sdk.setRewardCallbacks(new RewardCallbacks() {
            @Override public void rewardTokenClaimed(JSONArray rewards, String rewardType) { callbacks.add("claimed " + rewardType + " " + rewards); }

            @Override public void rewardTokenClaimFailed(String rewardType, ErrorCodes errorCode) { callbacks.add("failed " + errorCode.getMessage()); }
        });
        // The tests depend on loaded game data, such as the wallet, inventory and store product
        // details. await fails the test if gameDataAvailable has not fired within 20 seconds.
        sdk.requestGameData();
        await(() -> callbacks.contains("gameData"));
    }

    @After
    public void tearDown() throws Exception {
        // Waits up to 10 seconds for the worker thread, then nulls or clears the statics of every
        // listed SDK class.
        SdkTestSupport.resetSdk(activity);
    }

    @Test
    public void aTokenGrantsItsRewardsOnceAndPartnerRewardsGoToTheGame() throws Exception {
        // Both claims are sent before any reply arrives. The await below returns as soon as either
        // token's claimed callback is recorded.
        sdk.claimToken("WELCOME100", "deeplink");
        sdk.claimToken("PARTNERSKIN", "pushnotification");
        await(() -> callbacks.stream().anyMatch(c -> c.startsWith("claimed")));
        // A repeat of an already claimed token is expected to fail, with the message "Token
        // already claimed" reaching rewardTokenClaimFailed.
        sdk.claimToken("WELCOME100", "deeplink");
        await(() -> callbacks.contains("failed Token already claimed"));

        // The wallet is read only after the repeat has failed, so a balance of 200 means the
        // repeat claim added nothing to it.
        assertTrue(sdk.getWallet().contains("\"currentBalance\":200"));
        // The partner token's reward, of type EXTERNAL with externalId partnerSkin, is handed to
        // the game as a JSON array in rewardTokenClaimed, tagged with the reward type the claim
        // was made with.
        assertTrue(callbacks.contains("claimed pushnotification [{\"id\":0,\"externalId\":\"partnerSkin\",\"type\":\"EXTERNAL\",\"amount\":1}]"));
    }

    @Test
    public void aPlayerLogsInPlaysAsGuestAndIsAskedToLogIn() throws Exception {
        sdk.setSocialCallbacks(new SocialCallbacks() {
            @Override public void LoginSuccessful(boolean resetData, String socialProvider, String socialId, boolean isGuest) {
                callbacks.add("login " + socialProvider + " " + socialId + " " + isGuest);
            }

            @Override public void LogoutSuccessful() { callbacks.add("logout"); }

            @Override public void LoginFailed(ErrorCodes errorCode) { callbacks.add("loginFailed " + errorCode); }

            @Override public void RequestLogin() { callbacks.add("requestLogin"); }
        });

        sdk.userLogin("fb-123", "Facebook", "social-token", null);
        // The provider is passed as "Facebook", but the callback must report it in lower case,
        // with the given social id and isGuest false.
        await(() -> callbacks.contains("login facebook fb-123 false"));
        assertTrue(sdk.isLoggedIn());
        assertEquals("fb-123", sdk.getUserId());

        sdk.userLogout(true);
        await(() -> callbacks.contains("logout"));
        assertFalse(sdk.isLoggedIn());

        // The same login without a social token must fail with InvalidSocialTokenError rather than
        // succeed.
        sdk.userLogin("fb-123", "Facebook", null, null);
        await(() -> callbacks.contains("loginFailed InvalidSocialTokenError"));

        sdk.showUnauthorizedDialog("Log in", "Your session ended", "Log in", "Play as guest");
        // The dialog is built on the main thread, so the looper is idled before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button must call RequestLogin straight away; no await is needed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(callbacks.contains("requestLogin"));

        sdk.userPlayAsGuest();
        // Guest play reports a login with null provider and id; string concatenation turns both
        // into "null".
        assertTrue(callbacks.contains("login null null true"));
    }

    @Test
    public void aLocalLogoutIsDoneAtOnceAndNotUndoneByTheReply() throws Exception {
        sdk.setSocialCallbacks(new SocialCallbacks() {
            @Override public void LoginSuccessful(boolean resetData, String socialProvider, String socialId, boolean isGuest) { callbacks.add("login"); }

            @Override public void LogoutSuccessful() { callbacks.add("logout"); }
        });
        sdk.userLogin("fb-456", "Facebook", "social-token", null);
        await(() -> callbacks.contains("login"));

        // A local logout, in contrast to the userLogout(true) in the test above. The UID is read
        // at once to show the logout has already taken effect before any reply.
        sdk.userLogout(false);
        String uid = sdk.getPelradexUID();
        // The logout's reply comes before this event's.
        sdk.trackSpecialEvent("afterLocalLogout", null, null);
        await(() -> received(server, "afterLocalLogout"));
        // The logout's reply may be handled on the main thread, so the looper is drained before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(uid, sdk.getPelradexUID());
        // Exactly one LogoutSuccessful: the local logout reports it, and its reply must not report
        // it again or change the UID.
        assertEquals(1, callbacks.stream().filter("logout"::equals).count());
    }

    @Test
    public void aUnityGamesLaunchLinkIsNotHandledAgainAfterANewOne() throws Exception {
        sdk.setDeepLinkCallbacks(new DeepLinkCallbacks() {
            @Override public void deepLinkReceived(String url) { callbacks.add("link " + url); }
        });
        // The game activity is launched with a deep link in its intent. init then reports that
        // link through deepLinkReceived.
        ActivityController<PelradexUnityActivityWithAN> game = Robolectric.buildActivity(PelradexUnityActivityWithAN.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?level=3"))).setup();
        game.get().init(false, false);
        await(() -> callbacks.contains("link game://open?level=3"));

        // A new link arrives, then the activity is paused and resumed. Pausing and resuming is
        // where the first launch link could be handled a second time.
        game.get().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://friend?id=7")));
        game.pause().resume();
        // The 3-second idle lets delayed main-thread work come due. The latch posted to the SDK's
        // handler runs only after the work already queued ahead of it, which drains the worker
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        CountDownLatch workerDone = new CountDownLatch(1);
        sdk.handler.post(workerDone::countDown);
        workerDone.await(10, TimeUnit.SECONDS);

        // The order matters: the launch link once, then the new link once, with no repeat of the
        // first.
        assertEquals(List.of("link game://open?level=3", "link game://friend?id=7"), callbacks.stream().filter(c -> c.startsWith("link")).collect(Collectors.toList()));
    }

    @Test
    public void aLaunchLinkAndAnAdjustLinkClaimTheirTokens() throws Exception {
        sdk.setDeepLinkCallbacks(new DeepLinkCallbacks() {
            @Override public void deepLinkReceived(String url) { callbacks.add("link " + url); }
        });
        Activity launched = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?rewardToken=LAUNCHGIFT"))).setup().get();
        // Points the SDK at the launched activity, so init reads the rewardToken link from that
        // activity's intent instead of the setup activity's.
        PelradexSDK.resetContext(launched);

        sdk.init(false, false);
        // The link callback alone is not enough. The token's reward must also reach the inventory,
        // with an amount of 1.
        await(() -> callbacks.contains("link game://open?rewardToken=LAUNCHGIFT") && sdk.getInventory().contains("\"amount\":1"));
        // After a dynamic link request and a 3-second idle, the launch link must still have been
        // reported only once.
        sdk.requestDynamicLinkApi();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(1, callbacks.stream().filter(c -> c.startsWith("link")).count());

        // An app token is set on the config object before initialiseAdjust, and the deferred link
        // is set before it too. The link must then be reported and its token must bring the wallet
        // balance to 150.
        PelradexConfigManager.getInstance(activity).adjust.appToken = "adjust-token";
        Adjust.setDeferredDeeplink(Uri.parse("game://campaign?rewardToken=CAMPAIGN50"));
        sdk.initialiseAdjust();
        await(() -> callbacks.contains("link game://campaign?rewardToken=CAMPAIGN50") && sdk.getWallet().contains("\"currentBalance\":150"));
    }

    @Test
    public void purchasesAreValidOnlyWhenTheStoreWasPaid() throws Exception {
        sdk.setIapCallbacks(new IAPCallbacks(new OnIAPListener() {
            @Override public void IAPValid(String campaignName) { callbacks.add("valid " + campaignName); }

            @Override public void IAPInvalid(String method, String error) { callbacks.add("invalid " + error); }

            @Override public void IAPServerError(ErrorCodes errorCode) { callbacks.add("serverError"); }

            @Override public void IAPRequestPurchase(String campaignName, String original) { }
        }));
        // Registering the store sets the static IAPUtil.store and also stores the store's package
        // name, com.amazon.venezia, under the key "store".
        sdk.registerDevice("Amazon");
        assertEquals("Amazon", IAPUtil.store);
        assertEquals("com.amazon.venezia", sdk.getStorageUtil().getString("store", null));
        // getIapDetails takes a JSON array of product IDs and returns a JSON array. Only the first
        // entry, for the known product, is checked here.
        assertEquals("100 Gems", new JSONArray(sdk.getIapDetails("[\"com.game.gems100\",\"unknown\"]")).getJSONObject(0).getString("displayName"));

        // purchase-1 was never marked paid on the server, so validation must end in IAPInvalid
        // with that error message.
        sdk.validateSubscription("com.game.gems100", "purchase-1", "signature");
        await(() -> callbacks.contains("invalid The purchase was not paid"));
        // Marking purchase-2 paid before validating it makes the same call end in IAPValid, with
        // the product id as the campaign name.
        server.markPurchasePaid("purchase-2");
        sdk.validateSubscription("com.game.gems100", "purchase-2", "signature");
        await(() -> callbacks.contains("valid com.game.gems100"));
    }

    @Test
    public void imagesAreDownloadedOnceAndKeptUntilTheCacheIsCleared() throws Exception {
        // The creative is served by the local game server over https on 127.0.0.1.
        final String image = "https://127.0.0.1:" + GameServer.DEFAULT_PORT + "/ads/creatives/image.png";
        // These SDK-wide callbacks receive only the preload completion. The callbacks passed to
        // each requestImage call receive that image's success or failure.
        sdk.setImageLoadCallbacks(new ImageLoadCallbacks() {
            @Override public void imagePreLoadingCompleted() { callbacks.add("preloaded"); }
        });

        sdk.requestImage(image, 0, null, new ImageLoadCallbacks() {
            @Override public void imageLoadSuccess(String localPath, String imageId) { callbacks.add("loaded " + localPath); }
        });
        sdk.requestImage("https://127.0.0.1:" + GameServer.DEFAULT_PORT + "/ads/creatives/missing.png", 0, null, new ImageLoadCallbacks() {
            @Override public void imageLoadFailed(String imageId, ErrorCodes errorCode) { callbacks.add("failed"); }
        });
        sdk.preloadItemAndBundleImages();

        // Waits for the missing image's failure and for the preload to finish. The success for the
        // existing image is then checked without a separate wait.
        await(() -> callbacks.contains("failed") && callbacks.contains("preloaded"));
        // The local path given to imageLoadSuccess must match what getImagePath returns for the
        // same URL.
        assertTrue(callbacks.contains("loaded " + sdk.getImagePath(image)));
        // The cached file decodes to a bitmap 32 pixels wide.
        assertEquals(32, sdk.getBitmapImage(image).getWidth());
        sdk.clearDiskCache();
        // Once the disk cache is cleared, the SDK no longer knows a local path for the image.
        assertNull(sdk.getImagePath(image));
    }

    @Test
    public void notificationsAreScheduledShownAndTheLaunchFromOneIsReported() throws Exception {
        // Scheduled one minute ahead. The returned id is the job's id, and the title is stored in
        // the job's extras.
        int id = sdk.scheduleLocalNotification(new Date(System.currentTimeMillis() + 60000), "Come back", "Your energy is full");
        assertEquals("Come back", JobManager.instance().getJobRequest(id).getExtras().getString("title", null));
        sdk.cancelLocalNotification(id);
        // Cancelling removes the job request, so the lookup by the same id then gives null.
        assertNull(JobManager.instance().getJobRequest(id));

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        sdk.disableNotifications();
        sdk.showLocalNotification("Hidden", "Not shown");
        // While notifications are disabled, nothing is posted to the NotificationManager.
        assertEquals(0, shadowOf(notificationManager).size());
        sdk.enableNotifications();
        sdk.showLocalNotification("Gift", "A gift waits");
        assertEquals(1, shadowOf(notificationManager).size());
        // Showing a notification also sends a notificationCreated event to the server.
        await(() -> received(server, "notificationCreated"));

        // A launch from a notification is simulated by an intent carrying a notificationId and a
        // rewardToken. resetContext makes processNotification read that intent.
        Activity launched = Robolectric.buildActivity(Activity.class, new Intent().putExtra("notificationId", "n-1").putExtra("rewardToken", "PUSHGIFT")).setup().get();
        PelradexSDK.resetContext(launched);
        sdk.processNotification();
        // Processing the launch must report notificationOpened and claim the token, whose reward
        // shows up in the inventory.
        await(() -> received(server, "notificationOpened") && sdk.getInventory().contains("\"amount\":1"));
    }

    @Test
    public void aPermissionIsAskedForAndItsOutcomeReported() {
        sdk.setPermissionCallbacks(new PermissionCallbacks() {
            @Override public void permissionResponse(String permission, boolean granted, boolean permanentlyDenied) {
                callbacks.add(permission + " " + granted + " " + permanentlyDenied);
            }
        });

        sdk.requestPermission(Manifest.permission.CAMERA, "To scan codes", "Allow the camera in settings");
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The result is fed in by hand with the SDK's request code. A denial here must be reported
        // as not granted and permanently denied, and a dialog must be shown.
        sdk.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Manifest.permission.CAMERA + " false true", callbacks.get(callbacks.size() - 1));
        assertNotNull(ShadowDialog.getLatestDialog());

        // The four-argument form with true does not ask through the activity. It instead starts
        // AIRPermissionActivity, with the extra request set to "single".
        sdk.requestPermission(Manifest.permission.CAMERA, "To scan codes", "", true);
        Intent air = shadowOf(activity).getNextStartedActivity();
        assertEquals(AIRPermissionActivity.class.getName(), air.getComponent().getClassName());
        assertEquals("single", air.getStringExtra("request"));
    }

    @Test
    public void theAppsDialogsAndHelpCentreOpen() {
        sdk.showNativeDialog("Hello", "A message", "OK");
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is shown on the main thread, so the looper is idled before its message is
        // read.
        assertEquals("A message", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // The first request is one of those ignored.
        sdk.showAppRatePopup("Rate us", "Do you like the game?", "Later", "Rate", 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the native one, so the first rate request showed no dialog.
        assertEquals("A message", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        sdk.showAppRatePopup("Rate us", "Do you like the game?", "Later", "Rate", 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The second request with the same arguments does show the rate dialog.
        assertEquals("Do you like the game?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button, "Rate", must open the store page for this app's package.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        sdk.showZendeskWebViewHelpCenter("https://help.example/hc", "vip,android");
        // The help centre opens as SupportActivity, which is then built from that very intent to
        // inspect its page.
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());
        SupportActivity screen = Robolectric.buildActivity(SupportActivity.class, support).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The WebView is the first child of the content view. The tags are appended as a tags
        // query parameter, with the comma percent-encoded.
        assertEquals("https://help.example/hc?tags=vip%2Candroid", shadowOf(page).getLastLoadedUrl());
    }
}
