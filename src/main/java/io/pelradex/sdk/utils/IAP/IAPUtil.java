package io.pelradex.sdk.utils.IAP;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.gamedata.packages.PackageManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app purchases: the store the game sells through, the details of its products, and the
 * server's validation of purchases.
 */
public class IAPUtil {

    /**
     * Sent with every subscription validation. It stays GooglePlay until initIAP sets another
     * store.
     */
    public static String store = "GooglePlay";

    public static void initIAP(Context context, String store) {
        // A null store keeps the default instead of clearing it.
        IAPUtil.store = store != null ? store : "GooglePlay";
    }

    public static String getGooglePlayIapDetails(Context context, ArrayList<String> productIds) {
        return getIapDetails(context, productIds);
    }

    /**
     * Reads the same package data as the Google Play variant.
     */
    public static String getAmazonIapDetails(Context context, ArrayList<String> productIds) {
        return getIapDetails(context, productIds);
    }

    /**
     * The game's packages for these product ids, as the game data describes them.
     */
    private static String getIapDetails(Context context, ArrayList<String> productIds) {
        JSONArray details = new JSONArray();

        // Ids with no package, or whose package is not JSON, are skipped. The array can therefore
        // have fewer entries than ids, and an empty list gives "[]".
        for (String productId : productIds) {
            String pack = PackageManager.getInstance(context).getPackage(productId);

            if (pack == null) {
                continue;
            }

            try {
                details.put(new JSONObject(pack));
            } catch (JSONException e) {
                LoggingUtil.w("A package is not JSON: " + productId);
            }
        }

        return details.toString();
    }

    /**
     * Sends the purchase to the server, which answers whether it is valid.
     */
    public static void validateSubscription(Context context, String productId, String purchaseToken, String signature) {
        Event event = new Event(context);
        event.setName("validateSubscription");
        event.addCustomData("productId", productId);
        event.addCustomData("purchaseToken", purchaseToken);
        event.addCustomData("signature", signature);
        event.addCustomData("store", store);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }
}
