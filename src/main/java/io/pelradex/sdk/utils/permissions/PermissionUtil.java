/*
 * Runs the runtime-permission flow on static state. requestPermissions stores the rationale texts
 * of each missing permission, records whether the request came from the AIR screen and whether
 * deny rationales may appear, then either asks the system at once or first shows one rationale
 * dialog. The host must forward the system's answer to onRequestPermissionsResult, which removes
 * the stored entries, reports each permission to the SDK's permission callbacks and may offer the
 * app's settings. The two flags hold only the latest request's values, so a new request before the
 * previous result arrives replaces them. The AIR helpers start AIRPermissionActivity with extras
 * that name what it should request.
 */
package io.pelradex.sdk.utils.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.provider.Settings;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.permissions.air.AIRPermissionActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permissions: a rationale before the system asks, and a way to the app's settings once
 * the player has denied a permission for good. Results reach the permission callbacks.
 */
public class PermissionUtil {

    /**
     * onRequestPermissionsResult ignores results whose request code differs from this one.
     */
    public static final int REQUEST_CODE = 0x5E1;

    /**
     * An entry is added when a permission is found missing and removed when its result arrives.
     */
    private static final HashMap<String, PermissionRationaleTemp> rationales = new HashMap<>();
    private static boolean showDenyRationale;
    private static boolean fromAir;

    /**
     * rationale is shown before the system asks; denyRationale is shown after a permanent denial
     * and leads to the app's settings.
     */
    public static class PermissionRationaleTemp {
        public String rationale;
        public String denyRationale;
    }

    /**
     * Asks for every dangerous permission the app declares and does not hold yet.
     *
     * @param isAir whether the request runs in the AIR host's permission screen
     * @param showRationale whether a rationale may be shown first
     * @param showDenyRationale whether a permanent denial offers the app's settings
     */
    public static void requestAllDangerousPermissions(Context context, boolean isAir, boolean showRationale, boolean showDenyRationale) {
        // Every entry is created with no texts, so this path never shows a rationale or settings
        // dialog, whatever the flags say.
        HashMap<String, PermissionRationaleTemp> permissions = new HashMap<>();

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            // requestedPermissions is null when the app declares no permissions.
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    if (isDangerous(context, permission)) {
                        permissions.put(permission, new PermissionRationaleTemp());
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the map stays empty and the request below finds nothing missing.
            LoggingUtil.e("The app's permissions could not be read");
        }

        requestPermissions(context, permissions, isAir, showRationale, showDenyRationale);
    }

    private static boolean isDangerous(Context context, String permission) {
        try {
            PermissionInfo info = context.getPackageManager().getPermissionInfo(permission, 0);

            // Masking drops the protection flags, so a dangerous permission that also carries
            // flags still counts as dangerous.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // A permission name the system does not know is treated as not dangerous and is not
            // requested.
            return false;
        }
    }

    public static void requestPermissions(final Context context, Map<String, PermissionRationaleTemp> permissions, boolean isAir, boolean showRationale,
                                          boolean showDenyRationale) {
        // Both flags are set before the Activity check, so they change even when the request goes
        // no further.
        fromAir = isAir;
        PermissionUtil.showDenyRationale = showDenyRationale;

        if (!(context instanceof Activity)) {
            LoggingUtil.w("Permissions can only be requested from an Activity");

            return;
        }

        final Activity activity = (Activity) context;
        final ArrayList<String> missing = new ArrayList<>();
        String rationale = null;

        for (Map.Entry<String, PermissionRationaleTemp> entry : permissions.entrySet()) {
            // Already granted permissions are reported at once as granted and not permanently
            // denied, and are not requested again.
            if (activity.checkSelfPermission(entry.getKey()) == PackageManager.PERMISSION_GRANTED) {
                PelradexSDK.getInstance(context).getPermissionCallbacks().permissionResponse(entry.getKey(), true, false);
                continue;
            }

            missing.add(entry.getKey());
            rationales.put(entry.getKey(), entry.getValue());

            // The system suggests a rationale only after an earlier denial; when several qualify,
            // the text of the last one iterated wins, and HashMap order is not defined.
            if (showRationale && entry.getValue().rationale != null && activity.shouldShowRequestPermissionRationale(entry.getKey())) {
                rationale = entry.getValue().rationale;
            }
        }

        // With nothing missing no system request is made and no result will come, so the AIR
        // screen is closed here.
        if (missing.isEmpty()) {
            if (isAir) {
                AIRPermissionActivity.closeActivity();
            }

            return;
        }

        if (rationale == null) {
            // The answer arrives through the host's onRequestPermissionsResult with REQUEST_CODE.
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);

            return;
        }

        // Not cancelable, so the system request is only made after the player presses OK.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
                    }
                })
                .show();
    }

    public static void requestAllDangerousPermissionsForAir(Context context) {
        Intent intent = new Intent(context, AIRPermissionActivity.class);
        // The "request" extra tells the activity to request all dangerous permissions;
        // FLAG_ACTIVITY_NEW_TASK lets any context start it.
        intent.putExtra("request", "all");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void requestPermissionForAir(String permission, String rationale, String denyRationale, Context context) {
        Intent intent = new Intent(context, AIRPermissionActivity.class);
        // The single-permission request passes both rationale texts through to the activity.
        intent.putExtra("request", "single");
        intent.putExtra("permission", permission);
        intent.putExtra("rationale", rationale);
        intent.putExtra("denyRationale", denyRationale);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Reports each permission's outcome; a permanent denial with a deny rationale offers the app's
     * settings.
     */
    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }

        String denyRationale = null;

        // The loop is bounded by both arrays; an empty result, as the system gives for an
        // interrupted request, reports nothing and leaves the stored entries in place.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            // A denial counts as permanent when the system would no longer show a rationale;
            // without an Activity context it is never permanent.
            boolean permanentlyDenied = !granted && context instanceof Activity && !((Activity) context).shouldShowRequestPermissionRationale(permissions[i]);
            // The entry is removed even when the permission was granted, so each stored rationale
            // is used at most once.
            PermissionRationaleTemp rationale = rationales.remove(permissions[i]);

            // When several permissions qualify, the last one's deny text is shown, and only one
            // settings dialog appears.
            if (permanentlyDenied && rationale != null && rationale.denyRationale != null && !rationale.denyRationale.isEmpty()) {
                denyRationale = rationale.denyRationale;
            }

            PelradexSDK.getInstance(context).getPermissionCallbacks().permissionResponse(permissions[i], granted, permanentlyDenied);
        }

        // Requests from the AIR screen never show the settings dialog here.
        if (showDenyRationale && denyRationale != null && context instanceof Activity && !fromAir) {
            showSettingsDialog((Activity) context, denyRationale);
        }
    }

    private static void showSettingsDialog(final Activity activity, String denyRationale) {
        new AlertDialog.Builder(activity)
                .setMessage(denyRationale)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system's details page for this app's package, where the player
                        // can grant the permission by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
