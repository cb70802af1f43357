/*
 * Drives one interstitial slot through load, show and close on the Google Mobile Ads classes, and
 * reports each step through AdEvents and the SDK's ad callbacks. start() records the default unit
 * and targeting, then asks AdMobManager to request. request() takes a priority config from
 * AdMobManager, points either the InterstitialAd or the PublisherInterstitialAd at the chosen unit
 * and loads it on the UI thread, or passes the ImproveDigital network to PelradexAdsManager.
 * show() reads the same selected config to decide which loaded object to display, usually by
 * launching AdMobAdActivity. initialise() must run before start(), because the listeners it builds
 * are attached to every ad object and call back into the manager.
 */
package io.pelradex.sdk.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.internal.PelradexAdsManager;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.models.ads.internal.PriorityAdConfig;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Map;
import java.util.UUID;

/**
 * Loads and shows AdMob and Ad Manager interstitials, and hands Improve Digital priority configs
 * to PelradexAdsManager. Only one priority config is selected at a time, and both the listener and
 * show() read it.
 */
public class AdMobInterstitial {

    /**
     * Set only by initialise(), from a cast of the base implementation; every request, show and
     * listener path reads it, so initialise() has to come first.
     */
    private AdMobManager adMobManager;

    /**
     * Default unit, used when no priority config is selected; assigned only in start().
     */
    private String interstitialAdUnitId;
    /**
     * Passed unchanged to both request builders, whichever network ends up loading.
     */
    private Map<String, String> adMobInterstitialCustomTargeting;
    /**
     * The AdMob object serves the default unit and AdMob priority units; the publisher object
     * below serves only AdManager priority units. createInterstitialAdViews replaces both
     * together.
     */
    private InterstitialAd interstitialAd;
    private PublisherInterstitialAd publisherInterstitialAd;

    /**
     * Built once in initialise() and attached to each new ad object; the paid-event listener is
     * attached only to the AdMob object.
     */
    private AdListener interstitialAdListener;
    private OnPaidEventListener interstitialPaidEventListener;

    /**
     * Sent with every AdEvents call; reset to 0 after a close, after a failed load with no
     * priority config selected, and when show() finds nothing loaded.
     */
    private int conditionId;
    /**
     * A fresh UUID is stored for each network load started by request(); the ImproveDigital path
     * returns before this assignment and leaves the previous value in place.
     */
    private String interstitialRequestId;

    /**
     * Gate checked by request() and show(); set true by start() before its first request, so until
     * then both methods report AdNotAvailable.
     */
    private boolean isInterstitialModuleEnabled;
    /**
     * Set true on a successful load and false when show() finds nothing loaded; no code in this
     * class reads it.
     */
    public boolean isInterstitialEnabled;

    // ad views
    private void createInterstitialAdViews(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.setOnPaidEventListener(interstitialPaidEventListener);

        publisherInterstitialAd = new PublisherInterstitialAd(context);
        publisherInterstitialAd.setAdListener(interstitialAdListener);
    }

