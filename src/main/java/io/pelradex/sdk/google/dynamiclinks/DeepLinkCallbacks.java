package io.pelradex.sdk.google.dynamiclinks;

import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports deep links to the game's scripts; a native game overrides these methods.
 */
public class DeepLinkCallbacks {

    /**
     * The url reaches the game's scripts under the key "url"; an override replaces this message.
     */
    public void deepLinkReceived(String url) {
        UnityUtil.sendMessage("DeepLinkReceived", UnityUtil.message("url", url));
    }
}
