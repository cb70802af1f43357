/* Stand-in for the IronSource mediation SDK: only the lifecycle calls the SDK makes. */
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    private static Activity resumedActivity;

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onPause(Activity activity) {
        resumedActivity = null;
    }
}
