/* Stand-in for the Adjust SDK: tracks nothing and reports no attribution. */
package com.adjust.sdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class Adjust {
    private static AdjustConfig config;
    private static boolean resumed;
    private static Uri deferredDeeplink;

    public static void onCreate(final AdjustConfig adjustConfig) {
        config = adjustConfig;

        // The link an install was attributed to arrives once Adjust starts, as a deferred link.
        final Uri deeplink = deferredDeeplink;
        deferredDeeplink = null;

        if (deeplink != null && adjustConfig.deeplinkResponseListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adjustConfig.deeplinkResponseListener.launchReceivedDeeplink(deeplink);
                }
            });
        }
    }

    /**
     * The link the install is attributed to, as Adjust's servers would report it.
     */
    public static void setDeferredDeeplink(Uri deeplink) {
        deferredDeeplink = deeplink;
    }

    public static boolean isEnabled() {
        return config != null;
    }

    /**
     * Only a flag here; the real Adjust starts session tracking on resume.
     */
    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }
}
