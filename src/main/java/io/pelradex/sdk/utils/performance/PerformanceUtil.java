/*
 * A singleton whose synchronized methods share the tracking flag and the running count, sum,
 * minimum and maximum. startTracking begins a session, recordFPSStat updates the totals only while
 * tracking, and stopTracking sends one event and ends the session.
 */
package io.pelradex.sdk.utils.performance;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;

/**
 * Collects the frame rates the game records during a session and reports their summary when the
 * session stops.
 */
public class PerformanceUtil {

    private static volatile PerformanceUtil mInstance;

    private final Context context;
    private boolean tracking;
    private int count;
    private double sum, min, max;

    private PerformanceUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PerformanceUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PerformanceUtil.class) {
                if (mInstance == null) {
                    mInstance = new PerformanceUtil(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * min and max are not reset here; the count of zero makes the first sample of a session
     * overwrite them.
     */
    public synchronized void startTracking() {
        tracking = true;
        count = 0;
        sum = 0;
    }

    public synchronized void recordFPSStat(double fps) {
        if (!tracking) {
            return;
        }

        // Samples 30 then 60 give min 30, max 60 and, at stop, an average of 45 over 2 samples.
        min = count == 0 ? fps : Math.min(min, fps);
        max = count == 0 ? fps : Math.max(max, fps);
        sum += fps;
        count++;
    }

    public synchronized void stopTracking() {
        // A session with no samples sends no event, and stopping without a start does nothing.
        if (tracking && count > 0) {
            Event event = new Event(context);
            event.setName("performanceStats");
            event.addCustomData("fpsAverage", sum / count);
            event.addCustomData("fpsMin", min);
            event.addCustomData("fpsMax", max);
            event.addCustomData("fpsSamples", count);
            PelradexSDK.getInstance(context).trackEvent(event, null);
        }

        tracking = false;
    }
}
