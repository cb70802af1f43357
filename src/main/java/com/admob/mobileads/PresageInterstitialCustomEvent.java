/*
 * Loads and shows an Ogury interstitial for a Google mobile ads custom-event interstitial request.
 * Each request tags the SDK for mediation and parses the server parameter. It then builds a new
 * interstitial, attaches a fresh forwarder as its callback and starts loading, so results reach
 * the listener only through that forwarder. showInterstitial acts on whatever the last request
 * created, and onDestroy drops both references.
 */
package com.admob.mobileads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.admob.mobileads.utils.OguryMediationUtils;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import io.presage.Presage;
import io.presage.common.AdConfig;
import io.presage.interstitial.PresageInterstitial;

/**
 * Custom event interstitial implementation led by Presage.
 * Any new ad request initiate a fresh Presage ad instance.
 */
public class PresageInterstitialCustomEvent implements CustomEventInterstitial {

    private PresageInterstitial interstitial;
    private PresageInterstitialEventForwarder forwarder;
    private ConfigurationParser configParser;

    public PresageInterstitialCustomEvent() {}

    /**
     * The server parameter is parsed for an asset key and ad unit id. When no asset key is
     * found, the parameter itself is used as the ad unit id.
     */
    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {
        OguryMediationUtils.configureMediation(context);
        configParser = new ConfigurationParser(serverParameter);
        // With an asset key, the SDK is started with it and the ad unit id is used if it is
        // non-empty; otherwise the default ad config is used. Without an asset key, the whole
        // parameter is taken as the ad unit id, or the default is used when the parameter is
        // empty.
        if (!TextUtils.isEmpty(serverParameter) &&
                !TextUtils.isEmpty(configParser.getAssetKey())) {
            Presage.getInstance().start(configParser.getAssetKey(),context);
            if(!TextUtils.isEmpty(configParser.getAdUnitId())){
                interstitial = new PresageInterstitial(context, new AdConfig(configParser.getAdUnitId()));
            } else {
                interstitial = new PresageInterstitial(context);
            }
        } else {
            // use fallback
            if (!TextUtils.isEmpty(serverParameter)) {
                interstitial = new PresageInterstitial(context, new AdConfig(serverParameter));
            } else {
                interstitial = new PresageInterstitial(context);
            }
        }
        forwarder = new PresageInterstitialEventForwarder(customEventInterstitialListener);
        // The callback is set before load() so that load results reach the forwarder.
        interstitial.setInterstitialCallback(forwarder);
        interstitial.load();
    }

    @Override
    public void showInterstitial() {
        // Does nothing if no ad was requested, if it was destroyed, or if it has not finished
        // loading.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public void onDestroy() {
        interstitial = null;
        forwarder = null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

}
