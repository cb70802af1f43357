package com.admob.mobileads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "parameter" server value of the Ogury custom events: a JSON configuration holding
 * "asset_key" and "ad_unit_id". Null, empty or non-JSON input leaves both values empty.
 */
public class ConfigurationParser {

    /**
     * Empty rather than null when absent, so callers can test with TextUtils.isEmpty.
     */
    private String assetKey = "";
    private String adUnitId = "";

    public ConfigurationParser(String serverParameter) {
        // Null input keeps both values empty.
        if (serverParameter == null)
            return;
        try {
            // Missing keys also give "", so a JSON object without asset_key reads as no
            // configuration.
            JSONObject configuration = new JSONObject(serverParameter);
            assetKey = configuration.optString("asset_key", "");
            adUnitId = configuration.optString("ad_unit_id", "");
        } catch (JSONException e) {
            // A bare ad unit id is not a configuration; the caller falls back to it.
        }
    }

    public String getAssetKey() {
        return assetKey;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
