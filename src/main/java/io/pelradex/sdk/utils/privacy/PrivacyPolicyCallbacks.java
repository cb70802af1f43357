package io.pelradex.sdk.utils.privacy;

import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports the privacy policy consent to the game: to the listener when one is set, otherwise to the game's scripts.
 */
public class PrivacyPolicyCallbacks {

    private OnPrivacyPolicyListener listener;

    public PrivacyPolicyCallbacks() {
    }

    public PrivacyPolicyCallbacks(OnPrivacyPolicyListener listener) {
        this.listener = listener;
    }

    /**
     * Only one receiver gets the status: the listener when one is set, otherwise the game's
     * scripts.
     */
    public void privacyPolicyStatus(boolean accepted) {
        if (listener != null) {
            listener.PrivacyPolicyStatus(accepted);

            return;
        }

        // Sent as {"accepted": true or false} under the name PrivacyPolicyStatus.
        UnityUtil.sendMessage("PrivacyPolicyStatus", UnityUtil.message("accepted", accepted));
    }
}
