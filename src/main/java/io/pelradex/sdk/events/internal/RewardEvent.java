/*
 * Names a reward token claim and keeps its reward type, so that a network failure of the claim can
 * tell the game which reward's claim failed.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.error.ErrorCodes;

public class RewardEvent extends Event {

    public static final String ClaimToken = "claimToken";

    /**
     * Stays null until setRewardType runs, and is passed as it is to the failure callback.
     */
    private String rewardType;

    public RewardEvent(Context context) {
        super(context);
    }

    @Override
    public void handleNetworkError(Context context) {
        if (isNetworkErrorHandled())
            return;

        if (ClaimToken.equals(getName())) {
            PelradexSDK.getInstance(context).getRewardCallbacks().rewardTokenClaimFailed(rewardType, ErrorCodes.RewardServerError);
        }

        setNetworkErrorHandled(true);
    }

    public void setClaimTokenEvent() {
        setName(ClaimToken);
    }

    /**
     * The server echoes the type back in its reply, which says where the token came from.
     */
    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
        // The type is set in two places: the field feeds the local failure callback, and the
        // custom data goes out with the request.
        addCustomData("rewardType", rewardType);
    }
}
