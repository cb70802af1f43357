package io.pelradex.sdk.ads.utils.logging;

import android.util.Log;

import io.pelradex.sdk.ads.PelradexAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Logging for the ads module under one tag; every level is dropped unless debug mode is on in the
 * PelradexAds settings.
 */
public class LoggingUtilAds {
    
    enum enumLogLevel {
        DEBUG,
        ASSERT,
        ERROR,
        WARN,
        INFO,
        VERBOSE
    }

    public static String TAG = "PelradexAds";


    private static void Log(String msg, enumLogLevel level ) {
        // This reads PelradexAds settings on every call, so those settings must exist before
        // anything is logged.
        if (!PelradexAds.getInstance().getSettings().isDebugModeEnabled()) {
            return;
        }

        switch (level) {
            case WARN: Log.w(TAG, msg); break;
            case ERROR: Log.e(TAG, msg); break;
            // ASSERT is written at warning level, not through Log.wtf.
            case ASSERT:  Log.w(TAG, msg); break;
            case VERBOSE:  Log.v(TAG, msg); break;
            case INFO:  Log.i(TAG, msg); break;
            case DEBUG: Log.d(TAG, msg); break;
        }
    }

    public static void a(String msg) {
        LoggingUtilAds.Log(msg, enumLogLevel.ASSERT);
    }

    public static void d(String msg) {
        LoggingUtilAds.Log(msg, enumLogLevel.DEBUG);
    }

    public static void e(String msg) {
        LoggingUtilAds.Log(msg, enumLogLevel.ERROR);
    }

    /**
     * Returns what logcat -d has buffered so far, or null on an IOException.
     */
    public static String getLog() {
        try {
            Process process = Runtime.getRuntime().exec("logcat -d");
            // The reader is closed and the process ended once the log is read.
            try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
                StringBuilder log = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are joined with no separator, so line breaks are lost.
                    log.append(line);
                }
                return log.toString();
            } finally {
                process.destroy();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void i(String msg) {
        LoggingUtilAds.Log(msg, enumLogLevel.INFO);
    }

    public static void v(String msg) {
        LoggingUtilAds.Log(msg, enumLogLevel.VERBOSE);
    }

    public static void w(String msg) {
        LoggingUtilAds.Log(msg, enumLogLevel.WARN);
    }

}
