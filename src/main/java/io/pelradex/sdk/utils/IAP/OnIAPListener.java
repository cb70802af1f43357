/*
 * Receives purchase validation outcomes from IAPCallbacks in place of the Unity messages it would
 * otherwise send.
 */
package io.pelradex.sdk.utils.IAP;

import io.pelradex.sdk.utils.error.ErrorCodes;

public interface OnIAPListener {
    void IAPValid(String campaignName);

    void IAPInvalid(String method, String error);

    void IAPServerError(ErrorCodes errorCode);

    void IAPRequestPurchase(String campaignName, String original);
}
