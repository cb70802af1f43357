/* Stand-in for Firebase (app, analytics, crashlytics, remote config): keeps its state in this process and sends nothing. */
package com.google.firebase.crashlytics;

import android.util.Log;

import com.google.firebase.FirebaseApp;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        FirebaseApp.getInstance();
        if (instance == null)
            instance = new FirebaseCrashlytics();
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** A recorded exception is written to the log, where a crash report would be sent. */
    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "Non-fatal exception for user " + userId, throwable);
    }
}
