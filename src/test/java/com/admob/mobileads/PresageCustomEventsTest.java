package com.admob.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The Ogury custom events, driven as AdMob's mediation drives them. */
@RunWith(RobolectricTestRunner.class)
public class PresageCustomEventsTest {

    private final List<String> calls = new ArrayList<>();

    private final CustomEventInterstitialListener interstitialListener = new CustomEventInterstitialListener() {
        @Override public void onAdLoaded() { calls.add("loaded"); }

        @Override public void onAdFailedToLoad(int errorCode) { calls.add("failed " + errorCode); }

        @Override public void onAdOpened() { calls.add("opened"); }

        @Override public void onAdClosed() { calls.add("closed"); }
    };

    @Test
    public void interstitialLoadsFromItsConfigurationAndShows() {
        PresageInterstitialCustomEvent event = new PresageInterstitialCustomEvent();
        event.requestInterstitialAd(RuntimeEnvironment.getApplication(), interstitialListener,
                "{\"asset_key\":\"OGY-1\",\"ad_unit_id\":\"unit\"}", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        event.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loaded", "opened", "closed"), calls);
    }

    @Test
    public void interstitialWithoutAdUnitIsNoFill() {
        new PresageInterstitialCustomEvent().requestInterstitialAd(RuntimeEnvironment.getApplication(), interstitialListener, "", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed " + AdRequest.ERROR_CODE_NO_FILL), calls);
    }

    @Test
    public void optinVideoRewardsTheUser() {
        Bundle parameters = new Bundle();
        parameters.putString("parameter", "video-unit");
        final PresageOptinVideoCustomEvent event = new PresageOptinVideoCustomEvent();
        final MediationRewardedAdCallback rewardedCallback = new MediationRewardedAdCallback() {
            @Override public void onAdOpened() { calls.add("opened"); }

            @Override public void onAdClosed() { calls.add("closed"); }

            @Override public void reportAdImpression() { calls.add("impression"); }

            @Override public void onVideoStart() { calls.add("video"); }

            @Override public void onUserEarnedReward(RewardItem rewardItem) {
                calls.add("reward " + rewardItem.getType() + " " + rewardItem.getAmount());
            }
        };
        event.loadRewardedAd(new MediationRewardedAdConfiguration(RuntimeEnvironment.getApplication(), parameters),
                new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
                    @Override public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) {
                        calls.add("loaded");
                        return rewardedCallback;
                    }

                    @Override public void onFailure(String error) { calls.add("failed " + error); }
                });
        shadowOf(Looper.getMainLooper()).idle();
        event.showAd(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loaded", "impression", "opened", "video", "reward reward 1", "closed"), calls);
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
        parameters.putString("parameter", "video-unit");

        PresageOptinVideoCustomEvent event = new PresageOptinVideoCustomEvent();
        event.initialize(application, callback, Collections.singletonList(new MediationConfiguration(AdFormat.REWARDED, parameters)));
        event.initialize(activity, callback, Collections.singletonList(new MediationConfiguration(AdFormat.BANNER, parameters)));
        event.initialize(activity, callback, Collections.singletonList(new MediationConfiguration(AdFormat.REWARDED, parameters)));
        assertEquals(List.of("failed", "failed", "ok"), results);
        assertTrue(event.getSDKVersionInfo() != null);
    }
}
