/*
 * Runs the Ogury custom events under Robolectric through AdMob's public ad classes. Every callback
 * is recorded as a string in calls, so each test checks the exact order of events. Loading and
 * showing finish asynchronously on the main looper, so each step is followed by idle() before
 * asserting. Two tests call a custom event directly instead: one checks that an empty ad unit
 * gives a no-fill failure, the other checks which contexts and formats let the rewarded event
 * initialise.
 */
package com.admob.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ogury.ed.OguryBannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The Ogury custom events, loaded by the AdMob stand-in's mediation for the units set up for them. */
@RunWith(RobolectricTestRunner.class)
public class PresageCustomEventsTest {

    /**
     * Shared by both listeners. JUnit creates a new test instance for each test method, so every
     * test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Used when a custom event is called directly. It records the same strings as adListener so
     * the assertions read alike.
     */
    private final CustomEventInterstitialListener interstitialListener = new CustomEventInterstitialListener() {
        @Override public void onAdLoaded() { calls.add("loaded"); }

        @Override public void onAdFailedToLoad(int errorCode) { calls.add("failed " + errorCode); }

        @Override public void onAdOpened() { calls.add("opened"); }

        @Override public void onAdClosed() { calls.add("closed"); }
    };

    private final AdListener adListener = new AdListener() {
        @Override public void onAdLoaded() { calls.add("loaded"); }

        @Override public void onAdFailedToLoad(int errorCode) { calls.add("failed " + errorCode); }

        @Override public void onAdOpened() { calls.add("opened"); }

        @Override public void onAdClosed() { calls.add("closed"); }
    };

    /**
     * Runs every task queued on Robolectric's main looper; without it, the asynchronous callbacks
     * would not yet have arrived when the test asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interstitialLoadsThroughAdMobMediationAndShows() {
        InterstitialAd interstitial = new InterstitialAd(RuntimeEnvironment.getApplication());
        interstitial.setAdUnitId("ogury-interstitial");
        interstitial.setAdListener(adListener);
        interstitial.loadAd(new AdRequest.Builder().build());
        idle();
        interstitial.show();
        idle();
        // The show must both open and close the interstitial within the idle, and no failure may
        // appear in the list.
        assertEquals(List.of("loaded", "opened", "closed"), calls);
    }

    @Test
    public void interstitialWithoutAdUnitIsNoFill() {
        // An empty server parameter must end in exactly one no-fill failure and no other callback.
        new PresageInterstitialCustomEvent().requestInterstitialAd(RuntimeEnvironment.getApplication(), interstitialListener, "", null, null);
        idle();
        assertEquals(List.of("failed " + AdRequest.ERROR_CODE_NO_FILL), calls);
    }

    @Test
    public void optinVideoLoadsThroughAdMobMediationAndRewardsTheUser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same set-up activity is used both to create and to show the rewarded ad.
        final RewardedAd rewardedAd = new RewardedAd(activity, "ogury-rewarded");
        rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override public void onRewardedAdLoaded() { calls.add("loaded"); }
        });
        idle();
        rewardedAd.show(activity, new RewardedAdCallback() {
            @Override public void onRewardedAdOpened() { calls.add("opened"); }

            @Override public void onRewardedAdClosed() { calls.add("closed"); }

            @Override public void onUserEarnedReward(RewardItem rewardItem) {
                calls.add("reward " + rewardItem.getType() + " " + rewardItem.getAmount());
            }
        });
        idle();
        // The reward must arrive between opened and closed, with type "reward" and amount 1, which
        // makes the string "reward reward 1".
        assertEquals(List.of("loaded", "opened", "reward reward 1", "closed"), calls);
    }

    @Test
    public void bannerLoadsThroughAdMobMediationAndShowsTheOguryView() {
        AdView banner = new AdView(RuntimeEnvironment.getApplication());
        banner.setAdSize(AdSize.BANNER);
        banner.setAdUnitId("ogury-banner");
        banner.setAdListener(adListener);
        banner.loadAd(new AdRequest.Builder().build());
        idle();
        assertEquals(List.of("loaded"), calls);
        // The banner's first child must be the Ogury banner view, showing that the custom event
        // placed its own view inside the AdView.
        assertTrue(banner.getChildAt(0) instanceof OguryBannerAdView);
    }

    @Test
    public void optinVideoInitialisationNeedsAnActivityAndARewardedUnit() {
        final List<String> results = new ArrayList<>();
        InitializationCompleteCallback callback = new InitializationCompleteCallback() {
            @Override public void onInitializationSucceeded() { results.add("ok"); }

            @Override public void onInitializationFailed(String error) { results.add("failed"); }
        };
        Context application = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle parameters = new Bundle();
        // All three configurations carry the same parameters, so only the context and the format
        // differ between the calls.
        parameters.putString("parameter", "video-unit");

        PresageOptinVideoCustomEvent event = new PresageOptinVideoCustomEvent();
        event.initialize(application, callback, Collections.singletonList(new MediationConfiguration(AdFormat.REWARDED, parameters)));
        event.initialize(activity, callback, Collections.singletonList(new MediationConfiguration(AdFormat.BANNER, parameters)));
        event.initialize(activity, callback, Collections.singletonList(new MediationConfiguration(AdFormat.REWARDED, parameters)));
        assertEquals(List.of("failed", "failed", "ok"), results);
        // Version info must be available whatever the initialisation results were.
        assertTrue(event.getSDKVersionInfo() != null);
    }
}
