/*
 * Asks the server for the more-apps page by tracking an event, and opens the page in the web view
 * once pelradexMoreAppsObject holds it. Requesting and showing are separate calls. The object is
 * filled in from outside this class, and while it is null, show reports the page as not available.
 */
package io.pelradex.sdk.ads.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.web.WebManager;

import org.json.JSONObject;

/**
 * The "more apps" page: the server offers it, and it shows in the web view screen.
 */
public class PelradexMoreAppsManager {

    private static volatile PelradexMoreAppsManager mInstance;

    public boolean isMoreAppsEnabled;
    /**
     * Set from outside. showPelradexMoreApps reads its url key and passes the whole object on to
     * the web view as JSON text.
     */
    public JSONObject pelradexMoreAppsObject;

    public static PelradexMoreAppsManager getInstance() {
        if (mInstance == null) {
            synchronized (PelradexMoreAppsManager.class) {
                if (mInstance == null) {
                    mInstance = new PelradexMoreAppsManager();
                }
            }
        }

        return mInstance;
    }

    public void requestPelradexMoreApps(Context context) {
        Event event = new Event(context);
        event.setName("requestMoreApps");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void showPelradexMoreApps(Context context) {
        // Read into a local once, so the null check and the use see the same object even if the
        // field is replaced in between.
        JSONObject moreApps = pelradexMoreAppsObject;

        if (moreApps == null) {
            LoggingUtil.w("More apps page not available");
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("moreApps");

            return;
        }

        // optString gives null when the object has no url key.
        WebManager.openWebView(context, moreApps.optString("url", null), "moreApps", moreApps.toString());
    }
}
