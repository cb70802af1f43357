/*
 * Keeps at most one connectivity receiver, held in a static field and registered on the
 * application context. Register and unregister are synchronized on the class, so the field and the
 * actual registration change together. Each connectivity broadcast that finds a connected active
 * network schedules the persist job.
 */
package io.pelradex.sdk.utils.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.pelradex.sdk.network.NetworkJob;

/**
 * Watches the connection; once the device is back online, the queued events are sent.
 */
public class NetworkUtil {

    /**
     * Null means no receiver is registered; registering again while set does nothing.
     */
    private static BroadcastReceiver networkStatusReceiver;

    public static synchronized void registerNetworkStatusReceiver(Context context) {
        if (networkStatusReceiver != null) {
            return;
        }

        networkStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isInternetAvailable(context)) {
                    NetworkJob.schedulePersistJob();
                }
            }
        };

        // The application context keeps the registration independent of the caller's activity
        // lifetime, and unregistering must use the same context.
        context.getApplicationContext().registerReceiver(networkStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void unregisterNetworkStatusReceiver(Context context) {
        if (networkStatusReceiver == null) {
            return;
        }

        // The system throws IllegalArgumentException for a receiver it does not hold; the field is
        // cleared either way.
        try {
            context.getApplicationContext().unregisterReceiver(networkStatusReceiver);
        } catch (IllegalArgumentException e) {
            // Already unregistered.
        }

        networkStatusReceiver = null;
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both count as offline.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

        return networkInfo != null && networkInfo.isConnected();
    }
}
