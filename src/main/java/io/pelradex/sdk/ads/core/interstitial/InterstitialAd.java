package io.pelradex.sdk.ads.core.interstitial;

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
 * Loads an interstitial through a provider and shows it in PelradexAdsActivity. It holds either
 * one placement id, or a VAST id followed by a static id.
 */
public class InterstitialAd extends BaseAd {

	private InterstitialAdListener adListener;

	public InterstitialAd(AdProvider provider, String placementId, InterstitialAdListener adListener) {
		super(provider, new String[]{placementId});
		if (adListener == null) throw new IllegalArgumentException("Ad listener cannot be null");
		this.adListener = adListener;
	}

	public InterstitialAd(AdProvider provider, String vastPlacementId, String staticPlacementId, InterstitialAdListener adListener) {
		super(provider, new String[]{vastPlacementId, staticPlacementId});
		if (adListener == null) throw new IllegalArgumentException("Ad listener cannot be null");
		this.adListener = adListener;
	}

	public InterstitialAdListener getAdListener() {
		return adListener;
	}

	@Override
	public void load() {
		// isLoading is set before the request is subscribed, so a second load while one is in
		// flight is refused, while failures and successes reset it.
		if (isLoading) return; //Don't allow simultaneous requests
		//Make sure PelradexAds was initialized and we have a context
		if (!PelradexAds.getInstance().isInitialized()) {
			adListener.onAdFailedToLoad(ErrorCodes.NotInitialized);
			return;
		}
		Context context = PelradexAds.getInstance().getContext();
		if (context == null) {
			adListener.onAdFailedToLoad(ErrorCodes.NullContext);
			return;
		}
		//Make sure that the required variables are no null
		if (placementIds == null) {
			adListener.onAdFailedToLoad(ErrorCodes.NullPlacementId);
			return;
		}
		//Implement each provider separately
		if (provider == AdProvider.IMPROVE_DIGITAL) {
			//Make sure provider was also initialized separately
			if (!PelradexAds.getInstance().isProviderInitialized(AdProvider.IMPROVE_DIGITAL)) {
				adListener.onAdFailedToLoad(ErrorCodes.NotInitialized);
				return;
			}
			// With the single-id constructor placementIds has length 1, so a VAST error response
			// has no static placement to fall back to and is reported as it is.
			ImproveDigitalRequest vastRequest = new ImproveDigitalRequest(context, placementIds[0], AdType.INTERSTITIAL, RequestType.VAST, new RequestListener() {
				@Override
				public void onFailure(ErrorCodes errorCode) {
					isLoading = false;
					adListener.onAdFailedToLoad(errorCode);
				}
				@Override
				public void onSuccess(String responseString) {
					ImproveDigitalResponse response = new ImproveDigitalResponse(responseString, AdType.INTERSTITIAL);
					if (response.isError() && placementIds.length < 2) {
						isLoading = false;
						adListener.onAdFailedToLoad(response.getError());
					} else if (response.isError()) {
						ImproveDigitalRequest staticRequest = new ImproveDigitalRequest(context, placementIds[1], AdType.INTERSTITIAL, RequestType.STATIC, new RequestListener() {
							@Override
							public void onFailure(ErrorCodes errorCode) {
								isLoading = false;
								adListener.onAdFailedToLoad(errorCode);
							}
							@Override
							public void onSuccess(String responseString) {
								ImproveDigitalResponse response = new ImproveDigitalResponse(responseString, AdType.INTERSTITIAL);
								if (response.isError()) {
									isLoading = false;
									adListener.onAdFailedToLoad(response.getError());
								} else {
									// A new AdData replaces any earlier one, so a reload
									// overwrites the previously loaded ad.
									adData = new AdData();
									adData.populateWithImproveDigitalResponse(response);
									isLoading = false;
									isLoaded = true;
									adListener.onAdLoaded();
								}
							}
						}, null);
						// The network call runs on the computation scheduler and the listener
						// callbacks come back on the main thread.
						staticRequest.loadRequest()
								.subscribeOn(Schedulers.computation())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(staticRequest.requestObserver);
					} else {
						adData = new AdData();
						adData.populateWithImproveDigitalResponse(response);
						isLoading = false;
						isLoaded = true;
						adListener.onAdLoaded();
					}
				}
			}, null);
			// Set before subscribing, so a callback that arrives at once is not overwritten.
			isLoading = true;
			vastRequest.loadRequest()
					.subscribeOn(Schedulers.computation())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(vastRequest.requestObserver);
		} else {
			//Unknown provider?
			adListener.onAdFailedToLoad(ErrorCodes.UnknownProvider);
		}
	}

	public void setAdListener(InterstitialAdListener adListener) {
		this.adListener = adListener;
	}

	@Override
	public void show() {
		if (!PelradexAds.getInstance().isInitialized()) {
			adListener.onAdFailedToDisplay(ErrorCodes.NotInitialized);
			return;
		}
		//Don't allow showing an ad that wasn't loaded and has no data
		if (!isLoaded) {
			adListener.onAdFailedToDisplay(ErrorCodes.NotLoaded);
			return;
		}
		//We need to use the context to start an activity
		Context context = PelradexAds.getInstance().getContext();
		if (context == null) {
			adListener.onAdFailedToDisplay(ErrorCodes.NullContext);
			return;
		}
		LoggingUtilAds.d("Showing interstitial ad with data: " + new Gson().toJson(adData));

		//Set this ad to be static to be used inside PelradexAdsActivity
		PelradexAdsActivity.setInterstitialAd(this);
		Intent intent = new Intent(context, PelradexAdsActivity.class);
		intent.putExtra("adType", "interstitial");
		//Send AdProvider through Intent
		intent.putExtra("provider", getProvider().toString());
		//FLAG_ACTIVITY_NEW_TASK is required when starting new activities from application context
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
