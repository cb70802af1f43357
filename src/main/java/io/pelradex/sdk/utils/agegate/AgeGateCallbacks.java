package io.pelradex.sdk.utils.agegate;

import io.pelradex.sdk.utils.unity.UnityUtil;

/**
 * Reports the age gate's outcome to the game: to the listener when one is set, otherwise to the game's scripts.
 */
public class AgeGateCallbacks {

    private OnAgeGateListener listener;

    /**
     * With no listener, every outcome goes to the game's scripts.
     */
    public AgeGateCallbacks() {
    }

    public AgeGateCallbacks(OnAgeGateListener listener) {
        this.listener = listener;
    }

    public void ageGateStatus(boolean ageGatePassed, String age, boolean ageGated) {
        if (listener != null) {
            listener.AgeGateStatus(ageGatePassed, age, ageGated);

            // Without this return the game's scripts would get the outcome as well as the
            // listener.
            return;
        }

        UnityUtil.sendMessage("AgeGateStatus", UnityUtil.message("passed", ageGatePassed, "age", age, "ageGated", ageGated));
    }
}