    // getters setters
    public int getConditionId() {
        return conditionId;
    }
    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }
    public String getInterstitialAdUnitId() {
        return interstitialAdUnitId;
    }
    public String getInterstitialRequestId() {
        return interstitialRequestId;
    }
    public PublisherInterstitialAd getPublisherInterstitialAd() {
        return publisherInterstitialAd;
    }
    public void setConditionId(int conditionId) {
        this.conditionId = conditionId;
    }
    public void setInterstitialRequestId(String interstitialRequestId) {
        this.interstitialRequestId = interstitialRequestId;
    }

    // base functionality
    public void initialise(final Context context, BaseAdManagerImplementation baseImplementation) {
        adMobManager = (AdMobManager) baseImplementation;

        interstitialAdListener = new AdListener() {

            @Override
            public void onAdLoaded() {
                // Runs after any successful load, default or priority, and then has AdMobManager
                // reset its interstitial fill settings.
                isInterstitialEnabled = true;
                AdEvents.interstitialAvailable(context, conditionId);
                adMobManager.resetPriorityAdConfigsFillSettings("interstitial");
            }

            @Override
            public void onAdFailedToLoad(int error) {
                AdManager.getInstance().isFullScreenAdShowing = false;

                AdEvents.interstitialNotAvailable(context, conditionId);

                // When a priority unit failed, the config is marked without fill and a new request
                // goes through AdMobManager instead of a failure callback; only a failure with no
                // selected config reaches the app as AdNotAvailable.
                if (adMobManager.getSelectedInterstitialPriorityConfig() != null) {
                    LoggingUtil.d("Failed to load priority interstitial ad.");
                    adMobManager.getSelectedInterstitialPriorityConfig().setHasFill(false);
                    adMobManager.requestAdMobInterstitial(context);
                } else {
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
                    conditionId = 0;
                }
            }

            @Override
            public void onAdOpened() {
                // The default branch reports the unit given to start(), the priority branch
                // reports the config's unit and flags it as priority.
                AdManager.getInstance().isFullScreenAdShowing = true;
                if (adMobManager.getSelectedInterstitialPriorityConfig() == null) {
                    LoggingUtil.d("Default interstitial displayed");
                    AdEvents.interstitialDidDisplay(context, conditionId, interstitialAdUnitId, false);
                } else {
                    LoggingUtil.d("Priority interstitial displayed");
                    AdEvents.interstitialDidDisplay(context, conditionId, adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId(), true);
                    // Each open decrements the config's remaining impressions by one, for example
                    // 3 becomes 2.
                    adMobManager.getSelectedInterstitialPriorityConfig().setImpressions(adMobManager.getSelectedInterstitialPriorityConfig().getImpressions() - 1);
                }
            }

            @Override
            public void onAdClosed() {
                AdManager.getInstance().isFullScreenAdShowing = false;
                // The close event is sent with the current conditionId before it is reset to 0
                // below.
                AdEvents.interstitialDidClose(context, conditionId);
                PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("AdMob", "interstitial", "close");
                conditionId = 0;
                // The ad is over, so the screen it was shown from closes too.
                if (AdMobAdActivity.activity != null)
                    AdMobAdActivity.activity.finish();
                // A new load starts right after the close, so the next show() can find an ad
                // ready.
                adMobManager.requestAdMobInterstitial(context);
            }

            @Override
            public void onAdClicked() {
                AdEvents.interstitialDidClick(context, conditionId);
            }
        };

        interstitialPaidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // The value goes out in micros together with its currency and precision type,
                // unconverted; 1500 micros is 0.0015 of the currency.
                AdEvents.interstitialDidMonetize(context, adValue.getCurrencyCode(), adValue.getPrecisionType(), adValue.getValueMicros());
            }
        };
    }
    /**
     * Catching NoClassDefFoundError as well as Exception turns a missing ads library class into a
     * log line instead of a crash.
     */
    public void start(Context context, String adUnitId, Map<String, String> adMobInterstitialCustomTargeting, AdMobMediationNetworks adMobMediationNetworks) {
        try {
            this.interstitialAdUnitId = adUnitId;
            this.isInterstitialModuleEnabled = true;

            this.adMobInterstitialCustomTargeting = adMobInterstitialCustomTargeting;

            this.adMobManager.requestAdMobInterstitial(context);
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
        }
    }
    public void request(final Context context) {

        // Before start() there is no unit to load, so the app is told at once that nothing is
        // available.
        if (!isInterstitialModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            return;
        }

        // While an interstitial is reported as showing, the request is dropped with only a log
        // line and no callback to the app.
        if (AdManager.getInstance().checkAdIsShowing("interstitial")) {
            LoggingUtil.d("Requesting an interstitial while one is already showing is not allowed");
            return;
        }

        // A loaded ad is kept, so the cached-ad branch below can report it instead of loading again.
        if ((interstitialAd == null || !interstitialAd.isLoaded()) && (publisherInterstitialAd == null || !publisherInterstitialAd.isLoaded())) {
            createInterstitialAdViews(context);
        }

        // The activity is needed only for runOnUiThread; a context that is not an Activity fails
        // the cast and ends the request with AdNotAvailable.
        Activity activity = null;

        try {
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException e) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            LoggingUtil.e("Failed to request AdMob Interstitial. Context doesn't belong to an activity.");
            return;
        }

        try {
            final Activity finalActivity = activity;
            // Priority selection runs on AdMobManager's handler; the loadAd calls are then posted
            // back to the UI thread through the activity.
            adMobManager.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The selection is stored in AdMobManager, so the listener and show()
                        // later read the same config; a null result means the default unit is
                        // used.
                        adMobManager.setSelectedInterstitialPriorityConfig(adMobManager.getPriorityAdConfig("interstitial"));

                        PriorityAdConfig selectedPriorityAdConfig = adMobManager.getSelectedInterstitialPriorityConfig();

                        boolean isPriority = false;
                        String adUnitToSend = null;
                        String displayNetwork = "";

                        AdRequest adRequest = null;
                        PublisherAdRequest publisherAdRequest = null;

                        if (selectedPriorityAdConfig == null) {
                            LoggingUtil.d("No priority interstitial configuration found. Using default configuration");

                            adMobManager.setSelectedInterstitialPriorityConfig(null);

                            isPriority = false;
                            // The default case and the AdMob priority case both load into
                            // interstitialAd and differ only in the unit id and the priority flag
                            // sent with the request event.
                            interstitialAd.setAdUnitId(interstitialAdUnitId);
                            adUnitToSend = interstitialAdUnitId;
                            adRequest = adMobManager.getAdMobAdRequest(context, adMobInterstitialCustomTargeting);
                            displayNetwork = "AdMob";
                        } else if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdMob")) {

                            LoggingUtil.d("Priority interstitial configuration found for AdMob. AdUnitId: " + adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId());

                            isPriority = true;
                            interstitialAd.setAdUnitId(adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId());
                            adUnitToSend = adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId();
                            adRequest = adMobManager.getAdMobAdRequest(context, adMobInterstitialCustomTargeting);
                            displayNetwork = "AdMob";
                        } else if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdManager")) {

                            LoggingUtil.d("Priority interstitial configuration found for AdManager. AdUnitId: " + adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId());

                            isPriority = true;
                            // AdManager priority units go to the publisher object and use the
                            // separate Ad Manager request builder.
                            publisherInterstitialAd.setAdUnitId(adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId());
                            adUnitToSend = adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId();
                            publisherAdRequest = adMobManager.getAdManagerAdRequest(context, adMobInterstitialCustomTargeting);
                            displayNetwork = "AdManager";
                        } else if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("ImproveDigital")) {
                            LoggingUtil.d("Priority interstitial ad configuration found for Improve Digital. Placement Ids: " + adMobManager.getSelectedInterstitialPriorityConfig().getVideoPlacementId() + "-" + adMobManager.getSelectedInterstitialPriorityConfig().getStaticPlacementId());

                            // Both placement ids are handed to PelradexAdsManager and the method
                            // returns, so no request id, request event or UI-thread load happens
                            // here for this network.
                            PelradexAdsManager.getInstance().requestPelradexAdsInterstitial(context, AdProvider.IMPROVE_DIGITAL, adMobManager.getSelectedInterstitialPriorityConfig().getVideoPlacementId(), adMobManager.getSelectedInterstitialPriorityConfig().getStaticPlacementId(), true, true);
                            return;
                        }

                        // A network string that matches none of the branches leaves displayNetwork
                        // empty, so the UI-thread step below falls to its last branch and reports
                        // AdNotAvailable.
                        interstitialRequestId = UUID.randomUUID().toString();

                        // The anonymous Runnable can capture only final or effectively final
                        // locals, so the values assigned in the branches above are copied into
                        // final variables.
                        final AdRequest finalAdRequest = adRequest;
                        final String finalDisplayNetwork = displayNetwork;
                        final PublisherAdRequest finalPublisherAdRequest = publisherAdRequest;
                        final boolean finalIsPriority = isPriority;
                        final String finalAdUnitToSend = adUnitToSend;
                        finalActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A load starts only when the target object has a unit id. If it
                                // is already loaded, the cached ad is reported available again and
                                // no new load is made.
                                if (finalDisplayNetwork.equals("AdMob") && interstitialAd != null && interstitialAd.getAdUnitId() != null) {
                                    if (!interstitialAd.isLoaded()) {
                                        AdEvents.interstitialRequested(context, conditionId, finalAdUnitToSend, finalIsPriority);
                                        interstitialAd.loadAd(finalAdRequest);
                                    } else {
                                        LoggingUtil.d("Pelradex Interstitial already loaded. Skipping new request. Will play cached interstitial.");
                                        PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("interstitial");
                                        AdEvents.interstitialAvailable(context, conditionId);
                                    }
                                } else if (finalDisplayNetwork.equals("AdManager") && publisherInterstitialAd != null && publisherInterstitialAd.getAdUnitId() != null) {
                                    if (!publisherInterstitialAd.isLoaded()) {
                                        AdEvents.interstitialRequested(context, conditionId, finalAdUnitToSend, finalIsPriority);
                                        publisherInterstitialAd.loadAd(finalPublisherAdRequest);
                                    } else {
                                        LoggingUtil.d("Pelradex Interstitial already loaded. Skipping new request. Will play cached interstitial.");
                                        PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("interstitial");
                                        AdEvents.interstitialAvailable(context, conditionId);
                                    }
                                } else {
                                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
                                }
                            }
                        });
                    } catch (NoClassDefFoundError | Exception e) {
                        e.printStackTrace();
                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
                        LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
                    }
                }
            });
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
        }
    }
    /**
     * Uses the same two gates as request(), then on the UI thread picks the object to display from
     * the selected priority config, since that config also chose which object was loaded.
     */
    public void show(final Context context) {

        if (!isInterstitialModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            return;
        }

        if (AdManager.getInstance().checkAdIsShowing("interstitial")) {
            LoggingUtil.d("Showing an interstitial while one is already showing is not allowed");
            return;
        }

        Activity activity = null;

        try {
            activity = (Activity) context;
            // Casting null to Activity does not throw, so a null context is sent into the same
            // failure path explicitly.
            if (activity == null) {
                throw new NullPointerException();
            }
        } catch (NullPointerException | ClassCastException e) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            LoggingUtil.e("Failed to show AdMob Interstitial. Context doesn't belong to an activity.");
            return;
        }

        final Activity finalActivity = activity;
        finalActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isAdLoaded = false;
                    String adProvider = "";

                    // The default and AdMob cases both read interstitialAd and AdManager reads the
                    // publisher object. ImproveDigital is shown through PelradexAdsManager only
                    // when it holds an ad; otherwise nothing is marked loaded.
                    if (adMobManager.getSelectedInterstitialPriorityConfig() == null) {
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            isAdLoaded = true;
                            adProvider = "AdMob";
                        }
                    } else if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdMob")) {
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            isAdLoaded = true;
                            adProvider = "AdMob";
                        }
                    } else if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdManager")) {
                        if (publisherInterstitialAd != null && publisherInterstitialAd.isLoaded()) {
                            isAdLoaded = true;
                            adProvider = "AdManager";
                        }
                    } else if (PelradexAdsManager.getInstance().getPelradexAdsInterstitial().getInterstitialAd() != null && adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("ImproveDigital")) {
                        PelradexAdsManager.getInstance().showPelradexAdsInterstitial(context);
                        return;
                    }

                    if (isAdLoaded) {

                        LoggingUtil.d("Opening AdMob Interstitial Activity");
                        // Raised here before the ad opens; onAdOpened raises it again and
                        // onAdClosed clears it.
                        AdManager.getInstance().isFullScreenAdShowing = true;

                        // When the AdMob object's mediation adapter matches the class name checked
                        // here, that ad is shown directly from the current activity. Every other
                        // case opens AdMobAdActivity with the ad type and provider as extras, and
                        // only that path fires AdStart.
                        if (interstitialAd.getResponseInfo() != null && interstitialAd.getResponseInfo().getMediationAdapterClassName() != null && interstitialAd.isLoaded() && interstitialAd.getResponseInfo().getMediationAdapterClassName().equals("com.google.ads.mediation.unity.UnityAdapter")) {
                            interstitialAd.show();
                        } else {
                            Intent myIntent = new Intent(context, AdMobAdActivity.class);
                            myIntent.putExtra("adType", "interstitial");
                            myIntent.putExtra("adProvider", adProvider);
                            // The close listener later finishes AdMobAdActivity once the ad ends.
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PelradexSDK.getInstance(context).getAdCallbacks().AdStart("interstitial");
                            context.startActivity(myIntent);
                        }
                    } else {
                        LoggingUtil.d("No interstitial ad loaded. Stopping current show.");
                        // On this path the app gets no AdNotAvailable callback, only the
                        // not-available event, and conditionId is cleared after that event has
                        // used it.
                        isInterstitialEnabled = false;
                        AdEvents.interstitialNotAvailable(context, conditionId);
                        conditionId = 0;

                        if (adMobManager.getSelectedInterstitialPriorityConfig() != null) {
                            // The priority config loses its fill flag before the new request, as
                            // in the load-failure listener.
                            adMobManager.getSelectedInterstitialPriorityConfig().setHasFill(false);
                        }

                        // A reload starts so that a later show() can succeed.
                        request(context);
                    }
                } catch (Exception e) {
                    // Any exception reports AdNotAvailable and a did-not-display event;
                    // conditionId is not reset on this path.
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
                    AdEvents.interstitialDidNotDisplay(context, conditionId);
                    e.printStackTrace();
                }
            }
        });
    }
}
