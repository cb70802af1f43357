/* Stand-in for ExoPlayer 2.12: "plays" a source by reading it through, then reports its states and errors. */
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;

import java.io.IOException;

public interface AnalyticsListener {
    /**
     * Real EventTime also carries timeline and position fields, but this stub holds only
     * realtimeMs.
     */
    final class EventTime {
        public final long realtimeMs;

        public EventTime(long realtimeMs) {
            this.realtimeMs = realtimeMs;
        }
    }

    default void onPlaybackStateChanged(EventTime eventTime, int state) { }

    default void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) { }

    default void onPlayerError(EventTime eventTime, ExoPlaybackException error) { }
}
