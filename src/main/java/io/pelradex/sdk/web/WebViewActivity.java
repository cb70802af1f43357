/*
 * Shows a full-screen, transparent web page for one SDK feature (splash screen, daily bonus,
 * tiered event or more apps), named by the "eventName" extra, loading the "webViewUrl" extra into
 * a JavaScript-enabled WebView with a bridge attached. onCreate reports the feature as opened and
 * builds the layout. On a missing URL, a setup exception or a main-frame load failure it reports
 * the feature's error and finishes, and onDestroy then reports the close. The newest instance and
 * its root layout sit in static fields, reachable through getActivity. Spinners are laid over the
 * page by showAdvanceSpinner or showBasicSpinner and removed by hideSpinner, which also shows the
 * WebView.
 */
package io.pelradex.sdk.web;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.internal.PelradexMoreAppsManager;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.splashscreen.SplashscreenManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import unnamed.SpinnerView;

public class WebViewActivity extends Activity {

    /**
     * Most recently created instance. It is set in onCreate and cleared in onDestroy only while it
     * still points at the destroyed instance, so it is null before any page opens and after the
     * last one closes.
     */
    private static WebViewActivity activity;

    private WebView webView;
    /**
     * Root layout of the current instance, held statically so spinner runnables and other callers
     * add views to the page on screen; each onCreate replaces it.
     */
    public static RelativeLayout relativeLayout;

    public ProgressBar progressBar;
    /**
     * Layout params of the last spinner built; each spinner method overwrites it with centered
     * wrap-content params.
     */
    public RelativeLayout.LayoutParams plp;
    public SpinnerView spinnerLoading;
    /**
     * Lower-cased, trimmed feature name that picks which callbacks fire on open, error and close;
     * stays null without extras.
     */
    private String eventName;

    public JavascriptBridge javascriptBridge;

    private String TAG = WebViewActivity.class.getSimpleName();

    /**
     * Returns the static handle, null when no page is open.
     */
    public static WebViewActivity getActivity() {
        return activity;
    }

