/*
 * Turns WebView page events into ad listener calls for one HTML ad, which isBanner marks as a
 * banner or an interstitial. The first page finish or main-frame error decides the outcome and
 * later ones are ignored. Every navigation the page starts is reported as a click and handed to an
 * outside app.
 */
package io.pelradex.sdk.ads.core.base.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.pelradex.sdk.ads.core.banner.BannerAd;
import io.pelradex.sdk.ads.core.base.BaseAdListener;
import io.pelradex.sdk.ads.core.interstitial.InterstitialAd;
import io.pelradex.sdk.ads.core.tracking.TrackingRequest;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Reports an HTML ad's page to its ad: a banner is loaded once its page is, an interstitial is
 * displayed and its impression tracked; a failed page fails the ad, and a link the player follows
 * is a click, opened outside.
 */
public class AdWebViewClient extends WebViewClient {

    private final Activity activity;
    private final boolean isBanner;
    private final InterstitialAd interstitialAd;
    private final BannerAd bannerAd;
    /**
     * Set by whichever of a page finish or a main-frame error comes first, so the ad hears at most
     * one outcome: loaded or displayed, or failed.
     */
    private boolean reported;

    public AdWebViewClient(Activity activity, boolean isBanner, InterstitialAd interstitialAd, BannerAd bannerAd) {
        this.activity = activity;
        this.isBanner = isBanner;
        this.interstitialAd = interstitialAd;
        this.bannerAd = bannerAd;
    }

    /**
     * Only the ad that matches isBanner is read; the other constructor argument is never touched.
     */
    private BaseAdListener listener() {
        return isBanner ? bannerAd.getAdListener() : interstitialAd.getAdListener();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (reported) {
            return;
        }

        reported = true;

        if (isBanner) {
            bannerAd.setLoading(false);
            bannerAd.setLoaded(true);
            listener().onAdLoaded();
        } else {
            listener().onAdDisplayed();

            // For an interstitial, the finished page counts as the impression: the burl address,
            // when present, is called on the computation scheduler, with the result observed on
            // the main thread.
            if (interstitialAd.getAdData() != null && interstitialAd.getAdData().getBurl() != null) {
                TrackingRequest request = new TrackingRequest(activity, interstitialAd.getAdData().getBurl());
                request.loadRequest()
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(request.requestObserver);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors for images or scripts inside the page are ignored; only a failed main page fails
        // the ad.
        if (reported || !request.isForMainFrame()) {
            return;
        }

        reported = true;

        if (isBanner) {
            bannerAd.setLoading(false);
            listener().onAdFailedToLoad(ErrorCodes.AssetDownload);
        } else {
            listener().onAdFailedToDisplay(ErrorCodes.AssetDownload);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true keeps the WebView from loading the link; the click is reported even when
        // no app can open it.
        listener().onAdClicked();

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        return true;
    }
}
