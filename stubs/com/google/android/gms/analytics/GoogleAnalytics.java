/* Stand-in for Google Analytics (play-services-analytics): keeps its tracker settings and sends nothing. */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        if (trackingId == null || trackingId.isEmpty())
            throw new IllegalArgumentException("A tracking id is needed.");
        return new Tracker(trackingId);
    }
}
