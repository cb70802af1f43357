/*
 * Every call first bumps a stored request counter, so the count survives restarts and also grows
 * on calls that show nothing. The stored done flag is checked on the calling thread; the dialog is
 * then built on the main thread, and its two button handlers update the same storage. Only the
 * player's choices set the done flag, which ends all later popups.
 */
package io.pelradex.sdk.utils.apprate;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.storage.StorageUtil;

/**
 * Asks the player to rate the app. The first timesToIgnore requests show nothing; "later" puts the
 * question off, at most timesToLater times; rating opens the store page, and after that the
 * popup never shows again.
 */
public class AppRateUtil {

    private static final String REQUESTS_KEY = "appRateRequests";
    private static final String LATER_KEY = "appRateLaterClicks";
    private static final String DONE_KEY = "appRateDone";

    public static void showAppRatePopup(final Context context, final String title, final String message, final String laterButtonLabel,
                                        final String rateButtonLabel, int timesToIgnore, final int timesToLater) {
        final StorageUtil storageUtil = PelradexSDK.getInstance(context).getStorageUtil();
        // The counter is saved before the checks, so ignored and finished calls still count: with
        // timesToIgnore 2, calls one and two return here and call three is the first that can show
        // the dialog.
        int requests = storageUtil.getInt(REQUESTS_KEY, 0) + 1;
        storageUtil.putInt(REQUESTS_KEY, requests);

        if (storageUtil.getBoolean(DONE_KEY, false) || requests <= timesToIgnore) {
            return;
        }

        // Dialogs must be created on the main thread, and this method may be called from any
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(laterButtonLabel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int later = storageUtil.getInt(LATER_KEY, 0) + 1;
                                storageUtil.putInt(LATER_KEY, later);

                                // Uses >= so the flag is set on the click that reaches the limit:
                                // with timesToLater 2 the second "later" ends the popup, and 0 or
                                // 1 ends it at the first click.
                                if (later >= timesToLater) {
                                    storageUtil.putBoolean(DONE_KEY, true);
                                }
                            }
                        })
                        .setPositiveButton(rateButtonLabel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                storageUtil.putBoolean(DONE_KEY, true);
                                openStorePage(context);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Tries the store app's market link first; when no app handles it, the same intent is retried
     * with the store's web page. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    private static void openStorePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            context.startActivity(intent);
        }
    }
}
