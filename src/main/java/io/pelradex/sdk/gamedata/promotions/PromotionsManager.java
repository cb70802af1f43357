/*
 * Stores the server's promotion array as a JSON string in the SDK's storage, tells the game
 * whether any promotions are on, and answers lookups by parsing the stored string on each call. A
 * bundle or package lookup returns the first promotion that lists the entity. showPromotionScreen
 * passes a promotion's url to WebManager.openWebView, or reports that none is available.
 */
package io.pelradex.sdk.gamedata.promotions;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.web.WebManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Promotions running on bundles and packages. A promotion names what it affects in
 * "affectedEntities" as {"type": "BUNDLE" or "PACKAGE", "id": ...}.
 */
public class PromotionsManager {

    private static final String PROMOTIONS_KEY = "promotions";

    private static volatile PromotionsManager mInstance;

    private final Context context;

    private PromotionsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PromotionsManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PromotionsManager.class) {
                if (mInstance == null) {
                    mInstance = new PromotionsManager(context);
                }
            }
        }

        return mInstance;
    }

    public void requestPromotions() {
        Event event = new Event(context);
        event.setName("requestPromotions");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void processPromotions(JSONArray promotions) {
        PelradexSDK.getInstance(context).getStorageUtil().putString(PROMOTIONS_KEY, promotions.toString());

        // An empty array is still stored, replacing the old list, before the game hears that none
        // are available.
        if (promotions.length() > 0) {
            PelradexSDK.getInstance(context).getPromotionsCallbacks().promotionsAvailable();
        } else {
            PelradexSDK.getInstance(context).getPromotionsCallbacks().promotionsNotAvailable();
        }
    }

    public String getPromotions() {
        return PelradexSDK.getInstance(context).getStorageUtil().getString(PROMOTIONS_KEY, "[]");
    }

    public String getBundlePromotion(int bundleId) {
        // The id is compared as text: optString turns a numeric entity id 7 into "7", so it
        // matches bundle 7.
        JSONObject promotion = find("BUNDLE", String.valueOf(bundleId));

        return promotion != null ? promotion.toString() : null;
    }

    public String getPackagePromotion(String packageId) {
        JSONObject promotion = find("PACKAGE", packageId);

        return promotion != null ? promotion.toString() : null;
    }

    /**
     * The first promotion that affects the entity.
     */
    private JSONObject find(String type, String id) {
        try {
            JSONArray promotions = new JSONArray(getPromotions());

            for (int i = 0; i < promotions.length(); i++) {
                JSONObject promotion = promotions.getJSONObject(i);
                JSONArray entities = promotion.optJSONArray("affectedEntities");

                // The loop condition skips a promotion that has no affectedEntities.
                for (int j = 0; entities != null && j < entities.length(); j++) {
                    JSONObject entity = entities.getJSONObject(j);

                    // The type matches in any case, so "bundle" matches "BUNDLE", but the id must
                    // match exactly.
                    if (type.equalsIgnoreCase(entity.optString("type")) && id.equals(entity.optString("id"))) {
                        return promotion;
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed promotion or entity stops the whole search, which then gives null.
            LoggingUtil.e("The stored promotions could not be read");
        }

        return null;
    }

    public void showPromotionScreen(int promotionId) {
        try {
            JSONArray promotions = new JSONArray(getPromotions());

            for (int i = 0; i < promotions.length(); i++) {
                JSONObject promotion = promotions.getJSONObject(i);

                // optInt gives 0 for a promotion without an id, so asking for promotion 0 can
                // match one; a matching promotion without a url is passed over.
                if (promotion.optInt("id") == promotionId && promotion.has("url")) {
                    WebManager.openWebView(context, promotion.getString("url"), "promotion", promotion.toString());

                    // Returning here skips the not available report below.
                    return;
                }
            }
        } catch (JSONException e) {
            LoggingUtil.e("The stored promotions could not be read");
        }

        // Reached when no promotion matched with a url, or when the stored list could not be read.
        PelradexSDK.getInstance(context).getPromotionsCallbacks().promotionsNotAvailable();
    }

    public void resetPromotionData() {
        // After removal, getPromotions falls back to "[]", so lookups find nothing; the game is
        // not told of the change.
        PelradexSDK.getInstance(context).getStorageUtil().remove(PROMOTIONS_KEY);
    }
}
