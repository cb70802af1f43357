/*
 * Tags an outgoing request with one of three ad request names and, when that request fails on the
 * network, tells the game's ad callbacks which ad type is unavailable. A failed init request gets
 * no callback, but it is still marked handled.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.events.Event;

public class AdvertisementEvent extends Event {

    public static final String RequestAdvertisementInit = "advertisementInit";
    public static final String RequestInterstitial = "requestInterstitial";
    public static final String RequestRewardVideo = "requestRewardVideo";

    public AdvertisementEvent(Context context) {
        super(context);
    }

    @Override
    public void handleNetworkError(Context context) {
        // Once the flag is set, later calls return here, so the game hears of one event's failure
        // only once.
        if (isNetworkErrorHandled())
            return;

        // The name must be set first, because switching on a null String throws
        // NullPointerException.
        switch (getName()) {
            case RequestInterstitial:
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(AdManager.INTERSTITIAL);
                break;
            case RequestRewardVideo:
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(AdManager.REWARD_VIDEO);
                break;
        }

        setNetworkErrorHandled(true);
    }

    public void setRequestAdvertisementInit() {
        setName(RequestAdvertisementInit);
    }

    public void setRequestInterstitial() {
        setName(RequestInterstitial);
    }

    public void setRequestRewardVideo() {
        setName(RequestRewardVideo);
    }
}
