package io.pelradex.sdk.web;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import io.pelradex.sdk.PelradexSDK;

/**
 * What the server's pages can do in the web view screen, as window.SpilAndroidBridge: read the
 * data they were opened with, move to another page, show a spinner, close, and act for the
 * player (collect the daily bonus, claim a tier reward, open the shop from the splash screen).
 */
public class JavascriptBridge {

    private final WebViewActivity activity;
    private String eventData;

    public JavascriptBridge(WebViewActivity activity, WebView webView, Bundle extras) {
        this.activity = activity;
        // Pages get "{}" when no event data was passed, or when the value passed was null.
        this.eventData = extras.getString("eventData", "{}");
    }

    /**
     * Sets what getEventData returns to the page from this point on.
     */
    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    @JavascriptInterface
    public String getEventData() {
        return eventData;
    }

    @JavascriptInterface
    public void closeWebView() {
        activity.finish();
    }

    @JavascriptInterface
    public void openNewPage(String url, String eventName, String eventData) {
        activity.openNewPage(url, eventName, eventData);
    }

    @JavascriptInterface
    public void showSpinner() {
        activity.showAdvanceSpinner(activity);
    }

    @JavascriptInterface
    public void hideSpinner() {
        activity.hideSpinner();
    }

    @JavascriptInterface
    public void collectDailyBonus() {
        PelradexSDK.getInstance(activity).collectDailyBonus();
    }

    @JavascriptInterface
    public void claimTierReward(int tierId, int tierRewardId) {
        PelradexSDK.getInstance(activity).claimTierReward(tierId, tierRewardId);
    }

    @JavascriptInterface
    public void openShop() {
        // Tells the game to open its shop first, then closes this screen.
        PelradexSDK.getInstance(activity).getSplashScreenCallbacks().splashScreenOpenShop();
        activity.finish();
    }

    @JavascriptInterface
    public void sendDataToGame(String data) {
        PelradexSDK.getInstance(activity).getSplashScreenCallbacks().splashScreenData(data);
    }
}
