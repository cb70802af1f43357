/*
 * Maps job tags to new job instances for the scheduling library: notification jobs, persisted
 * event jobs, and null for any other tag.
 */
package io.pelradex.sdk.network;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

import io.pelradex.sdk.pushnotifications.NotificationManager;

public class NetworkJobCreator implements JobCreator {

    @Override
    public Job create( String tag ) {
        switch ( tag ) {
            case "pelradexNotifications":
                return new NotificationManager.NotificationJob( );
            case "pelradexEvents":
                return new NetworkJob.PersistJob( );
        }

        return null;
    }
}
