/*
 * Callback a game can set to receive the age gate's result directly instead of as a script
 * message.
 */
package io.pelradex.sdk.utils.agegate;

public interface OnAgeGateListener {
    void AgeGateStatus(boolean success, String age, boolean presentPrivacyPolicy);
}
