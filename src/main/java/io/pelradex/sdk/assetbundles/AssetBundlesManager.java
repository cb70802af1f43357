/*
 * Requests asset bundles from the server by tracking an event, stores the answer as JSON text, and
 * tells the game through the asset bundle callbacks whether any came. The stored data outlives the
 * instance. getAssetBundlesJSON reads it back, giving an empty JSON array when nothing is stored,
 * and resetAssetBundlesData deletes it.
 */
package io.pelradex.sdk.assetbundles;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;

import org.json.JSONArray;

/**
 * The asset bundles the server offers the game.
 */
public class AssetBundlesManager {

    private static final String ASSET_BUNDLES_KEY = "assetBundles";

    private static volatile AssetBundlesManager mInstance;

    /**
     * The application context is kept, so the singleton does not hold on to an activity.
     */
    private final Context context;

    private AssetBundlesManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The context matters only on the first call, which builds the instance; later calls ignore
     * it.
     */
    public static AssetBundlesManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AssetBundlesManager.class) {
                if (mInstance == null) {
                    mInstance = new AssetBundlesManager(context);
                }
            }
        }

        return mInstance;
    }

    public void requestAssetBundles() {
        Event event = new Event(context);
        event.setName("requestAssetBundles");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void processAssetBundles(JSONArray assetBundles) {
        PelradexSDK.getInstance(context).getStorageUtil().putString(ASSET_BUNDLES_KEY, assetBundles.toString());

        // An empty array is still stored, replacing any earlier bundles, and is reported as not
        // available.
        if (assetBundles.length() > 0) {
            PelradexSDK.getInstance(context).getAssetBundlesCallbacks().assetBundlesAvailable();
        } else {
            PelradexSDK.getInstance(context).getAssetBundlesCallbacks().assetBundlesNotAvailable();
        }
    }

    public String getAssetBundlesJSON() {
        return PelradexSDK.getInstance(context).getStorageUtil().getString(ASSET_BUNDLES_KEY, "[]");
    }

    public void resetAssetBundlesData() {
        PelradexSDK.getInstance(context).getStorageUtil().remove(ASSET_BUNDLES_KEY);
    }
}
