/*
 * Joins name, reason and cause into one message, such as "name: reason (cause)", and records it as
 * a non-fatal Crashlytics exception. When the Firebase classes are absent from the app, the
 * resulting NoClassDefFoundError is caught and only an error is logged.
 */
package io.pelradex.sdk.utils.crash;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Reports exceptions that the game catches itself to Crashlytics.
 */
public class FirebaseCrashlyticsUtil {

    public static void recordCustomException(String name, String reason, String cause) {
        try {
            FirebaseCrashlytics.getInstance().recordException(new Exception(name + ": " + reason + " (" + cause + ")"));
        } catch (Exception | NoClassDefFoundError e) {
            LoggingUtil.e("Pelradex Firebase Module not included! If you want to use Firebase please include the pelradex-sdk-firebase dependency");
        }
    }
}
