/*
 * Parses a reward response into lists of Reward objects and routes them by action. The constructor
 * reads a "collectibles" or "reward" array together with the success, rewardType and error fields.
 * processData sends "collect" results to the daily bonus manager and "claim" results to
 * RewardManager. For "error", it reports a daily bonus server error to the registered callbacks.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.dailybonus.DailyBonusManager;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.reward.RewardManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class RewardResponseEvent extends ResponseEvent {

    /**
     * Each list stays null unless its key is present in the data.
     */
    private ArrayList<Reward> collectibles, rewards;
    private boolean success;
    private String rewardType, error;

    RewardResponseEvent(ResponseEvent event) {
        super();
        try {

            // When both keys are present, the "reward" array is the one parsed. Because both lists
            // exist, each of its entries is then added to both lists.
            JSONArray rewardList = null;
            if(event.responseData.has("collectibles")){
                collectibles = new ArrayList<>();
                rewardList = event.responseData.getJSONArray("collectibles");
            }
            if(event.responseData.has("reward")){
                rewards = new ArrayList<>();
                rewardList = event.responseData.getJSONArray("reward");
            }
            if(rewardList != null && rewardList.length() > 0){
                for(int i = 0; i < rewardList.length(); i++){
                    Reward reward = new Reward();
                    // A string id goes to externalId and an integer id to id; any other id type,
                    // such as a decimal, sets neither.
                    if(rewardList.getJSONObject(i).get("id") instanceof String){
                        reward.externalId = rewardList.getJSONObject(i).getString("id");
                    }else if(rewardList.getJSONObject(i).get("id") instanceof Integer){
                        reward.id = rewardList.getJSONObject(i).getInt("id");
                    }
                    reward.type = rewardList.getJSONObject(i).getString("type");
                    reward.amount = rewardList.getJSONObject(i).getInt("amount");

                    if(collectibles != null){
                        collectibles.add(reward);
                    }
                    if(rewards != null){
                        rewards.add(reward);
                    }
                }
            }

            // Stays false when the key is absent.
            if(event.responseData.has("success")) {
                success = event.responseData.getBoolean("success");
            }

            if(event.responseData.has("rewardType")){
                rewardType = event.responseData.getString("rewardType");
            }

            if(event.responseData.has("error")){
               error = event.responseData.getString("error");
            }
            // Set after parsing, so an exception above leaves action "" and processData does
            // nothing.
            this.setName(event.getName());
            this.setType(event.getType());
            this.setAction(event.getAction());

            this.responseData = event.responseData;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processData(Context context) {

        LoggingUtil.d("Processing data for RewardResponseEvent");

        String action = this.getAction().toLowerCase().trim();

        switch (action){
            case "collect":
                // The list passed here may be null when the data had no "collectibles".
                DailyBonusManager.getInstance(context).processRewardResponse(collectibles);
            break;
            case "claim":
                RewardManager.processReward(context, this.rewards, this.success, this.rewardType, this.error);
            break;
            case "error": // error event
                // Reports a fixed server error code; the parsed error field is not used on this
                // path.
                PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusServerError);
            break;
        }
    }
}
