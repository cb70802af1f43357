/*
 * Routes each purchase outcome either to an OnIAPListener or, when none was given, to the game's
 * Unity scripts as a message named after the outcome. The listener is fixed at construction, and
 * the no-argument constructor leaves it null, so every call then goes to Unity.
 */
package io.pelradex.sdk.utils.IAP;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports purchase validations to the game: to the listener when one is set, otherwise to the game's scripts.
 */
public class IAPCallbacks {

    /**
     * Null unless given to the constructor; with no setter, an instance's routing never changes.
     */
    private OnIAPListener listener;

    public IAPCallbacks() {
    }

    public IAPCallbacks(OnIAPListener listener) {
        this.listener = listener;
    }

    public void iapValid(String campaignName) {
        if (listener != null) {
            listener.IAPValid(campaignName);

            // Returning here keeps the outcome from also being sent to Unity.
            return;
        }

        UnityUtil.sendMessage("IAPValid", UnityUtil.message("data", campaignName));
    }

    public void iapInvalid(String method, String error) {
        if (listener != null) {
            listener.IAPInvalid(method, error);

            return;
        }

        UnityUtil.sendMessage("IAPInvalid", UnityUtil.message("method", method, "message", error));
    }

    public void iapServerError(ErrorCodes errorCode) {
        if (listener != null) {
            listener.IAPServerError(errorCode);

            return;
        }

        UnityUtil.sendMessage("IAPServerError", UnityUtil.errorMessage(errorCode));
    }

    public void iapRequestPurchase(String campaignName, String original) {
        if (listener != null) {
            listener.IAPRequestPurchase(campaignName, original);

            return;
        }

        UnityUtil.sendMessage("IAPRequestPurchase", UnityUtil.message("campaignName", campaignName, "original", original));
    }
}
