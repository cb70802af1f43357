/*
 * Serves Ogury opt-in (rewarded) video through the Google mobile ads adapter API, acting at once
 * as the adapter, as the rewarded ad handed to the mediation layer and as the SDK's video
 * callback. initialize checks the context and configurations, and loadRewardedAd keeps the load
 * callback and creates a fresh video via loadAd. When the SDK reports a load, onSuccess returns
 * the rewarded callback, which later display, close and reward events use. Load failures and SDK
 * errors go to the load callback as stringified error codes.
 */
package com.admob.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.admob.mobileads.utils.OguryMediationUtils;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import io.presage.Presage;
import io.presage.common.AdConfig;
import io.presage.common.PresageSdk;
import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.optinvideo.PresageOptinVideo;
import io.presage.interstitial.optinvideo.PresageOptinVideoCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom event rewarded video implementation.
 */
public class PresageOptinVideoCustomEvent extends Adapter implements MediationRewardedAd, PresageOptinVideoCallback {

    private PresageOptinVideo optinVideo;
    /**
     * Set by each loadRewardedAd; load outcomes and errors are reported here.
     */
    private MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback;
    /**
     * Null until the SDK reports a load, so display, close and reward events before that are
     * dropped.
     */
    private MediationRewardedAdCallback rewardedCallback;
    private ConfigurationParser configParser;

