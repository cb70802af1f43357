package io.pelradex.sdk.utils.gcm;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;

/**
 * Registers this device with the server for push notifications, with the push token when one was
 * stored.
 */
public class RegisterDevice {

    public static void register(Context context) {
        PelradexSDK sdk = PelradexSDK.getInstance(context);

        Event event = new Event(context);
        event.setName("register");
        // Null until a token has been stored; the device registers anyway.
        event.addCustomData("pushToken", sdk.getStorageUtil().getString("pushToken", null));
        // Notifications count as enabled unless false was stored.
        event.addCustomData("notificationsEnabled", sdk.getStorageUtil().getBoolean("notificationsEnabled", true));
        sdk.trackEvent(event, null);
    }
}
