package io.pelradex.sdk.activities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evernote.android.job.JobManager;

import io.pelradex.sdk.network.NetworkJobCreator;

/**
 * An Application that hosts may declare, so the SDK's background jobs can run even when the
 * process was started by the job scheduler.
 */
public class PelradexSDKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Registers the creator at process start, so a process started by the job scheduler can
        // run the SDK's jobs before any SDK instance exists. The SDK's constructor registers one
        // as well.
        JobManager.create(this).addJobCreator(new NetworkJobCreator());
    }

    /**
     * Keeps Adjust informed as the app's activities resume and pause.
     */
    public static class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {

        /**
         * Takes effect only once passed to registerActivityLifecycleCallbacks. Only resume and
         * pause are forwarded to Adjust; the other lifecycle calls do nothing.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            com.adjust.sdk.Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            com.adjust.sdk.Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    }
}
