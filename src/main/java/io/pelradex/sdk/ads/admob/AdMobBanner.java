/*
 * Manages one banner slot that can be filled by a Google Mobile Ads AdView (network "AdMob") or a
 * PublisherAdView (network "AdManager"), or handed to PelradexAdsManager when the selected
 * priority config names "ImproveDigital". Both Google views are attached hidden to the activity's
 * root view, and show and hide only change their visibility. start stores the ad unit and
 * targeting, enables the module and builds the views. initialise supplies the AdMobManager and the
 * listeners that every later-built view receives. request rebuilds the views on the UI thread,
 * then uses a two-count latch so the load waits for those rebuilds before it picks a priority
 * config. The isBannerEnabled flag, set by the listener on load, decides whether request reloads
 * and whether show reveals anything.
 */
package io.pelradex.sdk.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.internal.PelradexAdsManager;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.models.ads.internal.PriorityAdConfig;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AdMobBanner {
    /**
     * True only after onAdLoaded. It is cleared when a default banner fails to load and when
     * request is given a custom size or position. While true, a plain request reports AdAvailable
     * without loading again, and show reveals the view; while false, show reports AdNotAvailable.
     */
    public boolean isBannerEnabled;
    private String bannerRequestId;
    /**
     * Size and position of the last custom request, written at the end of its UI runnable.
     * onAdFailedToLoad reuses them to retry a priority banner with the same layout, and onAdLoaded
     * clears them so the next retry uses the default layout.
     */
    private String bannerSize, bannerPosition;
    private String bannerAdUnitId;
    private boolean isBannerModuleEnabled;
    private AdView bannerAd;
    private PublisherAdView publisherBannerAd;
    /**
     * Ids are generated per view instance so setBannerVisibility can also reach the view through
     * activity.findViewById. Each rebuild gives a new id, which replaces the old one.
     */
    private int bannerAdViewId, publisherBannerAdViewId;
    private Map<String, String> adMobBannerCustomTargeting;
    private AdListener bannerAdListener;
    private OnPaidEventListener bannerPaidEventListener;
    /**
     * Replaced by each request with a latch of count 2. One count comes from
     * createDefaultBannerAdViews and one from request itself, so the background load waits for the
     * view rebuilds.
     */
    private CountDownLatch countDownLatch;

    /**
     * Set in initialise. request, show, hide and the listeners all dereference it, so initialise
     * has to run before any of them.
     */
    private AdMobManager adMobManager;

    /**
     * Rebuilds both banner views with SMART_BANNER size at bottom center, hidden. The work is
     * posted to the UI thread, so the fields are replaced asynchronously and the method returns
     * before the views exist. When done, the runnable counts down the current latch once.
     */
    private void createDefaultBannerAdViews(Context context) {
        Activity activity;

        try {
            // A context that is not an Activity cannot be cast, so the method logs and returns
            // without building views or counting down the latch.
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException e) {
            LoggingUtil.e("Failed to start AdMob Banner. Context doesn't belong to an activity.");
            return;
        }

        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The decor view's root is used as the parent, so the banner overlays the
                    // whole window instead of joining the app's own layout.
                    ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView().getRootView();

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.BOTTOM | Gravity.CENTER
                    );

                    // The previous AdView is destroyed and detached before it is replaced, so
                    // repeated calls do not stack banner views on the root.
                    if (bannerAd != null) {
                        bannerAd.destroy();
                        viewGroup.removeView(bannerAd);
                    }

                    bannerAd = new AdView(context);

                    bannerAdViewId = View.generateViewId();
                    bannerAd.setId(bannerAdViewId);
                    bannerAd.setLayoutParams(layoutParams);

                    // SMART_BANNER is the default here; request swaps in another size only when it
                    // is given one.
                    AdSize adSize = AdSize.SMART_BANNER;
                    bannerAd.setAdSize(adSize);

                    bannerAd.setAdListener(bannerAdListener);
                    // Only the AdView gets the paid-event listener, so AdManager banners report no
                    // monetize events through this class.
                    bannerAd.setOnPaidEventListener(bannerPaidEventListener);

                    if (publisherBannerAd != null) {
                        publisherBannerAd.destroy();
                        viewGroup.removeView(publisherBannerAd);
                    }

                    publisherBannerAd = new PublisherAdView(context);
                    publisherBannerAdViewId = View.generateViewId();
                    publisherBannerAd.setId(publisherBannerAdViewId);
                    publisherBannerAd.setLayoutParams(layoutParams);
                    publisherBannerAd.setAdSizes(adSize);

                    // Both views share one AdListener, so load results from either network reach
                    // the same handlers in initialise.
                    publisherBannerAd.setAdListener(bannerAdListener);

                    if (bannerAd != null) {

                        try {
                            viewGroup.addView(bannerAd, layoutParams);
                            bannerAd.bringToFront();
                            // Views are attached but GONE; nothing is visible until show sets them
                            // VISIBLE after a load.
                            bannerAd.setVisibility(View.GONE);

                            viewGroup.addView(publisherBannerAd, layoutParams);
                            publisherBannerAd.bringToFront();
                            publisherBannerAd.setVisibility(View.GONE);

                        } catch (Error | Exception exception) {
                            exception.printStackTrace();
                            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                        }
                    }

                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sets the visibility of the view for one network, both through the id lookup and through the
     * field. Any network other than "AdMob" or "AdManager" changes nothing.
     */
    private void setBannerVisibility(Activity activity, String network, int visibility) {

        if (network.equals("AdMob")) {
            if (activity.findViewById(bannerAdViewId) != null) {
                activity.findViewById(bannerAdViewId).setVisibility(visibility);
            }

            if (bannerAd != null) {
                bannerAd.setVisibility(visibility);
            }
        } else if (network.equals("AdManager")) {
            if (activity.findViewById(publisherBannerAdViewId) != null) {
                activity.findViewById(publisherBannerAdViewId).setVisibility(visibility);
            }

            if (publisherBannerAd != null) {
                publisherBannerAd.setVisibility(visibility);
            }
        }

    }

    /**
     * @return an {@link AdView}
     */
    public AdView getBannerAd() {
        // Null until the UI-thread runnable from start or request has assigned it, and replaced by
        // every rebuild.
        return bannerAd;
    }

    /**
     * @return the default banner ad unit id
     */
    public String getBannerAdUnitId() {
        return bannerAdUnitId;
    }

    /**
     * Returns the bannerRequestId once the banner has been requested
     * @return bannerRequestId
     */
    public String getBannerRequestId() {
        return bannerRequestId;
    }

    /**
     * Get the {@link PublisherAdView}
     * @return PublisherAdView
     */
    public PublisherAdView getPublisherBannerAd() {
        return publisherBannerAd;
    }

    /**
     * Hides the Banner
     * @param context It can be Activity context
     */
    public void hide(Context context) {
        // Before start has run, hide, show and request only report AdNotAvailable.
        if (!isBannerModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            return;
        }

        Activity activity;

        try {
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException e) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            LoggingUtil.e("Failed to hide AdMob Banner. Context doesn't belong to an activity.");
            return;
        }

        try {
            String displayNetwork = "";


            // The network comes from the currently selected priority config, and a null config
            // means the default AdMob banner. For a config with any other network, displayNetwork
            // stays empty: the runnable below still fires bannerDidHide but hides no view.
            if (adMobManager.getSelectedBannerPriorityConfig() == null) {
                LoggingUtil.d("Default banner hidden");
                displayNetwork = "AdMob";
            } else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdMob")) {
                LoggingUtil.d("Priority banner hidden for AdMob");
                displayNetwork = "AdMob";
            } else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdManager")) {
                LoggingUtil.d("Priority banner hidden for AdManager");
                displayNetwork = "AdManager";
            } else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("ImproveDigital")) {
                LoggingUtil.d("Priority banner hidden for Improve Digital");
                // Improve Digital banners are owned by PelradexAdsManager, so hiding is delegated
                // there and no Google view is touched.
                PelradexAdsManager.getInstance().hidePelradexAdsBanner(context);
                return;
            }

            String finalDisplayNetwork = displayNetwork;
            // View visibility has to change on the UI thread, so the hide and the bannerDidHide
            // event are posted to it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalDisplayNetwork.equals("AdMob")) {
                        setBannerVisibility(activity, "AdMob", View.GONE);
                    } else if (finalDisplayNetwork.equals("AdManager")) {
                        setBannerVisibility(activity, "AdManager", View.GONE);
                    }
                    AdEvents.bannerDidHide(context);

                }
            });
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public void initialise(Context context, BaseAdManagerImplementation adManagerImplementation) {
        // The cast ties this class to AdMobManager; passing another BaseAdManagerImplementation
        // throws ClassCastException here.
        adMobManager = (AdMobManager) adManagerImplementation;

        bannerAdListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // bannerNotAvailable is logged for every failure, including a priority failure
                // that goes on to retry.
                AdEvents.bannerNotAvailable(context);

                // A failed priority banner is marked as having no fill and then requested again
                // with the stored position and size. The next request reselects a config through
                // getPriorityAdConfig, which decides how the no-fill flag is used. A failed
                // default banner is not retried; it only clears isBannerEnabled and hides the
                // view.
                if (adMobManager.getSelectedBannerPriorityConfig() != null) {
                    LoggingUtil.d("Failed to load priority banner ad.");
                    if (publisherBannerAd != null) {
                        publisherBannerAd.setVisibility(View.GONE);
                    }
                    adMobManager.getSelectedBannerPriorityConfig().setHasFill(false);
                    // This retry happens while isBannerEnabled may still be false, so it takes the
                    // full reload path in request.
                    request(context, bannerPosition, bannerSize); // request again
                } else if (bannerAd != null) {
                    LoggingUtil.d("Failed to load default banner ad.");
                    isBannerEnabled = false;
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                    bannerAd.setVisibility(View.GONE);
                } else {
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                }
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the application is counted as a click on the banner.
                AdEvents.bannerDidClick(context);
            }

            @Override
            public void onAdLoaded() {
                isBannerEnabled = true;
                // Clearing the stored size and position means a later retry falls back to the
                // default bottom SMART_BANNER layout.
                bannerSize = null;
                bannerPosition = null;

                if (bannerAd != null) {
                    // Availability is announced only while neither view is on screen, so a refresh
                    // of a visible banner does not fire AdAvailable or reset fill settings again.
                    if (!bannerAd.isShown() && !publisherBannerAd.isShown()) {
                        PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("banner");
                        AdEvents.bannerAvailable(context);
                        // A successful load resets the fill state of the banner priority configs,
                        // undoing the no-fill marks left by earlier failures.
                        adMobManager.resetPriorityAdConfigsFillSettings("banner");
                    }
                }
            }
        };

        bannerPaidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // The paid value is passed on unchanged in micros of its currency, with the SDK's
                // precision type.
                AdEvents.bannerDidMonetize(context, adValue.getCurrencyCode(), adValue.getPrecisionType(), adValue.getValueMicros());
            }
        };
    }

    /**
     * Starts a banner load, optionally at a new size ("BANNER", "LARGE_BANNER" and so on) and
     * position ("TOP" or "BOTTOM"). View work runs on the UI thread, and the ad selection and load
     * run in a runnable posted to the manager's handler after the latch releases.
     */
    public void request(Context context, String position, String size) {
        if (!isBannerModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            return;
        }

        // A new latch is made for every call, so a runnable from an earlier request counts down
        // whichever latch is current when it runs.
        countDownLatch = new CountDownLatch(2);

        // The views are rebuilt at the default bottom position with SMART_BANNER size before any
        // custom size or position is applied. The branch below may then replace them on the UI
        // thread. A plain request keeps a banner that has already loaded.
        if (!isBannerEnabled || size != null || position != null) {
            createDefaultBannerAdViews(context);
        }

        Activity activity;

        try {
            // createDefaultBannerAdViews may already have been posted before this cast fails; the
            // early return only skips the load.
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException e) {
            LoggingUtil.e("Failed to request AdMob Banner. Context doesn't belong to an activity.");
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            return;
        }

        // Example: a plain request with no loaded banner calls createDefaultBannerAdViews (one
        // count) and counts down here (second count), so the latch reaches 0. A plain request with
        // a loaded banner counts down only here, but then takes the isBannerEnabled branch and
        // never waits.
        if (size == null && position == null) {
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        } else {

            // Clearing the flag forces the load branch below, because the resized or moved views
            // have no ad yet.
            isBannerEnabled = false;
            // The root view is read on the calling thread and captured for the UI runnable, which
            // detaches and reattaches the views on it.
            ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView().getRootView();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Both views are detached first, so the re-add below puts them at the new
                    // position without a duplicate child.
                    if (bannerAd != null) {
                        bannerAd.setVisibility(View.GONE);
                        viewGroup.removeView(bannerAd);
                    }

                    if (publisherBannerAd != null) {
                        publisherBannerAd.setVisibility(View.GONE);
                        viewGroup.removeView(publisherBannerAd);
                    }

                    // With only a position given, the views built by createDefaultBannerAdViews
                    // are kept and only repositioned. With a size, both are destroyed and
                    // recreated at the chosen size.
                    if (size != null) {

                        try {
                            if (bannerAd != null) {
                                bannerAd.destroy();
                            }

                            bannerAd = new AdView(context);
                            bannerAdViewId = View.generateViewId();
                            bannerAd.setId(bannerAdViewId);

                            if (publisherBannerAd != null) {
                                publisherBannerAd.destroy();
                            }

                            publisherBannerAd = new PublisherAdView(context);
                            publisherBannerAdViewId = View.generateViewId();
                            publisherBannerAd.setId(publisherBannerAdViewId);

                            AdSize adSize = AdSize.SMART_BANNER;

                            // A size string outside these cases leaves SMART_BANNER in place.
                            switch (size) {
                                case "BANNER":
                                    adSize = AdSize.BANNER;
                                    break;
                                case "LARGE_BANNER":
                                    adSize = AdSize.LARGE_BANNER;
                                    break;
                                case "MEDIUM_RECTANGLE":
                                    adSize = AdSize.MEDIUM_RECTANGLE;
                                    break;
                                case "FULL_BANNER":
                                    adSize = AdSize.FULL_BANNER;
                                    break;
                                case "LEADERBOARD":
                                    adSize = AdSize.LEADERBOARD;
                                    break;
                                case "SMART_BANNER":
                                    adSize = AdSize.SMART_BANNER;
                                    break;
                            }

                            bannerAd.setAdSize(adSize);
                            publisherBannerAd.setAdSizes(adSize);

                            bannerAd.setAdListener(bannerAdListener);
                            publisherBannerAd.setAdListener(bannerAdListener);

                            bannerAd.setOnPaidEventListener(bannerPaidEventListener);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                        }
                    }

                    FrameLayout.LayoutParams layoutParams;
                    // A null or unrecognised position falls through to bottom center.
                    String positionToUse = position != null ? position : "BOTTOM";

                    switch (positionToUse) {
                        case "TOP":
                            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER);
                            break;
                        case "BOTTOM":
                        default:
                            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
                            break;
                    }

                    try {
                        if (bannerAd != null) {
                            bannerAd.setLayoutParams(layoutParams);
                            viewGroup.addView(bannerAd, layoutParams);
                            // The reattached views are hidden again, so a custom request never
                            // shows a banner before show is called.
                            bannerAd.setVisibility(View.GONE);
                        }

                        if (publisherBannerAd != null) {
                            publisherBannerAd.setLayoutParams(layoutParams);
                            viewGroup.addView(publisherBannerAd, layoutParams);
                            publisherBannerAd.setVisibility(View.GONE);
                        }
                    } catch (Error | Exception exception) {
                        exception.printStackTrace();
                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                    }

                    bannerSize = size;
                    bannerPosition = position;

                    // This count pairs with the one from createDefaultBannerAdViews. Both come
                    // from UI-thread runnables, so the latch reaches 0 only after both rebuilds
                    // have run, or after the 3-second timeout below.
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                    }
                }
            });
        }

        // With a banner already loaded and no layout change, the app is told it is available right
        // away and nothing is reloaded.
        if (isBannerEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("banner");
        } else {
            adMobManager.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The boolean result of await is not checked. If the views are not ready
                        // within 3 seconds, the selection and load continue anyway with whatever
                        // the fields hold.
                        countDownLatch.await(3, TimeUnit.SECONDS);

                        // A priority config is chosen again on every load, so a retry after a
                        // no-fill can move to another network or fall back to the default unit.
                        adMobManager.setSelectedBannerPriorityConfig(adMobManager.getPriorityAdConfig("banner"));

                        String adUnitToSend = null;
                        AdRequest adRequest = null;
                        PublisherAdRequest publisherAdRequest = null;
                        String displayNetwork = "";
                        boolean isPriority = false;

                        // The default path uses the ad unit given to start with an AdMob request.
                        // AdMob priority configs reuse the AdView with their own unit, and
                        // AdManager configs use the PublisherAdView with an AdManager request.
                        if (adMobManager.getSelectedBannerPriorityConfig() == null) {
                            LoggingUtil.d("No priority banner ad configuration found. Using default configuration");

                            adMobManager.setSelectedBannerPriorityConfig(null);
                            adUnitToSend = bannerAdUnitId;
                            adRequest = adMobManager.getAdMobAdRequest(context, adMobBannerCustomTargeting);
                            displayNetwork = "AdMob";
                            isPriority = false;
                        } else {
                            if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdMob")) {
                                LoggingUtil.d("Priority banner ad configuration found for AdMob. AdUnitId: " + adMobManager.getSelectedBannerPriorityConfig().getAdUnitId());
                                adUnitToSend = adMobManager.getSelectedBannerPriorityConfig().getAdUnitId();
                                adRequest = adMobManager.getAdMobAdRequest(context, adMobBannerCustomTargeting);
                                displayNetwork = "AdMob";
                                isPriority = true;
                            } else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdManager")) {
                                LoggingUtil.d("Priority banner ad configuration found for AdManager. AdUnitId: " + adMobManager.getSelectedBannerPriorityConfig().getAdUnitId());
                                adUnitToSend = adMobManager.getSelectedBannerPriorityConfig().getAdUnitId();
                                publisherAdRequest = adMobManager.getAdManagerAdRequest(context, adMobBannerCustomTargeting);
                                displayNetwork = "AdManager";
                                isPriority = true;
                            } else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("ImproveDigital")) {
                                LoggingUtil.d("Priority banner ad configuration found for Improve Digital. Placement Id: " + adMobManager.getSelectedBannerPriorityConfig().getStaticPlacementId());
                                PelradexAdsManager.getInstance().requestPelradexAdsBanner(context, AdProvider.IMPROVE_DIGITAL, adMobManager.getSelectedBannerPriorityConfig().getStaticPlacementId(), position, size, true, true);
                                // The Improve Digital path hands the whole request to
                                // PelradexAdsManager and returns before bannerRequestId is
                                // regenerated and before any AdMob view loads.
                                return;
                            }
                        }

                        // Any Pelradex Ads banner still present is destroyed before an AdMob or
                        // AdManager load, so two providers do not hold a banner at once.
                        if (PelradexAdsManager.getInstance().getPelradexAdsBanner().getBannerAd() != null) {
                            PelradexAdsManager.getInstance().getPelradexAdsBanner().getBannerAd().destroy();
                        }

                        // Each AdMob or AdManager load gets a new random request id, which
                        // getBannerRequestId exposes.
                        bannerRequestId = UUID.randomUUID().toString();

                        // Effectively-final copies are needed because the anonymous Runnable can
                        // only capture final or effectively-final locals.
                        AdRequest finalAdRequest = adRequest;
                        PublisherAdRequest finalPublisherAdRequest = publisherAdRequest;
                        String finalDisplayNetwork = displayNetwork;
                        String finalAdUnitToSend = adUnitToSend;
                        boolean finalIsPriority = isPriority;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // For a config with an unknown network, displayNetwork is
                                    // empty, so no view loads, although a new request id has
                                    // already been made.
                                    if (finalDisplayNetwork.equals("AdMob")) { //AdMob Display Network
                                        if (bannerAd != null) {
                                            bannerAd.setAdUnitId(finalAdUnitToSend);
                                            // bannerRequested fires just before loadAd, and only
                                            // when the target view exists.
                                            AdEvents.bannerRequested(context, finalAdUnitToSend, finalIsPriority);
                                            bannerAd.loadAd(finalAdRequest);
                                        }
                                    } else if (finalDisplayNetwork.equals("AdManager")) { //AdManager Display Network
                                        if (publisherBannerAd != null) {
                                            publisherBannerAd.setAdUnitId(finalAdUnitToSend);
                                            AdEvents.bannerRequested(context, finalAdUnitToSend, finalIsPriority);
                                            publisherBannerAd.loadAd(finalPublisherAdRequest);
                                        }
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                                }
                            }
                        });
                    } catch (InterruptedException | IllegalStateException | NullPointerException e) {
                        e.printStackTrace();
                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                    }
                }
            });
        }
    }

    /**
     * Show the banner ad
     * @param context It can be Activity context
     */
    public void show(Context context) {
        if (!isBannerModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            return;
        }

        Activity activity;

        try {
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException e) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            LoggingUtil.e("Failed to show AdMob Banner. Context doesn't belong to an activity.");
            return;
        }

        String displayNetwork;
        boolean isPriority = false;

        try {
            // The view to reveal follows the selected priority config, as in hide. A config with
            // an unknown network reports bannerDidNotDisplay and AdNotAvailable.
            if (adMobManager.getSelectedBannerPriorityConfig() == null) {
                LoggingUtil.d("Default banner displayed");
                displayNetwork = "AdMob";
                isPriority = false;
            } else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdMob")) {
                LoggingUtil.d("Priority banner displayed for AdMob");
                displayNetwork = "AdMob";
                isPriority = true;
            } else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdManager")) {
                LoggingUtil.d("Priority banner displayed for AdManager");
                displayNetwork = "AdManager";
                isPriority = true;
            } else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("ImproveDigital")) {
                LoggingUtil.d("Priority banner displayed for Improve Digital");
                // Improve Digital banners are shown by PelradexAdsManager, and this class's
                // isBannerEnabled is not checked for them.
                PelradexAdsManager.getInstance().showPelradexAdsBanner(context);
                return;
            } else {
                AdEvents.bannerDidNotDisplay(context);
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                return;
            }

            // Only a loaded banner is revealed. Before onAdLoaded has run, show reports
            // bannerDidNotDisplay and AdNotAvailable.
            if (isBannerEnabled) {
                String finalDisplayNetwork = displayNetwork;
                boolean finalIsPriority = isPriority;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalDisplayNetwork.equals("AdMob")) { // AdMob Display Network
                            setBannerVisibility(activity, "AdMob", View.VISIBLE);
                        } else if (finalDisplayNetwork.equals("AdManager")) { // AdManager Display Network
                            setBannerVisibility(activity, "AdManager", View.VISIBLE);
                        }

                        if (finalIsPriority) {
                            AdEvents.bannerDidDisplay(context, adMobManager.getSelectedBannerPriorityConfig().getAdUnitId(), true);
                            // Each displayed priority banner consumes one impression from its
                            // config. The count is lowered by 1 per show call, even when the same
                            // loaded ad is shown again after a hide.
                            adMobManager.getSelectedBannerPriorityConfig().setImpressions(adMobManager.getSelectedBannerPriorityConfig().getImpressions() - 1);
                        } else {
                            // Default banners report the ad unit given to start, and false marks
                            // them as non-priority.
                            AdEvents.bannerDidDisplay(context, bannerAdUnitId, false);
                        }

                        // AdStart is sent from the UI runnable, after the view has been made
                        // visible.
                        PelradexSDK.getInstance(context).getAdCallbacks().AdStart("banner");
                    }
                });
            } else {
                AdEvents.bannerDidNotDisplay(context);
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdEvents.bannerDidNotDisplay(context);
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
        }
    }

    /**
     * Enables the banner module and builds the initial hidden views. The listeners attached to
     * those views are the ones initialise created, so calling initialise first gives these views
     * working callbacks.
     */
    public void start(
            Context context,
            String bannerAdUnitId,
            Map<String, String> adMobBannerCustomTargeting,
            AdMobMediationNetworks adMobMediationNetworks
    ) {
        this.bannerAdUnitId = bannerAdUnitId;
        // Until this flag is set, request, show and hide all exit early with AdNotAvailable.
        isBannerModuleEnabled = true;
        this.adMobBannerCustomTargeting = adMobBannerCustomTargeting;
        createDefaultBannerAdViews(context);
    }
}
