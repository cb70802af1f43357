/*
 * Keeps at most one splash screen the server offered. requestSplashScreen sends a request event.
 * processSplashscreenResponse stores the reply and tells the game its type. showSplashscreen opens
 * the stored screen's url in a web view, or reports that none is available. The stored object is
 * read and written under the instance's lock. It stays after showing until resetSplashscreen
 * clears it or a new reply replaces it.
 */
package io.pelradex.sdk.splashscreen;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.web.WebManager;

import org.json.JSONObject;

/**
 * The splash screen the server offers: kept once it arrives, until the game shows it.
 */
public class SplashscreenManager {

    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SplashscreenManager mInstance;

    private final Context context;
    private JSONObject delayedSplashscreen;

    private SplashscreenManager(Context context) {
        // The application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The context from the first call is the one used; later calls ignore theirs.
     */
    public static SplashscreenManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SplashscreenManager.class) {
                if (mInstance == null) {
                    mInstance = new SplashscreenManager(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * @param type the kind of splash screen the game wants, or null for any
     */
    public void requestSplashScreen(String type) {
        Event event = new Event(context);
        event.setName("requestSplashscreen");

        if (type != null) {
            event.addCustomData("type", type);
        }

        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void processSplashscreenResponse(JSONObject splashscreen) {
        setDelayedSplashscreen(splashscreen);
        // A reply with no type passes null to the callback.
        PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenAvailable(splashscreen.optString("type", null));
    }

    public void showSplashscreen() {
        JSONObject splashscreen = getDelayedSplashscreen();

        // A stored splash screen without a url counts as none available.
        if (splashscreen == null || !splashscreen.has("url")) {
            PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenNotAvailable();

            return;
        }

        // The whole stored object is passed as a string along with its url.
        WebManager.openWebView(context, splashscreen.optString("url"), "splashScreen", splashscreen.toString());
    }

    public synchronized JSONObject getDelayedSplashscreen() {
        return delayedSplashscreen;
    }

    public synchronized void setDelayedSplashscreen(JSONObject splashscreen) {
        delayedSplashscreen = splashscreen;
    }

    public void resetSplashscreen() {
        setDelayedSplashscreen(null);
    }
}
