package io.pelradex.sdk.ads.core.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import io.pelradex.sdk.ads.PelradexAds;
import io.pelradex.sdk.ads.core.base.AdData;
import io.pelradex.sdk.ads.core.base.BaseAd;
import io.pelradex.sdk.ads.core.request.AdType;
import io.pelradex.sdk.ads.core.request.RequestListener;
import io.pelradex.sdk.ads.core.request.RequestType;
import io.pelradex.sdk.ads.core.tracking.TrackingRequest;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.providers.improvedigital.ImproveDigitalRequest;
import io.pelradex.sdk.ads.providers.improvedigital.ImproveDigitalResponse;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.ads.utils.logging.LoggingUtilAds;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Base class used for all Banner ads
 */
public class BannerAd extends BaseAd {

    private boolean burlTracked, isShowing, wasDestroyed;
    private BannerAdListener adListener;
    private BannerAdSize adSize = BannerAdSize.SMART_BANNER;
    private BannerAdPosition adPosition = BannerAdPosition.BOTTOM;
    private BannerAdView adView;
    private final int bannerAdViewId = View.generateViewId();
    private Handler refreshHandler ;
    private int refreshRate = 60000;
    private Runnable refreshRunnable;

    /**
     * The Banner Ad Constructor
     *
     * @param adProviderId The banner ad provider
     * @param placementId  The Id of the placement that we want to get our ads
     * @param adListener   The ad events listener
     */
    public BannerAd(AdProvider adProviderId, String placementId, BannerAdListener adListener) {
        // The listener check runs only after the base constructor and the view creation, so a null
        // listener still creates a BannerAdView before the exception is thrown.
        super(adProviderId, new String[]{placementId});
        Context context = PelradexAds.getInstance().getContext();
        adView = new BannerAdView(context);
        if (adListener == null) {
            throw new IllegalArgumentException("Ad listener cannot be null");
        }
        this.adListener = adListener;
        // Posting to the main looper keeps refresh work on the UI thread, where the view is
        // touched.
        refreshHandler = new Handler(Looper.getMainLooper());
        // The runnable re-posts itself after each refresh, so refreshes repeat every refreshRate
        // milliseconds until destroy removes the callbacks.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshAd();
                if (refreshHandler != null)
                    refreshHandler.postDelayed(refreshRunnable,refreshRate);
            }
        };
        // The first refresh is scheduled at construction, one refreshRate (60000 ms) later,
        // whether or not the ad was ever loaded or shown.
        refreshHandler.postDelayed(refreshRunnable,refreshRate);
    }

    /**
     * Refreshes the current banner ad
     */
    private void refreshAd() {
        // Refreshes are skipped while the banner is hidden, but the timer keeps running and tries
        // again on the next tick.
        if (!isShowing)
            return;
        final Context context = PelradexAds.getInstance().getContext();
        if (context == null) {
            adListener.onAdFailedToDisplay(ErrorCodes.NullContext);
            return;
        }
        LoggingUtilAds.d("Refreshing banner ad");
        if (provider == AdProvider.IMPROVE_DIGITAL) {
            final BannerAd bannerAd = this;
            final ImproveDigitalRequest request = new ImproveDigitalRequest(context, placementIds[0], AdType.BANNER,
                    RequestType.STATIC, new RequestListener() {
                @Override
                public void onFailure(ErrorCodes errorCode) {
                    isLoading = false;
                    adListener.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onSuccess(String response) {
                    ImproveDigitalResponse responseObject = new ImproveDigitalResponse(response, AdType.BANNER);
                    if (responseObject.isError()) {
                        // The view clears isLoading once a creative loads; an error reply clears it here.
                        isLoading = false;
                        adListener.onAdFailedToLoad(responseObject.getError());
                    } else {
                        adData = new AdData();
                        adData.populateWithImproveDigitalResponse(responseObject);
                        // A response can arrive after destroy has cleared adView; returning here
                        // avoids loading into a destroyed view.
                        if (wasDestroyed)
                            return;
                        adView.loadAd(bannerAd, adSize, adPosition, adListener);
                        LoggingUtilAds.d("Showing banner ad with data: " + new Gson().toJson(adData));
                        if (adData.getBurl() != null) {
                            final TrackingRequest burlTracking = new TrackingRequest(context, adData.getBurl());
                            burlTracking.loadRequest().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(burlTracking.requestObserver);
                            // Each refreshed creative fires its own burl once on arrival, since
                            // the refreshed ad is already on screen.
                            burlTracked = true;
                        }
                    }
                }
            }, adSize);
            // isLoading is set before subscribing, so a reply that comes back at once clears it.
            isLoading = true;
            request.loadRequest().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(request.requestObserver);
        }
    }

    /**
     * Remove the ad from any view and destroys it
     */
    public void destroy() {
        // Hiding first lets the listener get onAdHidden before the view is torn down.
        hide();
        ((Activity)PelradexAds.getInstance().getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adView.removeAllViews();
                    ViewGroup rootView;
                    if ((rootView = ((ViewGroup) adView.getParent())) != null)
                        rootView.removeView(adView);
                    adView = null;
                    // Stopping the refresh timer here ends the self-reposting loop.
                    refreshHandler.removeCallbacks(refreshRunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These flags are set outside the try, so they change even if view removal throws.
                wasDestroyed = true;
                isShowing = false;
                isLoaded = false;
            }
        });
    }

    /**
     * Gets the attached ad listener
     *
     * @return The ad listener
     */
    public BannerAdListener getAdListener() {
        return adListener;
    }

    /**
     * Hides a currently showing ad
     */
    public void hide() {
        if (!isShowing)
            return;
        // A destroyed banner that still reads as showing reports ViewDestroyed instead of hiding.
        if (wasDestroyed) {
            adListener.onAdFailedToLoad(ErrorCodes.ViewDestroyed);
            return;
        }
        final Activity activity = (Activity)PelradexAds.getInstance().getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view found by id is hidden as well as adView, in case the attached view is a
                // different instance with the same id.
                if (activity.findViewById(bannerAdViewId) != null)
                    activity.findViewById(bannerAdViewId).setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
                isShowing = false;
                adListener.onAdHidden();
            }
        });
    }

    /**
     * Check if the ad is currently showing
     *
     * @return True if is showing, false otherwise
     */
    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Preload the Banner Ad in background to be used ideally instantaniously
     */
    @Override
    public void load() {
        // Only one request may be in flight at a time; further calls return without notifying the
        // listener.
        if (isLoading)
            return;
        if (!PelradexAds.getInstance().isInitialized()) {
            adListener.onAdFailedToLoad(ErrorCodes.NotInitialized);
            return;
        }
        final Context context = PelradexAds.getInstance().getContext();
        if (context == null) {
            adListener.onAdFailedToLoad(ErrorCodes.NullContext);
            return;
        }
        if (wasDestroyed) {
            adListener.onAdFailedToLoad(ErrorCodes.ViewDestroyed);
            return;
        }
        // Only the first placement id is used; the constructor always passes a one-element array.
        if (placementIds == null || placementIds[0] == null || placementIds[0].isEmpty()) {
            adListener.onAdFailedToLoad(ErrorCodes.NullPlacementId);
            return;
        }
        if (provider == AdProvider.IMPROVE_DIGITAL) {
            if (!PelradexAds.getInstance().isProviderInitialized(AdProvider.IMPROVE_DIGITAL)) {
                adListener.onAdFailedToLoad(ErrorCodes.NotInitialized);
                return;
            }
            final BannerAd bannerAd = this;
            final ImproveDigitalRequest request = new ImproveDigitalRequest(context, placementIds[0], AdType.BANNER,
                    RequestType.STATIC, new RequestListener() {
                @Override
                public void onFailure(ErrorCodes errorCode) {
                    isLoading = false;
                    adListener.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onSuccess(String response) {
                    ImproveDigitalResponse responseObject = new ImproveDigitalResponse(response, AdType.BANNER);
                    if (responseObject.isError()) {
                        // The view clears isLoading once a creative loads; an error reply clears it here.
                        isLoading = false;
                        adListener.onAdFailedToLoad(responseObject.getError());
                    } else {
                        adData = new AdData();
                        adData.populateWithImproveDigitalResponse(responseObject);
                        adView.loadAd(bannerAd, adSize, adPosition, adListener);
                        // wasDestroyed is cleared after a successful load, although load already
                        // refuses to run once the banner is destroyed.
                        wasDestroyed = false;
                    }
                }
            }, adSize);
            isLoading = true;
            request.loadRequest().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(request.requestObserver);
        } else {
            adListener.onAdFailedToLoad(ErrorCodes.UnknownProvider);
        }
    }

    /**
     * Sets a new ad listener to the banner ad
     *
     * @param adListener The ad listener
     */
    public void setAdListener(BannerAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Set the current banner ad position, top or bottom.
     * This is useful if you want to change the position when the banner is already showing
     *
     * @param position The new banner ad position
     */
    public void setAdPosition(BannerAdPosition position) {
        this.adPosition = position;
    }

    /**
     * Set the current banner ad size. This is useful if you want to change the size when the banner is already showing
     *
     * @param size The new banner ad size
     */
    public void setAdSize(BannerAdSize size) {
        this.adSize = size;
    }

    /**
     * Sets the layout parameters of the banner ad view
     * @param lps The layout parameters
     */
    public void setLayoutParameters(ViewGroup.LayoutParams lps) {
        adView.setLayoutParams(lps);
    }

    /**
     * Sets the visibility of the banner ad
     * @param visibility  Could be View.VISIBLE, View.INVISIBLE or View.GONE
     */
    public void setVisibility(int visibility) {
        adView.setVisibility(visibility);
    }

    /**
     * Show a preloaded ad at the specified position and size
     */
    @Override
    public void show() {
        if (isShowing)
            return;
        // adView is null only after destroy has run on the UI thread, which can happen before
        // wasDestroyed is seen.
        if (wasDestroyed || adView == null) {
            adListener.onAdFailedToLoad(ErrorCodes.ViewDestroyed);
            return;
        }
        if (!PelradexAds.getInstance().isInitialized()) {
            adListener.onAdFailedToLoad(ErrorCodes.NotInitialized);
            return;
        }
        if (!isLoaded) {
            adListener.onAdFailedToDisplay(ErrorCodes.NotLoaded);
            return;
        }
        final Context context = PelradexAds.getInstance().getContext();
        if (context == null) {
            adListener.onAdFailedToDisplay(ErrorCodes.NullContext);
            return;
        }
        LoggingUtilAds.d("Showing banner ad with data: " + new Gson().toJson(adData));
        // The SDK context must be an Activity here; any other Context makes this cast throw.
        final Activity activity =  (Activity)context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                if (rootView == null) {
                    adListener.onAdFailedToDisplay(ErrorCodes.PlayerError);
                    return;
                }
                // The view is attached only once; later shows just make it visible again, so it is
                // not added twice to the decor view.
                if (activity.findViewById(bannerAdViewId) == null && (adView.getParent() == null || adView.getParent() != rootView)) {
                    adView.setId(bannerAdViewId);
                    rootView.addView(adView);
                    adView.bringToFront();
                }
                setVisibility(View.VISIBLE);
                isShowing = true;
                adListener.onAdDisplayed();
                // burlTracked ensures the billing URL of the loaded ad is tracked at most once,
                // even across repeated show calls.
                if (!burlTracked && adData.getBurl() != null) {
                    TrackingRequest burlTracking = new TrackingRequest(activity, adData.getBurl());
                    burlTracking.loadRequest().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(burlTracking.requestObserver);
                    burlTracked = true;
                }
            }
        });
    }
}
