/*
 * Claims reward tokens and applies the rewards that come back for them. claimToken sends a claim
 * event through the SDK's event tracking, and processReward handles a claim's outcome. On success,
 * each reward becomes an inventory item, a unique item, or a wallet currency change, or it is
 * passed on as JSON through the reward callbacks. A failed claim is reported through the reward
 * callbacks with the server's message. All methods are static and keep no state between calls.
 */
package io.pelradex.sdk.reward;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.RewardEvent;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.utils.error.ErrorCodes;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class RewardManager {

    private static final String PushNotification = "pushnotification";
    private static final String DeepLink = "deeplink";

    /**
     * The token goes into the event's custom data under "token". Nothing comes back from this
     * call, and no outcome is handled here.
     */
    public static void claimToken(Context context, String token, String rewardType) {

        RewardEvent event = new RewardEvent(context);
        event.setClaimTokenEvent();
        event.setRewardType(rewardType);
        event.addCustomData("token", token);

        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * When success is false, rewards is never read and errorMessage becomes the message of the
     * server error code. When success is true, rewardType must not be null because it is
     * lowercased.
     */
    public static void processReward(Context context, ArrayList<Reward> rewards, boolean success, String rewardType, String errorMessage) {
        if (success) {
            // The source stays empty unless the reward type matches one of the two channel names, ignoring
            // case and surrounding spaces. For example, " DeepLink " gives "Deeplink From Client".
            String source="";
            if(rewardType.toLowerCase().trim().equals(DeepLink)) {
                source = "Deeplink From Client";
            }
            else if(rewardType.toLowerCase().trim().equals(PushNotification)) {
                source="Push Notification From Client";
            }

            // Created only on the first EXTERNAL reward, so the external callback fires only when
            // at least one such reward exists.
            ArrayList<Reward> externalRewards = null;

            if (rewards != null) {
                for (int i = 0; i < rewards.size(); i++) {
                    // Types other than the three cases fall through and are ignored. A null type
                    // throws NullPointerException, because a switch on a String calls hashCode.
                    switch (rewards.get(i).type) {
                        case "EXTERNAL":
                            if (externalRewards == null) {
                                externalRewards = new ArrayList<>();
                            }
                            externalRewards.add(rewards.get(i));
                            break;
                        case "ITEM": {
                            Item item = PelradexGameDataManager.getInstance(context).getItem(rewards.get(i).id);
                            if (item == null) {
                                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemNotFound);
                                // Only this reward is skipped; the rest are still applied.
                                break;
                            }
                            // Each unique reward gets a fresh random UUID and goes to the user
                            // data callback instead of the inventory. Its amount is not used, so
                            // one entry yields one item.
                            if (item.isUnique()) {
                                UniquePlayerItem uniqueItem = new UniquePlayerItem(item);
                                uniqueItem.setUniqueId(UUID.randomUUID().toString());
                                PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataNewUniqueItem(uniqueItem, 0, 0, 0, 0,source);

                            } else {
                                PelradexSDK.getInstance(context).addItemToInventory(rewards.get(i).id, rewards.get(i).amount, source, null, "sdk", null,false);
                            }
                            break;
                        }
                        case "CURRENCY":
                            PelradexSDK.getInstance(context).addCurrencyToWallet(rewards.get(i).id, rewards.get(i).amount, source, null, "sdk", null,false);
                            break;
                    }
                }
                // External rewards are sent in one batch after all others are applied. They get
                // rewardType as their source, not the computed source string.
                if (externalRewards != null && !externalRewards.isEmpty())
                    sendRewardsToExternal(context, externalRewards, rewardType);
            }
        } else {
            PelradexSDK.getInstance(context).getRewardCallbacks().rewardTokenClaimFailed(rewardType, ErrorCodes.RewardServerError.setMessage(errorMessage));
        }
    }

    /**
     * Gson turns the list into a JSON string, which is then parsed into an org.json array. If that
     * parse fails, the trace is printed and the callback receives a null array.
     */
    public static void sendRewardsToExternal(Context context, ArrayList<Reward> rewards, String source) {
        String json = PelradexSDK.getInstance(context).getGson().toJson(rewards, new TypeToken<ArrayList<Reward>>() {
        }.getType());
        JSONArray array=null;
        try {
            array = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelradexSDK.getInstance(context).getRewardCallbacks().rewardTokenClaimed(array,source);
    }

}
