/*
 * Builds analytics events for the ad lifecycle and hands them to the SDK's tracker. Every public
 * method goes through the event helper, which names the event and tags it with an ad type. That
 * helper returns null when no context is given, and the track helper then sends nothing for null,
 * so a missing context only produces a debug log. The banner, interstitial and rewarded-video
 * helpers also read the current request id from the matching AdMob module, so their events show
 * whatever request that module last recorded. Monetisation events for all three ad types share one
 * helper.
 */
package io.pelradex.sdk.ads;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Tracks what happens to ads: each request, fill, display, click, close and earning, under the
 * request id that ties them together.
 */
public class AdEvents {

    /**
     * Returns a fresh event named and tagged with adType, or null when context is null; every
     * caller must check for null before adding data.
     */
    private static Event event(Context context, String name, String adType) {
        if (context == null) {
            LoggingUtil.d("Ad event not tracked without a context: " + name);

            return null;
        }

        Event event = new Event(context);
        event.setName(name);
        event.addCustomData("adType", adType);

        return event;
    }

    /**
     * Every public method ends here, directly or through monetize, so null events from a missing
     * context are dropped here and callers can pass the helper's result straight through.
     */
    private static void track(Context context, Event event) {
        if (event != null) {
            PelradexSDK.getInstance(context).trackEvent(event, null);
        }
    }

    /**
     * Banner events that carry only the request id, which is read from the AdMob banner module at
     * the moment the event is built.
     */
    private static void banner(Context context, String name) {
        Event event = event(context, name, AdManager.BANNER);

        if (event != null) {
            event.addCustomData("requestId", AdMobManager.getInstance().getAdMobBanner().getBannerRequestId());
        }

        track(context, event);
    }

    /**
     * Like the banner helper, but also records the conditionId the caller passes, alongside the
     * AdMob interstitial module's current request id.
     */
    private static void interstitial(Context context, String name, int conditionId) {
        Event event = event(context, name, AdManager.INTERSTITIAL);

        if (event != null) {
            event.addCustomData("conditionId", conditionId);
            event.addCustomData("requestId", AdMobManager.getInstance().getAdMobInterstitial().getInterstitialRequestId());
        }

        track(context, event);
    }

    /**
     * Returns the event instead of tracking it, so the requested and displayed methods can add the
     * unit and priority fields first; it adds the request id, location and reward type from the
     * rewarded-video module.
     */
    private static Event rewardVideo(Context context, String name) {
        Event event = event(context, name, AdManager.REWARD_VIDEO);

        if (event != null) {
            event.addCustomData("requestId", AdMobManager.getInstance().getAdMobRewardedVideo().getRewardVideoRequestId());
            event.addCustomData("location", AdMobManager.getInstance().getAdMobRewardedVideo().getVideoLocation());
            event.addCustomData("rewardType", AdMobManager.getInstance().getAdMobRewardedVideo().getVideoRewardType());
        }

        return event;
    }

    /**
     * Currency, precision type and value are stored as given, with no conversion or check; the
     * event name is the same for every ad type, so only adType tells them apart.
     */
    private static void monetize(Context context, String adType, String currencyCode, int precisionType, long valueMicros) {
        Event event = event(context, "adDidMonetize", adType);

        if (event != null) {
            event.addCustomData("currencyCode", currencyCode);
            event.addCustomData("precisionType", precisionType);
            event.addCustomData("valueMicros", valueMicros);
        }

        track(context, event);
    }

    /**
     * The requested and displayed events for banners and interstitials are built directly rather
     * than through the helpers, so they carry the unit id and priority flag but no request id.
     */
    public static void bannerRequested(Context context, String adUnitId, boolean isPriority) {
        Event event = event(context, "requestBanner", AdManager.BANNER);

        if (event != null) {
            event.addCustomData("adUnitId", adUnitId);
            event.addCustomData("isPriority", isPriority);
        }

        track(context, event);
    }

    public static void bannerAvailable(Context context) {
        banner(context, "bannerAvailable");
    }

    public static void bannerNotAvailable(Context context) {
        banner(context, "bannerNotAvailable");
    }

    public static void bannerDidDisplay(Context context, String adUnitId, boolean isPriority) {
        Event event = event(context, "bannerDidDisplay", AdManager.BANNER);

        if (event != null) {
            event.addCustomData("adUnitId", adUnitId);
            event.addCustomData("isPriority", isPriority);
        }

        track(context, event);
    }

    public static void bannerDidNotDisplay(Context context) {
        banner(context, "bannerDidNotDisplay");
    }

