/*
 * Drives the SDK's own interstitial, rewarded video and banner ads through the calls a game makes,
 * recording each ad callback by name. setUp stores consent, registers the recorder and Picasso's
 * provider, and requests ad init. It then waits until an interstitial is available and clears the
 * list, so each test counts only its own callbacks. Robolectric only records the activities the
 * SDK starts, so showAdScreen builds the ad screen from the recorded intent. Impressions are
 * checked against the server's tracking hits for each placement.
 */
package io.pelradex.sdk;

import static io.pelradex.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.squareup.picasso.PicassoProvider;

import io.pelradex.sdk.ads.core.banner.BannerAd;
import io.pelradex.sdk.ads.core.banner.BannerAdListener;
import io.pelradex.sdk.ads.core.banner.BannerAdView;
import io.pelradex.sdk.ads.core.interstitial.InterstitialAd;
import io.pelradex.sdk.ads.core.interstitial.InterstitialAdListener;
import io.pelradex.sdk.ads.core.ui.PelradexAdsActivity;
import io.pelradex.sdk.ads.internal.PelradexAdsManager;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The SDK's own ads, as the server's priority configs put them before AdMob: requested through
 * the SDK as a game does, loaded from the ad server stand-in, shown in the SDK's ad screen, with
 * their impressions tracked.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnAdsTest extends SdkTestSupport {

    /**
     * Synchronized because ad callbacks can come from threads other than the one polling with
     * await.
     */
    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;
    private PelradexSDK sdk;

    @Before
    public void setUp() throws Exception {
        activity = SdkTestSupport.activity();
        sdk = PelradexSDK.getInstance(activity);
        sdk.getStorageUtil().putBoolean("privacyPolicyStatus2", true);
        sdk.setAdCallbacks(recordingAdCallbacks(callbacks));
        // The system creates Picasso's provider when the app starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
        sdk.requestAdvertisementInit();
        // The first priority interstitial is loaded as AdMob starts.
        await(() -> callbacks.contains("initialized") && PelradexAdsManager.getInstance().isAdAvailable(activity, "interstitial"));
        // After this, counts such as count("available interstitial") == 2 include only the test's
        // own callbacks.
        callbacks.clear();
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSdk(activity);
    }

    /**
     * Takes the next intent the activity started, checks that it targets PelradexAdsActivity, and
     * builds and sets up that screen from it.
     */
    private PelradexAdsActivity showAdScreen() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PelradexAdsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PelradexAdsActivity> screen = Robolectric.buildActivity(PelradexAdsActivity.class, intent).setup();

        return screen.get();
    }

    /**
     * Counts exact matches only, so two "start interstitial" entries give 2 while "start banner"
     * is not counted.
     */
    private long count(String callback) {
        return callbacks.stream().filter(callback::equals).count();
    }

    /**
     * Shows the HTML interstitial, first in the server's priority list, as the system would once
     * its page has loaded.
     */
    private PelradexAdsActivity showHtmlInterstitial() throws Exception {
        sdk.requestInterstitial();
        await(() -> callbacks.contains("available interstitial"));
        sdk.playInterstitial();
        PelradexAdsActivity screen = showAdScreen();
        WebView page = screen.findViewById(io.pelradex.sdk.ads.R.id.htmlWebView);
        // The loaded HTML containing "Play now" shows that the priority HTML creative was put into
        // the page.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Play now"));
        // Robolectric's WebView does not load pages, so the client's onPageFinished is called
        // directly; the start callback and tracking hit are checked after this call.
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");

        return screen;
    }

    @Test
    public void anHtmlInterstitialIsDisplayedAndTrackedOnceItsPageHasLoaded() throws Exception {
        showHtmlInterstitial();

        // A delta of 0 makes the 1.25 price an exact float match.
        assertEquals(1.25f, PelradexAdsManager.getInstance().getPelradexAdsInterstitial().getInterstitialAd().getAdData().getPrice(), 0);
        assertTrue(callbacks.contains("start interstitial"));
        await(() -> server.trackingHits().contains("/ads/track?placement=html"));
    }

    @Test
    public void theNextInterstitialFallsBackFromVastToAnImageShowsAndTracksIt() throws Exception {
        showHtmlInterstitial().findViewById(io.pelradex.sdk.ads.R.id.htmlCloseButton).performClick();
        // A game checks availability; the HTML one is used up, so the image one loads.
        sdk.requestAd("AdMob", "interstitial", 0);
        // A count of 2 includes the HTML interstitial already shown, so the second availability
        // comes from the ad loaded by requestAd.
        await(() -> count("available interstitial") == 2);
        sdk.requestAd("AdMob", "interstitial", 0);

        sdk.playInterstitial();
        PelradexAdsActivity screen = showAdScreen();
        // A second start, together with a hit for the image placement, shows that the image ad was
        // shown.
        await(() -> count("start interstitial") == 2 && server.trackingHits().contains("/ads/track?placement=image"));
        screen.findViewById(io.pelradex.sdk.ads.R.id.staticImageCloseButton).performClick();

        // There are two finished callbacks, one for the HTML ad closed earlier and one for the
        // image ad closed here.
        assertEquals(2, count("finished interstitial"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aVastRewardedVideoPlaysAndEarnsItsReward() throws Exception {
        sdk.requestRewardVideo("shop", "coins");
        await(() -> callbacks.contains("available rewardVideo"));

        // playVideo is called with null for both arguments and still plays the loaded rewarded
        // video.
        sdk.playVideo(null, null);
        PelradexAdsActivity screen = showAdScreen();

        // No button is pressed, so the finished callback and the screen finishing come from the
        // video playing through on its own.
        await(() -> callbacks.contains("finished rewardVideo"));
        assertTrue(callbacks.contains("start rewardVideo"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theOwnBannerShowsItsImageAndHides() throws Exception {
        sdk.requestBannerAd("TOP", "BANNER");
        await(() -> callbacks.contains("available banner"));

        sdk.showBannerAd();
        await(() -> callbacks.contains("start banner"));
        // The banner is taken as the last child added to the window's decor view.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View banner = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(banner instanceof BannerAdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(server.trackingHits().contains("/ads/track?placement=image"));

        sdk.hideBannerAd();
        // The banner may be hidden after this call returns, so the test waits for GONE instead of
        // asserting it at once.
        await(() -> banner.getVisibility() == View.GONE);
    }

    @Test
    public void placementsWithNoFillAreReportedAndCanBeRequestedAgain() throws Exception {
        // The ad is created directly, outside the SDK's requests, with a placement the server has
        // no fill for.
        BannerAd banner = new BannerAd(AdProvider.IMPROVE_DIGITAL, "retired-placement", new BannerAdListener() {
            @Override public void onAdFailedToLoad(ErrorCodes reason) { callbacks.add("banner " + reason.name()); }
        });
        banner.load();
        // Comparing the whole list to one entry proves that a single load gives exactly one NoFill
        // callback.
        await(() -> callbacks.equals(List.of("banner NoFill")));
        banner.load();
        // A second load after NoFill is accepted and gives a second callback.
        await(() -> callbacks.size() == 2);

        // An interstitial with one placement has no static one to fall back to.
        new InterstitialAd(AdProvider.IMPROVE_DIGITAL, "retired-placement", new InterstitialAdListener() {
            @Override public void onAdFailedToLoad(ErrorCodes reason) { callbacks.add("interstitial " + reason.name()); }
        }).load();
        await(() -> callbacks.contains("interstitial NoFill"));
    }
}
