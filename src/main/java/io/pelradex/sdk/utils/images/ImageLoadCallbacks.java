/*
 * Default image callbacks that send each outcome as a named script message built with UnityUtil; a
 * failure carries the error code in UnityUtil's error form, and preloading completion sends no
 * payload.
 */
package io.pelradex.sdk.utils.images;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports image downloads to the game's scripts; a native game overrides these methods.
 */
public class ImageLoadCallbacks {

    public void imageLoadSuccess(String localPath, String imageId) {
        UnityUtil.sendMessage("ImageLoadSuccess", UnityUtil.message("localPath", localPath, "imageId", imageId));
    }

    public void imageLoadFailed(String imageId, ErrorCodes errorCode) {
        UnityUtil.sendMessage("ImageLoadFailed", UnityUtil.message("imageId", imageId, "error", UnityUtil.errorMessage(errorCode)));
    }

    public void imagePreLoadingCompleted() {
        UnityUtil.sendMessage("ImagePreLoadingCompleted", null);
    }
}
