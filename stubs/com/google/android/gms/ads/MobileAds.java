/* Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): loads nothing from anywhere. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized;

    /**
     * Adapters' initialize is never called here, unlike in the SDK.
     */
    public static void initialize(Context context) {
        initialized = true;
    }
}
