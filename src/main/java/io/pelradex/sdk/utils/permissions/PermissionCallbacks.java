package io.pelradex.sdk.utils.permissions;

import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports permission requests to the game's scripts; a native game overrides these methods.
 */
public class PermissionCallbacks {

    public void permissionResponse(String permission, boolean granted, boolean permanentlyDenied) {
        // Permissions already held arrive with granted true and permanentlyDenied false, without
        // any system request.
        UnityUtil.sendMessage("PermissionResponse", UnityUtil.message("permission", permission, "granted", granted, "permanentlyDenied", permanentlyDenied));
    }
}
