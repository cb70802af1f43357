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

import io.pelradex.sdk.ads.AdCallbacks;
import io.pelradex.sdk.ads.OnAdsListener;
import io.pelradex.sdk.ads.core.banner.BannerAdView;
import io.pelradex.sdk.ads.core.ui.PelradexAdsActivity;
import io.pelradex.sdk.ads.internal.PelradexAdsManager;
import io.pelradex.sdk.ads.providers.AdProvider;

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
 * The SDK's own ads, as an AdMob priority config calls on them: requested from the ad server
 * stand-in, shown in the SDK's ad screen, with their impressions tracked.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnAdsTest extends SdkTestSupport {

    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;

    @Before
    public void setUp() {
        activity = SdkTestSupport.activity();
        PelradexSDK.getInstance(activity).setAdCallbacks(new AdCallbacks(new OnAdsListener() {
            @Override public void AdsInitialized() { }

            @Override public void AdAvailable(String adType) { callbacks.add("available " + adType); }

            @Override public void AdNotAvailable(String adType) { callbacks.add("notAvailable " + adType); }

            @Override public void AdStart(String adType) { callbacks.add("start " + adType); }

            @Override public void AdFinished(String adType) { callbacks.add("finished " + adType); }
        }));
        // The system creates Picasso's provider when the app starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
        PelradexAdsManager.getInstance().initialise(activity);
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.resetSdk(activity);
    }

    private PelradexAdsActivity showAdScreen() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PelradexAdsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PelradexAdsActivity> screen = Robolectric.buildActivity(PelradexAdsActivity.class, intent).setup();

        return screen.get();
    }

    @Test
    public void anImageInterstitialFallsBackFromVastShowsAndTracksItsImpression() throws Exception {
        PelradexAdsManager.getInstance().requestPelradexAdsInterstitial(activity, AdProvider.IMPROVE_DIGITAL, "no-such-placement", "image-placement", true, false);
        await(() -> callbacks.contains("available interstitial"));

        PelradexAdsManager.getInstance().showPelradexAdsInterstitial(activity);
        PelradexAdsActivity screen = showAdScreen();
        await(() -> callbacks.contains("start interstitial") && server.trackingHits().contains("/ads/track?placement=image"));
        screen.findViewById(io.pelradex.sdk.ads.R.id.staticImageCloseButton).performClick();

        assertTrue(callbacks.contains("finished interstitial"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anHtmlInterstitialIsDisplayedOnceItsPageHasLoaded() throws Exception {
        PelradexAdsManager.getInstance().requestPelradexAdsInterstitial(activity, AdProvider.IMPROVE_DIGITAL, "no-such-placement", "html-placement", true, false);
        await(() -> callbacks.contains("available interstitial"));

        PelradexAdsManager.getInstance().showPelradexAdsInterstitial(activity);
        PelradexAdsActivity screen = showAdScreen();
        WebView page = screen.findViewById(io.pelradex.sdk.ads.R.id.htmlWebView);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Play now"));
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");

        assertTrue(callbacks.contains("start interstitial"));
    }

    @Test
    public void aVastRewardedVideoPlaysAndEarnsItsReward() throws Exception {
        PelradexAdsManager.getInstance().requestPelradexAdsRewardVideo(activity, AdProvider.IMPROVE_DIGITAL, "vast-placement", true, false);
        await(() -> callbacks.contains("available rewardVideo"));

        PelradexAdsManager.getInstance().showAdMobRewardVideo(activity);
        PelradexAdsActivity screen = showAdScreen();

        await(() -> callbacks.contains("finished rewardVideo"));
        assertTrue(callbacks.contains("start rewardVideo"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theOwnBannerShowsItsImageAndHides() throws Exception {
        PelradexAdsManager.getInstance().requestPelradexAdsBanner(activity, AdProvider.IMPROVE_DIGITAL, "image-placement", "TOP", "BANNER", true, false);
        await(() -> callbacks.contains("available banner"));

        PelradexAdsManager.getInstance().showPelradexAdsBanner(activity);
        await(() -> callbacks.contains("start banner"));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View banner = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(banner instanceof BannerAdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(server.trackingHits().contains("/ads/track?placement=image"));

        PelradexAdsManager.getInstance().hidePelradexAdsBanner(activity);
        await(() -> banner.getVisibility() == View.GONE);
    }

    @Test
    public void anUnknownPlacementIsNoFill() throws Exception {
        PelradexAdsManager.getInstance().requestPelradexAdsRewardVideo(activity, AdProvider.IMPROVE_DIGITAL, "no-such-placement", true, false);

        await(() -> callbacks.contains("notAvailable rewardVideo"));
    }
}
