/*
 * Runs the SDK's ad flows end to end under Robolectric. Setup marks the privacy policy as
 * accepted, registers a recording ad listener and clears the SDK's ad URL so that AdMob fills. It
 * then waits until AdMob reports initialized with an interstitial loaded. Each test calls the
 * public SDK methods and reads the callback strings gathered in the shared list. Robolectric only
 * records activity starts, so showAdScreen builds each launched ad screen by hand. Teardown clears
 * the Unity activity and resets the SDK for the next test.
 */
package io.pelradex.sdk;

import static io.pelradex.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.admob.AdMobAdActivity;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Ads through AdMob (its stand-in) as the server configures them, and the more apps page.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends SdkTestSupport {

    /**
     * Callback names in arrival order, such as "available interstitial". The list is synchronized
     * because await polls it while listener calls may arrive on another thread.
     */
    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;
    private PelradexSDK sdk;

    @Before
    public void setUp() throws Exception {
        activity = SdkTestSupport.activity();
        sdk = PelradexSDK.getInstance(activity);
        // This is the same flag that accepting the privacy policy sets in ConsentTest, so the SDK
        // starts with the policy already accepted.
        sdk.getStorageUtil().putBoolean("privacyPolicyStatus2", true);
        sdk.setAdCallbacks(recordingAdCallbacks(callbacks));
        // Without an ad server the SDK's own ads, first in the server's priority list, have no
        // fill, so AdMob serves.
        PelradexConfigManager.getInstance(activity).spil.adsUrl = null;
        sdk.requestAdvertisementInit();
        // AdMob starts with the server's units and preloads an interstitial.
        await(() -> callbacks.contains("initialized") && AdMobManager.getInstance().getInterstitialAd().isLoaded());
    }

    @After
    public void tearDown() throws Exception {
        // Only the rewarded video test sets this static. Clearing it after every test keeps it
        // from pointing at an old activity in a later test.
        UnityPlayer.currentActivity = null;
        SdkTestSupport.resetSdk(activity);
    }

    /**
     * Takes the recorded start intent and checks that it targets AdMobAdActivity with the expected
     * adType extra. It then builds that activity through create, start and resume. Idling the main
     * looper afterwards lets work the screen posted run before the caller asserts.
     */
    private AdMobAdActivity showAdScreen(String adType) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdMobAdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(adType, intent.getStringExtra("adType"));
        AdMobAdActivity screen = Robolectric.buildActivity(AdMobAdActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        return screen;
    }

    @Test
    public void theGamesTestDeviceReachesAdMob() {
        // Uses the advertising id that Robolectric reports for this device, so the request built
        // next must mark this same device as a test device.
        sdk.setAdTestDevice(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId());

        assertTrue(AdMobManager.getInstance().getAdMobAdRequest(activity, null).isTestDevice(activity));
    }

    @Test
    public void anInterstitialIsRequestedShownAndItsScreenCloses() throws Exception {
        // Kept so the test can check that neither the direct AdMob request nor the SDK request
        // replaces the already loaded ad.
        InterstitialAd preloaded = AdMobManager.getInstance().getInterstitialAd();
        // A request made while an interstitial is loaded keeps that one.
        AdMobManager.getInstance().requestAdMobInterstitial(activity);
        sdk.requestInterstitial();
        await(() -> callbacks.contains("available interstitial"));
        assertTrue(sdk.isAdAvailable("interstitial"));
        assertSame(preloaded, AdMobManager.getInstance().getInterstitialAd());

        sdk.playInterstitial();
        // The start and finished callbacks are only expected once the ad screen has actually been
        // built and shown.
        AdMobAdActivity screen = showAdScreen("interstitial");

        assertTrue(callbacks.containsAll(List.of("start interstitial", "finished interstitial")));
        assertTrue(screen.isFinishing());
        sdk.requestInterstitial();
        // The preloaded ad is used up, so a new request must end with notAvailable. Checking the
        // last entry tests the latest state rather than any earlier notAvailable.
        await(() -> callbacks.get(callbacks.size() - 1).equals("notAvailable interstitial"));
    }

    @Test
    public void aRewardedVideoGivesItsRewardToTheGame() throws Exception {
        sdk.requestRewardVideo("shop", "coins");
        await(() -> callbacks.contains("available rewardVideo"));
        // With the ad listener removed and UnityPlayer.currentActivity set, the test expects the
        // result in the log under the Unity tag.
        sdk.setAdCallbacks(null);
        UnityPlayer.currentActivity = activity;

        sdk.playVideo(null, null);
        AdMobAdActivity screen = showAdScreen("rewardVideo");

        assertTrue(screen.isFinishing());
        // The message must name AdFinished, the close reason and a currencyName field, which shows
        // the reward data from requestRewardVideo reached the game.
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.contains("AdFinished")
                && log.msg.contains("close") && log.msg.contains("currencyName")));
    }

    @Test
    public void aBannerLoadsShowsAndHides() throws Exception {
        sdk.requestBannerAd("TOP", "BANNER");
        await(() -> callbacks.contains("available banner"));
        assertTrue(sdk.isAdAvailable("banner"));

        sdk.showBannerAd();
        await(() -> callbacks.contains("start banner"));
        assertTrue(AdMobManager.getInstance().getAdMobBanner().getBannerAd().isShown());
        sdk.hideBannerAd();
        // The hidden state is only checked after idling the main looper, so hideBannerAd applies
        // its view change through posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdMobManager.getInstance().getAdMobBanner().getBannerAd().isShown());

        AdView loaded = AdMobManager.getInstance().getAdMobBanner().getBannerAd();
        // A second request with null position and size while a banner is loaded must report
        // available again. Counting two available callbacks tells this report apart from the first
        // one.
        sdk.requestBannerAd(null, null);
        // The same AdView must stay in place, so the loaded banner is reused rather than rebuilt.
        await(() -> callbacks.stream().filter("available banner"::equals).count() == 2);
        assertSame(loaded, AdMobManager.getInstance().getAdMobBanner().getBannerAd());
    }

    @Test
    public void aScreenThatClosesAfterTheNextAdsScreenOpenedLeavesThatAdShowing() {
        // Two screens built from one intent model a new ad screen opening before the previous one
        // is torn down. The offerwall value is only the adType extra both screens carry.
        Intent intent = new Intent(activity, AdMobAdActivity.class).putExtra("adType", "offerwall");
        ActivityController<AdMobAdActivity> first = Robolectric.buildActivity(AdMobAdActivity.class, intent).setup();
        AdMobAdActivity next = Robolectric.buildActivity(AdMobAdActivity.class, intent).setup().get();
        // Marks a full-screen ad as showing; this is the state that destroying the older screen
        // must not clear.
        AdManager.getInstance().isFullScreenAdShowing = true;

        first.pause().stop().destroy();

        // The static screen reference must still be the newer screen, and the ad must still count
        // as showing when queried with the interstitial type.
        assertSame(next, AdMobAdActivity.activity);
        assertTrue(AdManager.getInstance().checkAdIsShowing("interstitial"));
    }

    @Test
    public void withoutTheAdsFeatureOrAUnitNoAdIsAvailable() throws Exception {
        FeaturesUtil.setFeatureEnabled("ads", false);
        sdk.requestInterstitial();
        // This is checked straight after the call with no await, so with the ads feature off the
        // notAvailable callback arrives synchronously.
        assertEquals("notAvailable interstitial", callbacks.get(callbacks.size() - 1));
        assertFalse(sdk.isAdAvailable("interstitial"));
        // Turned back on so the second half tests the missing-unit case on its own.
        FeaturesUtil.setFeatureEnabled("ads", true);

        // Starts the rewarded video with an empty unit id, so the AdMob request that follows has
        // no unit and must report notAvailable.
        AdMobManager.getInstance().getAdMobRewardedVideo().start(activity, "", null, null);
        sdk.requestAd("AdMob", "rewardVideo", 0);
        await(() -> callbacks.contains("notAvailable rewardVideo"));
        assertFalse(sdk.isAdAvailable("rewardVideo"));
    }

    @Test
    public void theMoreAppsPageOpensAndReportsItsClose() throws Exception {
        sdk.requestMoreApps();
        await(() -> callbacks.contains("available moreApps"));

        sdk.playMoreApps();
        // playMoreApps launches a WebViewActivity rather than an ad screen, and it too is built by
        // hand from the recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // One of the page's images is missing; the page itself stays open.
        WebView webView = (WebView) WebViewActivity.relativeLayout.getChildAt(0);
        // The failing request is for a resource, not the main frame: isForMainFrame returns false.
        WebResourceRequest image = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("https://127.0.0.1/pages/missing.png"); }

            @Override public boolean isForMainFrame() { return false; }

            @Override public boolean isRedirect() { return false; }

            @Override public boolean hasGesture() { return false; }

            @Override public String getMethod() { return "GET"; }

            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // Sends both an HTTP 404 response and a connection failure for the same image, so both
        // error callbacks of the client are exercised.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, image, new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        shadowOf(webView).getWebViewClient().onReceivedError(webView, image, new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }

            @Override public CharSequence getDescription() { return "refused"; }
        });
        assertFalse(page.get().isFinishing());
        // Destroying the page closes it, after which both the start and finished callbacks must
        // have been recorded.
        page.pause().stop().destroy();

        assertTrue(callbacks.containsAll(List.of("start moreApps", "finished moreApps")));
    }
}
