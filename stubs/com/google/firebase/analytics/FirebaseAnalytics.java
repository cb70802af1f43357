/* Stand-in for Firebase (app, analytics, crashlytics, remote config): keeps its state in this process and sends nothing. */
package com.google.firebase.analytics;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private String userId;

    public static FirebaseAnalytics getInstance(Context context) {
        FirebaseApp.getInstance();
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
