package io.pelradex.sdk.web;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the server's pages (splash screen, daily bonus, tiered event, promotion, more apps) in the
 * web view screen, in the orientation the game asked for.
 */
public class WebManager {

    /**
     * "portrait", "landscape", or null to leave the orientation alone.
     */
    public static String webViewActivityOrientation;

    public static void openWebView(Context context, String url, String eventName, String eventData) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webViewUrl", url);
        intent.putExtra("eventName", eventName);
        intent.putExtra("eventData", eventData);
        // With NEW_TASK, any context can start the screen, including the application context,
        // which cannot start an activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
