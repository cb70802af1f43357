package io.pelradex.sdk.utils.logging;

import android.util.Log;

import java.util.ArrayDeque;

/**
 * Logging for the SDK under one tag. Debug and info messages reach the system log only in debug
 * mode; warnings and errors always do. The last messages of every level are also kept for getLog.
 * It needs no Context, so static code and events can log before the SDK exists.
 */
public class LoggingUtil {

    /**
     * Not final; a changed tag applies to messages logged afterwards, in the system log and in
     * getLog alike.
     */
    public static String TAG = "PelradexSDK";

    /**
     * With 500 kept, the 501st message drops the oldest.
     */
    private static final int LOG_CAPACITY = 500;
    private static final ArrayDeque<String> log = new ArrayDeque<>();

    private static volatile boolean debugMode = false;

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static void d(String msg) {
        // Kept even with debug mode off, so getLog holds messages the system log never got.
        keep("D", msg);

        if (debugMode) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        keep("I", msg);

        if (debugMode) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        keep("W", msg);
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        keep("E", msg);
        Log.e(TAG, msg);
    }

    /**
     * The SDK's own recent messages, one a line, oldest first.
     */
    public static String getLog() {
        // Locks the deque, as keep does, since messages can arrive from any thread.
        synchronized (log) {
            StringBuilder text = new StringBuilder();

            for (String line : log) {
                text.append(line).append('\n');
            }

            return text.toString();
        }
    }

    public static void clearLog() {
        synchronized (log) {
            log.clear();
        }
    }

    private static void keep(String level, String msg) {
        synchronized (log) {
            // Each line looks like "W/PelradexSDK: text".
            log.addLast(level + "/" + TAG + ": " + msg);

            while (log.size() > LOG_CAPACITY) {
                log.removeFirst();
            }
        }
    }
}
