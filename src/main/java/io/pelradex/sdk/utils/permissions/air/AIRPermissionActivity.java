/*
 * Hosts a runtime permission request that is described by intent extras. A "request" extra of
 * "all" asks for every dangerous permission, and "single" asks for one named permission with its
 * rationale texts. The system's answer is passed to the SDK singleton, and then the activity
 * finishes itself. A static reference to the live instance lets closeActivity end it from code
 * that holds no instance.
 */
package io.pelradex.sdk.utils.permissions.air;

import android.app.Activity;
import android.os.Bundle;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.permissions.PermissionUtil;

import java.util.HashMap;

public class AIRPermissionActivity extends Activity {

    /**
     * Holds the most recently created instance so closeActivity can finish it from static code; it
     * is cleared when that instance is destroyed.
     */
    private static Activity activity;

    /**
     * Finishes the instance held in the static field, if there is one. After that instance's
     * onDestroy the field is null, so a later call does nothing.
     */
    public static void closeActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the extras hold no request, or a value other than "all" or "single", no
            // permission request is started here.
            String request = bundle.getString("request", null);

            if (request != null) {
                if (request.equals("all")) {
                    LoggingUtil.d("AIR: Requesting all permissions from Activity");
                    PermissionUtil.requestAllDangerousPermissions(this, true, true, true);
                } else if (request.equals("single")) {
                    LoggingUtil.d("AIR: Requesting single permission from AIR Activity");
                    String permission = bundle.getString("permission", null);
                    String rationale = bundle.getString("rationale", null);
                    // A missing deny text falls back to an empty string. A missing permission or
                    // rationale skips the request and only logs a message.
                    String denyRationale = bundle.getString("denyRationale", "");

                    if (permission != null && rationale != null) {
                        // A one-entry map keyed by the permission name carries its rationale and
                        // deny texts into requestPermissions.
                        HashMap<String, PermissionUtil.PermissionRationaleTemp> requestPermissionRationales = new HashMap<String, PermissionUtil.PermissionRationaleTemp>();
                        PermissionUtil.PermissionRationaleTemp permissionRationale = new PermissionUtil.PermissionRationaleTemp();
                        permissionRationale.rationale = rationale;
                        permissionRationale.denyRationale = denyRationale;
                        requestPermissionRationales.put(permission, permissionRationale);
                        PermissionUtil.requestPermissions(this, requestPermissionRationales, true, true, true);
                    } else {
                        LoggingUtil.d("Something went wrong with requesting permission!");
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result reaches the SDK before finish, so this activity is still alive when it is
        // passed as the context to getInstance.
        PelradexSDK.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points to this instance, so a newer instance
        // created before this one is destroyed keeps its reference.
        if (activity == this) {
            activity = null;
        }
    }
}
