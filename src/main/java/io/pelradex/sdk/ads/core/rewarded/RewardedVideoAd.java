package io.pelradex.sdk.ads.core.rewarded;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import io.pelradex.sdk.ads.PelradexAds;
import io.pelradex.sdk.ads.core.base.AdData;
import io.pelradex.sdk.ads.core.base.BaseAd;
import io.pelradex.sdk.ads.core.request.AdType;
import io.pelradex.sdk.ads.core.request.RequestListener;
import io.pelradex.sdk.ads.core.request.RequestType;
import io.pelradex.sdk.ads.core.ui.PelradexAdsActivity;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.providers.improvedigital.ImproveDigitalRequest;
import io.pelradex.sdk.ads.providers.improvedigital.ImproveDigitalResponse;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.ads.utils.logging.LoggingUtilAds;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Used for rendering and requesting rewarded video ads.
 */
public class RewardedVideoAd extends BaseAd {

    private RewardedVideoAdListener adListener;

    /**
     * Create a new rewarded video ad for the specified provider and a single placement id. Non-null {@link RewardedVideoAdListener} required.
     *
     * @param provider    provider of the current ad.
     * @param placementId placement id for the current ad.
     * @param adListener  {@link RewardedVideoAdListener} used for the current ad.
     */
    public RewardedVideoAd(AdProvider provider, String placementId, RewardedVideoAdListener adListener) {
        // The single placement id is wrapped so that the base class always holds a one-element
        // array.
        super(provider, new String[]{placementId});
        if (adListener == null) {
            throw new IllegalArgumentException("Ad listener cannot be null");
        }
        this.adListener = adListener;
    }

    /**
     * Get the {@link RewardedVideoAdListener} used for this ad.
     *
     * @return the {@link RewardedVideoAdListener} used for this ad.
     */
    public RewardedVideoAdListener getAdListener() {
        return adListener;
    }

    /**
     * Request a new ad from the current provider.
     */
    @Override
    public void load() {
        // A second load while a request is in flight is dropped silently, with no callback, so the
        // first request's result is the only one the listener receives.
        if (isLoading) {
            return;
        }

        if(!PelradexAds.getInstance().isInitialized()) {
            adListener.onAdFailedToLoad(ErrorCodes.NotInitialized);
            return;
        }

        Context context = PelradexAds.getInstance().getContext();
        if (context == null) {
            adListener.onAdFailedToLoad(ErrorCodes.NullContext);
            return;
        }

        // Only the first placement id is used, because the constructor always wraps the single id
        // in a one-element array; a null or empty id fails here, before any request is built.
        if(placementIds == null || placementIds[0] == null || placementIds[0].isEmpty()) {
            adListener.onAdFailedToLoad(ErrorCodes.NullPlacementId);
            return;
        }

        // Improve Digital is the only provider this class can load from; any other provider fails
        // at once with UnknownProvider.
        if(provider != AdProvider.IMPROVE_DIGITAL) {
            adListener.onAdFailedToLoad(ErrorCodes.UnknownProvider);
            return;
        }

        if (PelradexAds.getInstance().isProviderInitialized(AdProvider.IMPROVE_DIGITAL)) {
            // Request Improve Digital ad
            ImproveDigitalRequest request = new ImproveDigitalRequest(context,placementIds[0], AdType.REWARDED_VIDEO, RequestType.VAST, new RequestListener() {
                @Override
                public void onSuccess(String response) {
                    ImproveDigitalResponse idResponse = new ImproveDigitalResponse(response, AdType.REWARDED_VIDEO);
                    if (idResponse.isError()) {
                        // Every completion path clears isLoading, so a failed response lets the
                        // next load() issue a fresh request.
                        isLoading = false;
                        adListener.onAdFailedToLoad(idResponse.getError());
                    } else {
                        // A fresh AdData is built for each successful response, and isLoaded is
                        // set before onAdLoaded so the listener can call show() from inside that
                        // callback.
                        adData = new AdData();
                        adData.populateWithImproveDigitalResponse(idResponse);
                        isLoading = false;
                        isLoaded = true;
                        adListener.onAdLoaded();
                    }
                }

                @Override
                public void onFailure(ErrorCodes errorCode) {
                    isLoading = false;
                    adListener.onAdFailedToLoad(errorCode);
                }
            }, null);

            // The flag is set before subscribe(), so a callback on the main thread cannot clear it
            // before it is set, whichever thread load runs on.
            isLoading = true;
            // The network request runs on the computation scheduler and results are observed on
            // the main thread, so listener callbacks run on the UI thread.
            request.loadRequest().subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(request.requestObserver);
        } else {
            adListener.onAdFailedToLoad(ErrorCodes.NotInitialized);
        }
    }

    /**
     * Set the {@link RewardedVideoAdListener} used for this ad.
     *
     * @param adListener {@link RewardedVideoAdListener} used for this ad.
     */
    public void setAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Show the loaded rewarded video ad.
     * Sends an error callback if the ad is not loaded.
     * To see if the rewarded video can be displayed, check that an ad is currently loaded.
     */
    @Override
    public void show() {
        // If the SDK is not initialized, send error back
        if (!PelradexAds.getInstance().isInitialized()) {
            // An uninitialized SDK is reported through onAdFailedToLoad rather than
            // onAdFailedToDisplay, unlike the later checks in this method.
            adListener.onAdFailedToLoad(ErrorCodes.NotInitialized);
            return;
        }

        // If ad is not loaded, send an error back
        if (!isLoaded) {
            adListener.onAdFailedToDisplay(ErrorCodes.NotLoaded);
            return;
        }

        // Show ad
        Context context = PelradexAds.getInstance().getContext();
        if (context == null) {
            adListener.onAdFailedToDisplay(ErrorCodes.NullContext);
            return;
        }

        LoggingUtilAds.d("Showing rewarded ad with data: " + new Gson().toJson(adData));
        // The activity reads the ad from this static setter, so it must be set before the activity
        // is started.
        PelradexAdsActivity.setRewardedVideoAd(this);
        Intent intent = new Intent(context, PelradexAdsActivity.class);
        intent.putExtra("adType", "rewardedVideo");
        intent.putExtra("provider", getProvider().toString());
        // NEW_TASK is needed because the context may be the application context, which cannot
        // start an activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
