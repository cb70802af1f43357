/*
 * Turns the server's purchase replies into calls on the game's IAP callbacks: a validation
 * verdict, a purchase the server asks the game to make, or a server error. Action names are
 * matched lowercased and trimmed, and unknown actions do nothing.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Reports the server's verdict on a purchase, and purchases the server asks for.
 */
public class IAPResponseEvent extends ResponseEvent {

    IAPResponseEvent(ResponseEvent event) {
        super(event);
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for IAPResponseEvent");

        String action = this.getAction().toLowerCase().trim();

        switch (action) {
            case "validate":
                // A reply without "valid" counts as invalid.
                if (responseData.optBoolean("valid", false)) {
                    // optString with a null fallback gives null, not "", when the reply lacks the
                    // field.
                    PelradexSDK.getInstance(context).getIapCallbacks().iapValid(responseData.optString("campaignName", null));
                } else {
                    PelradexSDK.getInstance(context).getIapCallbacks().iapInvalid(responseData.optString("method", null), responseData.optString("error", null));
                }
                break;

            case "requestpurchase":
                PelradexSDK.getInstance(context).getIapCallbacks().iapRequestPurchase(responseData.optString("skuId", null), responseData.optString("campaignName", null));
                break;

            case "error":
                // The error code is given this reply's message before it goes to the game.
                PelradexSDK.getInstance(context).getIapCallbacks().iapServerError(ErrorCodes.IAPServerError.setMessage(getMessage()));
                break;
        }
    }
}
