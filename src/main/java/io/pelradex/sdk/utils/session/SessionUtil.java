/*
 * Holds one process-wide session as a random id plus a start time, with every method synchronized
 * on the class. Starting again replaces both the id and the start time.
 */
package io.pelradex.sdk.utils.session;

import android.content.Context;

import java.util.UUID;

/**
 * The current session: its id and when it started. Events carry both.
 */
public class SessionUtil {

    private static String sessionId;
    private static long sessionStart;

    public static synchronized boolean isSessionStarted() {
        return sessionId != null;
    }

    public static synchronized void startSession(Context context) {
        sessionId = UUID.randomUUID().toString();
        sessionStart = System.currentTimeMillis();
    }

    public static synchronized void stopSession(Context context) {
        sessionId = null;
        sessionStart = 0;
    }

    public static synchronized String getSessionId() {
        return sessionId;
    }

    public static synchronized long getSessionDuration() {
        // Whole seconds since the start, truncated: 2500 ms gives 2. Reads 0 once the session is
        // stopped.
        return sessionId != null ? (System.currentTimeMillis() - sessionStart) / 1000 : 0;
    }
}
