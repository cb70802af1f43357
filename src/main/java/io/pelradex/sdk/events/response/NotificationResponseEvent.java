/*
 * For a show reply, shows a local notification built from the reply's title, text and notification
 * id; other actions are ignored.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.pushnotifications.NotificationManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Shows a notification the server sends.
 */
public class NotificationResponseEvent extends ResponseEvent {

    NotificationResponseEvent(ResponseEvent event) {
        super(event);
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for NotificationResponseEvent");

        String action = this.getAction().toLowerCase().trim();

        switch (action) {
            case "show":
                // optString without a fallback gives "" for a missing field, so each value arrives
                // as an empty string rather than null.
                NotificationManager.showLocalNotification(context, responseData.optString("title"), responseData.optString("text"), responseData.optString("notificationId"));
                break;
        }
    }
}
