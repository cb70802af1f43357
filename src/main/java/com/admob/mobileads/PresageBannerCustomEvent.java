package com.admob.mobileads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.admob.mobileads.utils.OguryMediationUtils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.ogury.ed.OguryBannerAdView;

import io.presage.Presage;

/**
 * Custom event banner implementation led by Presage.
 * Any new ad request initiate a fresh Presage banner view.
 */
public class PresageBannerCustomEvent implements CustomEventBanner {

    private OguryBannerAdView bannerAdView;

    public PresageBannerCustomEvent() {}

    /**
     * The server parameter is parsed for an asset key and ad unit id, as for the interstitial.
     */
    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener customEventBannerListener, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        // Mediation is configured before the banner view is created.
        OguryMediationUtils.configureMediation(context);
        ConfigurationParser configParser = new ConfigurationParser(serverParameter);
        // Every request builds a new view, which replaces the previous one.
        bannerAdView = new OguryBannerAdView(context);
        // With an asset key, Presage starts with it and the parsed ad unit id is used, which is ""
        // when the configuration has none. Otherwise the whole server parameter, null included,
        // becomes the ad unit id.
        if (!TextUtils.isEmpty(configParser.getAssetKey())) {
            Presage.getInstance().start(configParser.getAssetKey(), context);
            bannerAdView.setAdUnit(configParser.getAdUnitId());
        } else {
            // use fallback
            bannerAdView.setAdUnit(serverParameter);
        }
        // Set before loadAd so the forwarder, holding the listener and this view, receives every
        // callback of the load.
        bannerAdView.setCallback(new PresageBannerEventForwarder(customEventBannerListener, bannerAdView));
        bannerAdView.loadAd();
    }

    @Override
    public void onDestroy() {
        // Only clears the reference. No call is made on the view itself.
        bannerAdView = null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

}