    /**
     * Removes whichever spinners exist and reveals the page; the work is posted to the UI thread,
     * so callers on any thread may use it.
     */
    public void hideSpinner() {
        LoggingUtil.d("Hiding spinner!!");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (spinnerLoading != null) {
                    spinnerLoading.setVisibility(View.GONE);
                    if (relativeLayout != null)
                        relativeLayout.removeView(spinnerLoading);
                    // Nulling the field lets showAdvanceSpinner build a new spinner later and
                    // stops a still-pending add runnable from attaching this one.
                    spinnerLoading = null;
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    if (relativeLayout != null)
                        relativeLayout.removeView(progressBar);
                    progressBar = null;
                }

                // Runs even when no spinner existed, so a repeated call only re-shows the page.
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the exact values "portrait" and "landscape" change orientation, both as sensor
        // variants so the screen may turn 180 degrees; any other value keeps the default.
        try {
            if (WebManager.webViewActivityOrientation != null) {
                if (WebManager.webViewActivityOrientation.equals("portrait")) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else if (WebManager.webViewActivityOrientation.equals("landscape")) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hides status and navigation bars; sticky immersive mode lets a swipe reveal them briefly
        // before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Published early because the error paths below and the client handlers pass the static
        // handle to the SDK.
        activity = this;

        RelativeLayout.LayoutParams rlp;

        relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        relativeLayout.setPadding(0, 0, 0, 0);
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlp.setMargins(0, 0, 0, 0);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // A missing name becomes empty and matches no case; for example " DailyBonus " becomes
            // "dailybonus".
            String event = extras.getString("eventName", "");
            event = event.toLowerCase().trim();
            eventName = event;

            try {
                // Reports the feature as opened before the URL is checked, so a missing URL yields
                // an open, then an error and, after finish, a close.
                switch (event) {
                    case "splashscreen":
                        PelradexSDK.getInstance(this).getSplashScreenCallbacks().splashScreenOpen();
                        break;

                    case "dailybonus":
                        PelradexSDK.getInstance(this).getDailyBonusCallbacks().dailyBonusOpen();
                        break;

                    case "tieredevent":
                        PelradexSDK.getInstance(this).getTieredEventCallbacks().tieredEventProgressOpen();
                        break;

                    case "moreapps":
                        PelradexSDK.getInstance(this).getAdCallbacks().AdStart("moreApps");
                        AdEvents.moreAppsDidDisplay(this);
                        break;

                }
                // A name not listed above still loads its page but fires no callbacks anywhere in
                // this class.
                String url = extras.getString("webViewUrl", null);

                if (url != null && !url.isEmpty()) {

                    webView = new WebView(this);
                    // Transparent, so the app beneath stays visible wherever the page draws
                    // nothing.
                    webView.setBackgroundColor(Color.parseColor("#00000000"));
                    webView.setWebViewClient(new WebViewClient() {

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            webView.setBackgroundColor(Color.parseColor("#00000000"));
                        }
                    });
                    RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    webView.setLayoutParams(webViewParams);

                    webView.clearHistory();
                    webView.getSettings().setJavaScriptEnabled(true);

                    // Remote debugging of the page is turned on only in SDK debug mode and only on
                    // API 19 or later, where the call exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && PelradexConfigManager.getInstance(this).isDebugModeEnabled())
                        WebView.setWebContentsDebuggingEnabled(true);

                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    // Hardware layer from API 19, software layer below it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    } else {
                        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                    webView.setBackgroundColor(Color.TRANSPARENT);

                    // The bridge gets the activity, the WebView and all intent extras and is
                    // exposed to page script under the given name; attaching it before loadUrl
                    // makes it available to the first page.
                    javascriptBridge = new JavascriptBridge(this, webView, extras);
                    webView.addJavascriptInterface(javascriptBridge, "SpilAndroidBridge");

                    // Added before setContentView at the end of onCreate, so the page is already
                    // in the layout when it first shows.
                    relativeLayout.addView(webView, webViewParams);

                    // Main-frame failures report the feature's error, record an analytics event
                    // and close the activity; finishing also runs onDestroy, which then reports
                    // the feature as closed.
                    webView.setWebViewClient(new WebViewClient() {

                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            // Only the page itself failing closes the overlay; its images and
                            // scripts may fail alone.
                            if (!request.isForMainFrame())
                                return;
                            LoggingUtil.d("WebView Failed to load with status message:" + error.toString());
                            // Switches on the field rather than the local, so a page swapped in by
                            // openNewPage reports under its own feature.
                            switch (eventName) {
                                case "splashscreen":
                                    PelradexSDK.getInstance(activity).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
                                    SplashscreenManager.getInstance(activity).setDelayedSplashscreen(null);
                                    break;

                                case "dailybonus":
                                    PelradexSDK.getInstance(activity).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusLoadError);
                                    break;

                                case "tieredevent":
                                    PelradexSDK.getInstance(activity).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventShowProgressError);
                                    break;

                                case "moreapps":
                                    PelradexSDK.getInstance(activity).getAdCallbacks().AdNotAvailable("moreApps");
                                    PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = null;
                                    PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                                    break;
                            }

                            Event event = new Event(activity);
                            event.setName("error");
                            event.addCustomData("type", "webview");
                            event.addCustomData("action", "show");

                            // The message carries URL and error description from API 23, only the
                            // URL on API 21 and 22, and is left out below that.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                event.addCustomData("message", "Failed to load for request: " + request.getUrl().toString() + " --- With error: " + error.getDescription());
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                event.addCustomData("message", "Failed to load for request: " + request.getUrl().toString());
                            }

                            PelradexSDK.getInstance(activity).trackEvent(event, null);

                            // Null when the page already closed and cleared the handle.
                            if (activity != null)
                                activity.finish();
                        }

                        @Override
                        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                            // Same main-frame filter as onReceivedError: error statuses on images,
                            // scripts and other sub-resources are ignored.
                            if (!request.isForMainFrame())
                                return;
                            LoggingUtil.d("WebView Failed to load with status message:" + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                            switch (eventName) {
                                case "splashscreen":
                                    PelradexSDK.getInstance(activity).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
                                    SplashscreenManager.getInstance(activity).setDelayedSplashscreen(null);
                                    break;

                                case "dailybonus":
                                    PelradexSDK.getInstance(activity).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusLoadError);
                                    break;

                                case "tieredevent":
                                    PelradexSDK.getInstance(activity).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventShowProgressError);
                                    break;

                                case "moreapps":
                                    PelradexSDK.getInstance(activity).getAdCallbacks().AdNotAvailable("moreApps");
                                    PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = null;
                                    PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                                    break;
                            }

                            Event event = new Event(activity);
                            event.setName("error");
                            event.addCustomData("type", "webview");
                            event.addCustomData("action", "show");

                            // Below API 21 the URL is left out, leaving only status and reason,
                            // for example "Failed to load with error: 404 Not Found".
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                event.addCustomData("message", "Failed to load for request: " + request.getUrl().toString() + " --- With error: " + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                            } else {
                                event.addCustomData("message", "Failed to load with error: " + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                            }

                            PelradexSDK.getInstance(activity).trackEvent(event, null);

                            if (activity != null)
                                activity.finish();
                        }
                    });

                    // A random fragment is appended on every load, so a url "page.html" is loaded
                    // as something like "page.html#0.7316".
                    String cacheBuster = "#" + Math.random();
                    webView.loadUrl(url + cacheBuster);

                    webView.setBackgroundColor(Color.parseColor("#00000000"));

                } else {
                    // Without a URL there is nothing to show: the feature's error fires and the
                    // activity closes.
                    switch (event) {
                        case "splashscreen":
                            PelradexSDK.getInstance(activity).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
                            SplashscreenManager.getInstance(activity).setDelayedSplashscreen(null);
                            break;

                        case "dailybonus":
                            PelradexSDK.getInstance(activity).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusLoadError);
                            break;

                        case "tieredevent":
                            PelradexSDK.getInstance(activity).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventShowProgressError);
                            break;

                        case "moreapps":
                            PelradexSDK.getInstance(activity).getAdCallbacks().AdNotAvailable("moreApps");
                            PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = null;
                            PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                            break;
                    }

                    finish();
                }

            } catch (Exception e) {
                // Any exception in setup, including one thrown from an open callback, is reported
                // as the feature's load error; event is already trimmed here, since it was
                // assigned before the try.
                switch (event) {
                    case "splashscreen":
                        PelradexSDK.getInstance(activity).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
                        SplashscreenManager.getInstance(activity).setDelayedSplashscreen(null);
                        break;

                    case "dailybonus":
                        PelradexSDK.getInstance(activity).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusLoadError);
                        break;

                    case "tieredevent":
                        PelradexSDK.getInstance(activity).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventShowProgressError);
                        break;

                    case "moreapps":
                        PelradexSDK.getInstance(activity).getAdCallbacks().AdNotAvailable("moreApps");
                        PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = null;
                        PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                        break;
                }

                finish();
            }
        } else {
            // No extras: nothing is reported and eventName stays null, so onDestroy reports
            // nothing either.
            finish();
        }

        // finish() only schedules the close, so these lines still run on every path and the
        // layout, empty or filled, is installed.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);

        setContentView(relativeLayout, rlp);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // eventName stays null when the activity was started without extras
        if (eventName != null) {
            // Each feature's close callback fires once per destroyed instance, also after a load
            // error that has already fired the error callback.
            switch (eventName) {
                case "splashscreen":
                    PelradexSDK.getInstance(this).getSplashScreenCallbacks().splashScreenClosed();
                    SplashscreenManager.getInstance(activity).setDelayedSplashscreen(null);
                    break;

                case "dailybonus":
                    PelradexSDK.getInstance(this).getDailyBonusCallbacks().dailyBonusClosed();
                    break;

                case "tieredevent":
                    PelradexSDK.getInstance(activity).getTieredEventCallbacks().tieredEventProgressClosed();
                    break;

                case "moreapps":
                    PelradexSDK.getInstance(this).getAdCallbacks().AdFinished("Pelradex", "moreApps", "close");
                    AdEvents.moreAppsDidClose(this);
                    PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = null;
                    PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                    break;
            }
        }

        // Null when no URL was given or setup threw before the WebView was built.
        if (webView != null)
            webView.destroy();

        // A page opened since then keeps the handle and its layout.
        if (activity == this) {
            activity = null;
            relativeLayout = null;
        }
    }

    /**
     * Reuses the current WebView for another feature page and needs onCreate to have built the
     * WebView and bridge. The name is stored as given, not lowercased, so it must already match
     * the lowercase cases for error and close callbacks to fire; those callbacks then belong to
     * the new feature and the previous one gets none.
     */
    public void openNewPage(final String url, final String eventName, final String eventData) {

        this.eventName = eventName;
        // Set synchronously, before the posted load runs, so the new page can read this data.
        javascriptBridge.setEventData(eventData);

        // The load is posted to the WebView's thread because this method may be called from
        // another thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url + "#" + Math.random());
            }
        });
    }

    /**
     * Adds one centered SpinnerView over the page; a call while one exists does nothing. If the
     * class is missing at runtime or building it hits a null, the basic spinner is used instead.
     */
    public void showAdvanceSpinner(final Context context) {
        LoggingUtil.d("Showing advanced spinner!!");
        try {
            if (spinnerLoading != null)
                return;

            // Built on the caller's thread; only addView is moved to the UI thread.
            spinnerLoading = new SpinnerView(context);

            plp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            plp.addRule(RelativeLayout.CENTER_IN_PARENT);

            spinnerLoading.setLayoutParams(plp);

            spinnerLoading.setVisibility(View.VISIBLE);

            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked again because hideSpinner may have run before this runnable, or
                        // the page may have closed and cleared the layout.
                        if (relativeLayout != null && spinnerLoading != null) {
                            relativeLayout.addView(spinnerLoading);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (NoClassDefFoundError | NullPointerException e) {
            LoggingUtil.d("Could not show advanced spinner! Falling back to basic spinner!");
            // showBasicSpinner returns null if a bar already exists, so no second one is added.
            final ProgressBar basicSpinner = showBasicSpinner(this);
            if (basicSpinner != null) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (relativeLayout != null) {
                                relativeLayout.addView(basicSpinner);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a centered, indeterminate large progress bar and stores it for hideSpinner; the
     * caller must add it to the layout. Returns null when one already exists.
     */
    public ProgressBar showBasicSpinner(Context context) {
        LoggingUtil.d("Showing basic spinner!!");
        if (progressBar != null)
            return null;

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);

        plp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        plp.addRule(RelativeLayout.CENTER_IN_PARENT);

        progressBar.setLayoutParams(plp);
        progressBar.setIndeterminate(true);

        progressBar.setVisibility(View.VISIBLE);

        return progressBar;
    }
}