    @Override
    public void loadRewardedAd(final MediationRewardedAdConfiguration configuration, final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {

        Context context = configuration.getContext();
        OguryMediationUtils.configureMediation(context);
        // The ad configuration string comes from the "parameter" server key, the same key read in
        // initialize.
        String serverParameter = configuration.getServerParameters().getString("parameter");
        this.loadCallback = callback;
        configParser = new ConfigurationParser(serverParameter);
        // With an asset key, the SDK is started and the parsed ad unit id is used as given.
        // Otherwise the whole parameter is used as the unit id, and an empty parameter fails at
        // once with an invalid-request code.
        if (!TextUtils.isEmpty(serverParameter) &&
                !TextUtils.isEmpty(configParser.getAssetKey())) {
            Presage.getInstance().start(configParser.getAssetKey(),context);
            loadAd(context, configParser.getAdUnitId());
        } else {
            if (!TextUtils.isEmpty(serverParameter)) {
                loadAd(context, serverParameter);
            } else {
                this.loadCallback.onFailure(String.valueOf(AdRequest.ERROR_CODE_INVALID_REQUEST));
            }
        }
    }

    @Override
    public void initialize(final Context context,
                           final InitializationCompleteCallback initializationCompleteCallback,
                           final List<MediationConfiguration> mediationConfigurations) {
        // Fails early unless given an Activity context, and the message goes back to the mediation
        // layer.
        if (!(context instanceof Activity)) {
            initializationCompleteCallback.onInitializationFailed(
                    "Ogury SDK requires an Activity context to initialize");
            return;
        }

        List<String> adUnitIds = new ArrayList<>();

        // Only rewarded-format configurations count, and an entry counts even when its parameter
        // is missing.
        for (MediationConfiguration configuration : mediationConfigurations) {
            if (configuration.getFormat() == AdFormat.REWARDED) {
                Bundle serverParameters = configuration.getServerParameters();
                adUnitIds.add(serverParameters.getString("parameter"));
            }
        }

        if (adUnitIds.isEmpty()) {
            initializationCompleteCallback.onInitializationFailed(
                    "Ogury SDK requires an AdUnitId for Optin Video");
            return;
        }

        initializationCompleteCallback.onInitializationSucceeded();

    }

    /**
     * Use adapter version; a fourth part is folded into the micro version
     * (a.b.c.d -> a.b.cd), a.b.c is used as is.
     *
     * @return The version of the ad adapter.
     */
    @Override
    public VersionInfo getVersionInfo() {

        String version = "1.0.0";
        String[] splitted = version.split("\\.");

        int major = Integer.parseInt(splitted[0]);
        int minor = Integer.parseInt(splitted[1]);
        int micro = splitted.length > 3
                ? Integer.parseInt(splitted[2])*100 + Integer.parseInt(splitted[3])
                : Integer.parseInt(splitted[2]);

        return new VersionInfo(major, minor, micro);

    }

    @Override
    public VersionInfo getSDKVersionInfo() {

        // Any failure, such as a null version, fewer than three parts or a non-numeric part, falls
        // back to 1.0.0.
        try {
            String version = PresageSdk.getAdsSdkVersion();
            version = normalizeVersion(version);
            String[] splitted = version.split("\\.");

            int major = Integer.parseInt(splitted[0]);
            int minor = Integer.parseInt(splitted[1]);
            int micro = Integer.parseInt(splitted[2]);

            return new VersionInfo(major, minor, micro);

        } catch (Exception e) {}

        return new VersionInfo(1, 0, 0);
    }


    private String normalizeVersion(String version) {

        String[] splitted;

        // cut out the string at '-' if necessary
        if (version.indexOf('-') > 0) {
            splitted = version.substring(0, version.indexOf('-')).split("\\.");
        } else {
            splitted = version.split("\\.");
        }

        return splitted[0].concat(".").concat(splitted[1]).concat(".").concat(splitted[2]);

    }

    // MediationRewardedAd implementations

    @Override
    public void showAd(final Context context) {
        // Showing is silently skipped until the SDK reports the video as loaded.
        if (optinVideo != null && optinVideo.isLoaded()) {
            optinVideo.show();
        }
    }

    // PresageOptinVideoCallback implementations

    @Override
    public void onAdRewarded(final RewardItem rewardItem) {
        if (rewardedCallback != null) {
            // Adapting Presage reward to Google reward model
            com.google.android.gms.ads.rewarded.RewardItem reward =
                    new com.google.android.gms.ads.rewarded.RewardItem() {
                        @Override
                        public String getType() {
                            return rewardItem.getName();
                        }
                        @Override
                        public int getAmount() {
                            try {
                                // Reward values are strings: "5" gives 5, while a null or
                                // non-numeric value such as "ten" gives 1.
                                return Integer.parseInt(rewardItem.getValue());
                            } catch (Exception e) {
                                return 1;
                            }
                        }
                    };
            rewardedCallback.onUserEarnedReward(reward);
        }
    }

    @Override
    public void onAdAvailable() {}

    @Override
    public void onAdNotAvailable() {
        // No fill is reported both when the SDK has no ad and when loading fails.
        if (loadCallback != null) {
            loadCallback.onFailure(String.valueOf(AdRequest.ERROR_CODE_NO_FILL));
        }
    }

    @Override
    public void onAdLoaded() {
        if (loadCallback != null) {
            // The returned callback is kept for this ad's display, close and reward events.
            rewardedCallback = loadCallback.onSuccess(this);
        }
    }

    @Override
    public void onAdNotLoaded() {
        if (loadCallback != null)
            loadCallback.onFailure(String.valueOf(AdRequest.ERROR_CODE_NO_FILL));
    }

    @Override
    public void onAdDisplayed() {
        if (rewardedCallback != null) {
            // Impression, open and video start are reported together, in this order, when the SDK
            // shows the ad.
            rewardedCallback.reportAdImpression();
            rewardedCallback.onAdOpened();
            rewardedCallback.onVideoStart();
        }
    }

    @Override
    public void onAdClosed() {
        if (rewardedCallback != null)
            rewardedCallback.onAdClosed();
    }

    @Override
    public void onAdError(int errorCode) {
        if (this.loadCallback != null) {
            // SDK error codes are mapped through ErrorHandler and reported as load failures,
            // whatever phase they occur in.
            this.loadCallback.onFailure(String.valueOf(ErrorHandler.toAdMobErrorCode(errorCode)));
        }
    }

    // Private methods

    /**
     * Fetch the rewarded video ad from PresageOptinVideo SDK and cache it for display when provided
     * unit is ready.
     *
     * @param context Context used to create the ad.
     * @param unitId The id of the desired ad unit provided in the integration.
     */
    private void loadAd(Context context, String unitId) {
        // Each call replaces any earlier video, and the callback is attached before load() so that
        // load results reach this object.
        this.optinVideo = new PresageOptinVideo(context, new AdConfig(unitId));
        this.optinVideo.setOptinVideoCallback(this);
        this.optinVideo.load();
    }

}
