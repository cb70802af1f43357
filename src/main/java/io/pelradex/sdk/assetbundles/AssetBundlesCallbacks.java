package io.pelradex.sdk.assetbundles;

import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports asset bundles to the game's scripts; a native game overrides these methods.
 */
public class AssetBundlesCallbacks {

    /**
     * No payload is sent. The bundles are kept by AssetBundlesManager and read through
     * getAssetBundlesJSON.
     */
    public void assetBundlesAvailable() {
        UnityUtil.sendMessage("AssetBundlesAvailable", null);
    }

    public void assetBundlesNotAvailable() {
        UnityUtil.sendMessage("AssetBundlesNotAvailable", null);
    }
}
