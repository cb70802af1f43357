/*
 * Runs the daily bonus round trip. A tracked event asks the server; the returned config is stored
 * and announced with its type; showDailyBonus opens the config's url in the web view; and a
 * collect event's reward answer is applied to the wallet and the inventory. The config lives in
 * storage rather than in the instance, so it survives restarts until resetDailyBonusConfig removes
 * it. Showing before any config is stored reports the bonus as not available.
 */
package io.pelradex.sdk.dailybonus;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.web.WebManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The daily bonus: the server offers it as a page to show, and collecting it grants its rewards.
 */
public class DailyBonusManager {

    private static final String DAILY_BONUS_KEY = "dailyBonusConfig";

    private static volatile DailyBonusManager mInstance;

    /**
     * The application context, kept for the singleton's whole lifetime.
     */
    private final Context context;

    private DailyBonusManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used.
     */
    public static DailyBonusManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DailyBonusManager.class) {
                if (mInstance == null) {
                    mInstance = new DailyBonusManager(context);
                }
            }
        }

        return mInstance;
    }

    public void requestDailyBonus() {
        Event event = new Event(context);
        event.setName("requestDailyBonus");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void processDailyBonusResponse(String dailyBonusConfig) {
        // Stored as received, before parsing, so even text that is not JSON is kept;
        // showDailyBonus then reports the bonus as not available.
        PelradexSDK.getInstance(context).getStorageUtil().putString(DAILY_BONUS_KEY, dailyBonusConfig);

        String type = null;

        try {
            // type is null when the key is missing or the text is not a JSON object, and the game
            // still gets dailyBonusAvailable, with a null type.
            type = new JSONObject(dailyBonusConfig).optString("type", null);
        } catch (JSONException e) {
            LoggingUtil.w("The daily bonus config is not JSON");
        }

        PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusAvailable(type);
    }

    public String getDailyBonusConfig() {
        return PelradexSDK.getInstance(context).getStorageUtil().getString(DAILY_BONUS_KEY, null);
    }

    public void showDailyBonus() {
        String config = getDailyBonusConfig();

        try {
            // The config is parsed twice, once to check for url and once to read it. A config
            // without url falls through to not available.
            if (config != null && new JSONObject(config).has("url")) {
                // The whole config text goes to the web view along with the url.
                WebManager.openWebView(context, new JSONObject(config).getString("url"), "dailyBonus", config);

                return;
            }
        } catch (JSONException e) {
            LoggingUtil.w("The daily bonus config is not JSON");
        }

        PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusNotAvailable();
    }

    public void sendCollectDailyBonus() {
        Event event = new Event(context);
        event.setName("collectDailyBonus");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Grants the collected rewards the SDK holds itself and tells the game what was collected.
     */
    public void processRewardResponse(ArrayList<Reward> collectibles) {
        // Null means nothing was collected; the game still gets dailyBonusReward, with an empty
        // JSON array.
        if (collectibles == null) {
            collectibles = new ArrayList<>();
        }

        PelradexSDK sdk = PelradexSDK.getInstance(context);

        for (Reward reward : collectibles) {
            // The type match ignores case, so for example currency and Currency both go to the
            // wallet. Any other type is not granted here but still appears in the JSON sent to the
            // game.
            if ("CURRENCY".equalsIgnoreCase(reward.type)) {
                sdk.addCurrencyToWallet(reward.id, reward.amount, "dailyBonus", null, "sdk", null, false);
            } else if ("ITEM".equalsIgnoreCase(reward.type)) {
                sdk.addItemToInventory(reward.id, reward.amount, "dailyBonus", null, "sdk", null, false);
            }
        }

        // Sent after all grants, so the game hears about rewards that have already been applied.
        sdk.getDailyBonusCallbacks().dailyBonusReward(sdk.getGson().toJson(collectibles));
    }

    public void resetDailyBonusConfig() {
        PelradexSDK.getInstance(context).getStorageUtil().remove(DAILY_BONUS_KEY);
    }
}
