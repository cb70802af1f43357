/*
 * Schedules local notifications as exact jobs under one tag and shows them when the job runs. It
 * also reports notification events to the server. scheduleLocalNotification stores the title, text
 * and a random notification id in the job's extras. NotificationJob later shows the notification
 * and sends notificationShown. The stored enabled flag only gates showing, not scheduling.
 * processNotificationData reads a launch intent's extras once: it sends notificationOpened, claims
 * any reward token, then removes the notificationId extra.
 */
package io.pelradex.sdk.pushnotifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.reward.RewardManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Date;
import java.util.UUID;

/**
 * Local notifications, scheduled through the job scheduler, and the push data an app was opened
 * with.
 */
public class NotificationManager {

    public static final String JOB_TAG = "pelradexNotifications";

    private static final String CHANNEL_ID = "pelradex";
    /**
     * Storage key for the on/off flag. showLocalNotification treats a missing key as enabled.
     */
    private static final String ENABLED_KEY = "notificationsEnabled";

    public static void enableNotifications(Context context) {
        PelradexSDK.getInstance(context).getStorageUtil().putBoolean(ENABLED_KEY, true);
    }

    public static void disableNotifications(Context context) {
        PelradexSDK.getInstance(context).getStorageUtil().putBoolean(ENABLED_KEY, false);
    }

    /**
     * @return the notification's id, with which it can be cancelled
     */
    public static int scheduleLocalNotification(Date timeToShow, Context context, String title, String text) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("title", title);
        extras.putString("text", text);
        extras.putString("notificationId", UUID.randomUUID().toString());

        // Delay in milliseconds until the due time, never below 1. A time already past, for
        // example 5 seconds ago, gives 1, so the job is due at once.
        long delay = Math.max(1, timeToShow.getTime() - System.currentTimeMillis());

        // The job id the scheduler returns is the value cancelLocalNotification takes.
        return new JobRequest.Builder(JOB_TAG)
                .setExact(delay)
                .setExtras(extras)
                .build()
                .schedule();
    }

    public static void cancelLocalNotification(int id) {
        // Only the scheduled job is cancelled by its id. Nothing here touches a notification that
        // is already showing.
        JobManager.instance().cancel(id);
    }

    public static void showLocalNotification(Context context, String title, String text, String notificationId) {
        // The default is true, so notifications show unless disableNotifications has stored false.
        if (!PelradexSDK.getInstance(context).getStorageUtil().getBoolean(ENABLED_KEY, true)) {
            LoggingUtil.d("Notifications are disabled; not showing: " + title);

            return;
        }

        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android O and later need a channel before posting, and creating one again with the same
        // id does not make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }

        // This is null when the package has no launch activity. The notification is then posted
        // without a tap action.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // 0 means the app declares no icon, so the system info icon is used, since a notification
        // needs a small icon.
        int icon = context.getApplicationInfo().icon;

        builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setAutoCancel(true);

        if (launchIntent != null) {
            // The id travels in the launch intent so that processNotificationData can recognise a
            // launch from this notification.
            launchIntent.putExtra("notificationId", notificationId);
            // The id's hash is the request code, so each notification id gets its own pending
            // intent. FLAG_UPDATE_CURRENT only replaces the extras of one with the same id.
            builder.setContentIntent(android.app.PendingIntent.getActivity(context, notificationId.hashCode(), launchIntent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE));
        }

        // The same hash is used as the notification's id, so showing the same notificationId again
        // replaces the earlier notification.
        notificationManager.notify(notificationId.hashCode(), builder.build());
    }

    /**
     * Tells the server about a notification: created, or opened by the player.
     *
     * @param remote whether the notification came from the server rather than from the game
     */
    public static void sendNotificationEvent(Context context, String notificationId, String eventName, boolean remote, String type) {
        Event event = new Event(context);
        event.setName(eventName);
        event.addCustomData("notificationId", notificationId);
        event.addCustomData("remote", remote);
        event.addCustomData("type", type);
        // The event goes through trackEvent with no listener, so the caller hears nothing about
        // whether it reached the server.
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Handles a launch from a notification: reports it opened and claims its reward token.
     */
    public static void processNotificationData(Context context) {
        // Only an Activity has a launch intent to read, so any other context is ignored.
        if (!(context instanceof Activity) || ((Activity) context).getIntent() == null) {
            return;
        }

        Bundle extras = ((Activity) context).getIntent().getExtras();

        if (extras == null || extras.getString("notificationId") == null) {
            return;
        }

        String notificationId = extras.getString("notificationId");
        // Only the presence of a pushData extra marks the notification as remote; its content is
        // not read here.
        boolean remote = extras.getString("pushData") != null;
        sendNotificationEvent(context, notificationId, "notificationOpened", remote, remote ? "push" : "local");

        String rewardToken = extras.getString("rewardToken");

        if (rewardToken != null) {
            // A reward token in the extras is claimed with the reward type "pushnotification".
            RewardManager.claimToken(context, rewardToken, "pushnotification");
        }

        // The extras are handled once; a later resume does not report the launch again.
        ((Activity) context).getIntent().removeExtra("notificationId");
    }

    /**
     * Shows a scheduled notification when it is due.
     */
    public static class NotificationJob extends Job {

        @Override
        protected Result onRunJob(Params params) {
            PersistableBundleCompat extras = params.getExtras();
            // A missing title or text becomes an empty string. A missing id gets a fresh random
            // one for showing, but the event below then reports an empty id.
            showLocalNotification(getContext(), extras.getString("title", ""), extras.getString("text", ""), extras.getString("notificationId", UUID.randomUUID().toString()));
            sendNotificationEvent(getContext(), extras.getString("notificationId", ""), "notificationShown", false, "local");

            return Result.SUCCESS;
        }
    }
}
