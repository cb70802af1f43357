/*
 * Device helpers: one sends an app-status event through the SDK, the other shows a one-button
 * system dialog from any thread.
 */
package io.pelradex.sdk.utils.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

public class DeviceUtil {

    /**
     * Tells the server which version of the app runs and from which store it was installed.
     */
    public static void reportAppStatus(Context context) {
        Event event = new Event(context);
        event.setName("deviceAppStatus");

        // If the package info cannot be read, the event is still sent, only without version and
        // install time.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            event.addCustomData("appVersion", packageInfo.versionName);
            event.addCustomData("firstInstallTime", packageInfo.firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            LoggingUtil.w("The app's package information could not be read");
        }

        // The stored store name is null when none was ever saved, and that null is added as the
        // value.
        event.addCustomData("store", PelradexSDK.getInstance(context).getStorageUtil().getString("store", null));
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public static void showNativeDialog(final Context context, final String title, final String message, final String buttonText) {
        // Posted to the main thread because dialogs cannot be built elsewhere; the button's null
        // listener means a press only closes the dialog.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(buttonText, null)
                        .show();
            }
        });
    }
}
