package io.pelradex.sdk.reward;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.unity.UnityUtil;
import org.json.JSONArray;

/**
 * Reports claimed reward tokens to the game's scripts; a native game overrides these methods.
 */
public class RewardCallbacks {

    /**
     * The rewards go under the key "reward", next to the reward type.
     */
    public void rewardTokenClaimed(JSONArray rewards, String rewardType) {
        UnityUtil.sendMessage("RewardTokenClaimed", UnityUtil.message("reward", rewards, "rewardType", rewardType));
    }

    /**
     * The error code is turned into the scripts' error message.
     */
    public void rewardTokenClaimFailed(String rewardType, ErrorCodes errorCode) {
        UnityUtil.sendMessage("RewardTokenClaimFailed", UnityUtil.message("rewardType", rewardType, "error", UnityUtil.errorMessage(errorCode)));
    }
}
