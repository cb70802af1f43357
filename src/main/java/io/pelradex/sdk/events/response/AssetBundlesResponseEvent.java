/*
 * Takes the server's asset bundle reply and, for a request or update action, gives its bundle
 * array to the asset bundle manager; other actions are ignored.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.assetbundles.AssetBundlesManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONArray;

/**
 * Hands the asset bundles to their manager.
 */
public class AssetBundlesResponseEvent extends ResponseEvent {

    AssetBundlesResponseEvent(ResponseEvent event) {
        super(event);
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for AssetBundlesResponseEvent");

        // The action is lowercased and trimmed, so " Update" still matches "update"; a null action
        // would throw.
        String action = this.getAction().toLowerCase().trim();

        switch (action) {
            case "request":
            case "update":
                JSONArray assetBundles = responseData.optJSONArray("assetBundles");
                // A reply without the array hands over an empty one, so this call never passes
                // null.
                AssetBundlesManager.getInstance(context).processAssetBundles(assetBundles != null ? assetBundles : new JSONArray());
                break;
        }
    }
}