    public static void bannerDidClick(Context context) {
        banner(context, "bannerDidClick");
    }

    public static void bannerDidHide(Context context) {
        banner(context, "bannerDidHide");
    }

    public static void bannerDidMonetize(Context context, String currencyCode, int precisionType, long valueMicros) {
        monetize(context, AdManager.BANNER, currencyCode, precisionType, valueMicros);
    }

    public static void interstitialRequested(Context context, int conditionId, String adUnitId, boolean isPriority) {
        Event event = event(context, "requestInterstitialAd", AdManager.INTERSTITIAL);

        if (event != null) {
            event.addCustomData("conditionId", conditionId);
            event.addCustomData("adUnitId", adUnitId);
            event.addCustomData("isPriority", isPriority);
        }

        track(context, event);
    }

    public static void interstitialAvailable(Context context, int conditionId) {
        interstitial(context, "interstitialAvailable", conditionId);
    }

    public static void interstitialNotAvailable(Context context, int conditionId) {
        interstitial(context, "interstitialNotAvailable", conditionId);
    }

    public static void interstitialDidDisplay(Context context, int conditionId, String adUnitId, boolean isPriority) {
        Event event = event(context, "interstitialDidDisplay", AdManager.INTERSTITIAL);

        if (event != null) {
            event.addCustomData("conditionId", conditionId);
            event.addCustomData("adUnitId", adUnitId);
            event.addCustomData("isPriority", isPriority);
        }

        track(context, event);
    }

    public static void interstitialDidNotDisplay(Context context, int conditionId) {
        interstitial(context, "interstitialDidNotDisplay", conditionId);
    }

    public static void interstitialDidClick(Context context, int conditionId) {
        interstitial(context, "interstitialDidClick", conditionId);
    }

    public static void interstitialDidClose(Context context, int conditionId) {
        interstitial(context, "interstitialDidClose", conditionId);
    }

    public static void interstitialDidMonetize(Context context, String currencyCode, int precisionType, long valueMicros) {
        monetize(context, AdManager.INTERSTITIAL, currencyCode, precisionType, valueMicros);
    }

    /**
     * Unlike the banner and interstitial requests, this goes through the rewarded-video helper, so
     * the requested event also carries the request id, location and reward type.
     */
    public static void rewardedVideoRequested(Context context, String adUnitId, boolean isPriority) {
        Event event = rewardVideo(context, "requestRewardVideoAd");

        if (event != null) {
            event.addCustomData("adUnitId", adUnitId);
            event.addCustomData("isPriority", isPriority);
        }

        track(context, event);
    }

    /**
     * The rewarded-video events that follow differ only in name; each carries the module's current
     * request id, location and reward type.
     */
    public static void rewardVideoAvailable(Context context) {
        track(context, rewardVideo(context, "rewardVideoAvailable"));
    }

    public static void rewardVideoNotAvailable(Context context) {
        track(context, rewardVideo(context, "rewardVideoNotAvailable"));
    }

    public static void rewardVideoDidClickPlay(Context context) {
        track(context, rewardVideo(context, "rewardVideoDidClickPlay"));
    }

    public static void rewardVideoDidDisplay(Context context, String adUnitId, boolean isPriority) {
        Event event = rewardVideo(context, "rewardVideoDidDisplay");

        if (event != null) {
            event.addCustomData("adUnitId", adUnitId);
            event.addCustomData("isPriority", isPriority);
        }

        track(context, event);
    }

    public static void rewardVideoDidNotDisplay(Context context) {
        track(context, rewardVideo(context, "rewardVideoDidNotDisplay"));
    }

    public static void rewardVideoDidClose(Context context) {
        track(context, rewardVideo(context, "rewardVideoDidClose"));
    }

    public static void rewardVideoDidDismiss(Context context) {
        track(context, rewardVideo(context, "rewardVideoDidDismiss"));
    }

    /**
     * Same monetisation event as for banners and interstitials, tagged with the rewarded-video
     * type.
     */
    public static void rewardVideoDidMonetize(Context context, String currencyCode, int precisionType, long valueMicros) {
        monetize(context, AdManager.REWARD_VIDEO, currencyCode, precisionType, valueMicros);
    }

    /**
     * More-apps events use the plain helper with the literal ad type "moreApps", so they carry no
     * request id.
     */
    public static void moreAppsDidDisplay(Context context) {
        track(context, event(context, "moreAppsDidDisplay", "moreApps"));
    }

    public static void moreAppsDidClose(Context context) {
        track(context, event(context, "moreAppsDidClose", "moreApps"));
    }
}
