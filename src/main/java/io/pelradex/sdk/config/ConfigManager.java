/*
 * Serves game config JSON kept in SDK storage under the key "GameConfig", seeding that key from
 * the bundled asset defaultGameConfig.json the first time a read finds it empty. getConfigAll
 * returns the whole document and getConfigValue returns one key from it. processConfigJSON
 * replaces the stored document and notifies the config callbacks, and resetConfig deletes it so
 * the next read seeds it again from the asset. The "config" feature flag gates both reads and
 * requestConfig, but not processConfigJSON or resetConfig.
 */
package io.pelradex.sdk.config;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.ConfigEvent;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

	public static final String FEATURE_NAME = "config";

    /**
     * Returns "{}" when the feature is off, and null when nothing is stored and the asset can't be
     * loaded, or when the text fails to parse; with sdk false the androidSdkConfig and
     * iosSdkConfig sections are cut from the returned copy only.
     */
    public static String getConfigAll(Context context, boolean sdk) {
		if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
			return "{}";
		}

		StorageUtil storageUtil = PelradexSDK.getInstance(context).getStorageUtil();
		String jsonConfig = storageUtil.getString("GameConfig", null);
		if(jsonConfig == null){
			jsonConfig = loadGameConfigFromAssets(context);
			if(jsonConfig == null) {
				return null;
			}
			// The asset text is stored before any sections are stripped, so a later call with sdk
			// true still sees them.
			storageUtil.putString("GameConfig", jsonConfig);
			try {
				JSONObject jsonConfigObject = new JSONObject(jsonConfig);
				if(!sdk) {
					if(jsonConfigObject.has("androidSdkConfig")) {
						jsonConfigObject.remove("androidSdkConfig");
					}
					if(jsonConfigObject.has("iosSdkConfig")) {
						jsonConfigObject.remove("iosSdkConfig");
					}
				}
				jsonConfig = jsonConfigObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			// Same stripping as above, applied to the stored document.
			try {
				JSONObject jsonConfigObject = new JSONObject(jsonConfig);
				if(!sdk) {
					if(jsonConfigObject.has("androidSdkConfig")) {
						jsonConfigObject.remove("androidSdkConfig");
					}
					if(jsonConfigObject.has("iosSdkConfig")) {
						jsonConfigObject.remove("iosSdkConfig");
					}
				}
				jsonConfig = jsonConfigObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return jsonConfig;
	}

	/**
	 * Returns "" when the feature is off; getString also turns numbers and nested objects into
	 * their text, and a missing key throws JSONException, which leads to the warning and null
	 * below.
	 */
	public static String getConfigValue(String key, Context context) {
		if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
			return "";
		}

		StorageUtil storageUtil = PelradexSDK.getInstance(context).getStorageUtil();
		String jsonConfig = storageUtil.getString("GameConfig", null);
		if(jsonConfig == null){
			jsonConfig = loadGameConfigFromAssets(context);
			if(jsonConfig == null) {
				return null;
			}
			storageUtil.putString("GameConfig", jsonConfig);
			try {
				JSONObject jsonConfigObject = new JSONObject(jsonConfig);
				return jsonConfigObject.getString(key);
			} catch (JSONException e) {

			}
		} else {
			try {
				JSONObject jsonConfigObject = new JSONObject(jsonConfig);
				// When the stored document, for example one saved by processConfigJSON, has no
				// androidSdkConfig section, that section is read from the asset instead.
				if(key.equals("androidSdkConfig") && !jsonConfigObject.has("androidSdkConfig")) {
					return loadSDKConfigFromAssets(context);
				}
				return jsonConfigObject.getString(key);
			} catch (JSONException e) {

			}
		}
		LoggingUtil.w("Error retrieving values for key: " + key);
		return null;
	}

	/**
	 * Reads the whole asset in one read sized by available() and returns it re-serialized; if the
	 * JSON can't be parsed the raw text is returned, and if opening or reading fails the result is
	 * null.
	 */
	private static String loadGameConfigFromAssets(Context context){
		String jsonFileAsString = null;
		try {
			InputStream is = context.getAssets().open("defaultGameConfig.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			jsonFileAsString = new String(buffer, "UTF-8");
            JSONObject jsonConfig = new JSONObject(jsonFileAsString);

            return jsonConfig.toString();
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}

		return jsonFileAsString;
	}

	/**
	 * Returns the asset's androidSdkConfig section as text, or null when the asset lacks that key
	 * or can't be opened; a parse failure returns the raw file text instead.
	 */
	private static String loadSDKConfigFromAssets(Context context){
		String jsonFileAsString = null;
		String jsonSdkConfig = null;
		try {
			InputStream is = context.getAssets().open("defaultGameConfig.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			jsonFileAsString = new String(buffer, "UTF-8");
            JSONObject jsonConfig = new JSONObject(jsonFileAsString);
			if(jsonConfig.has("androidSdkConfig")) {
				jsonSdkConfig = jsonConfig.getString("androidSdkConfig");
			}
		} catch (IOException | JSONException e) {
			jsonSdkConfig = jsonFileAsString;
			e.printStackTrace();
		}

		return jsonSdkConfig;
	}

	/**
	 * A null string is ignored; the callback fires only after the new document is stored, so
	 * listeners that read config get the new values.
	 */
	public static void processConfigJSON(String jsonString, Context context){
		if(jsonString != null) {
			StorageUtil storageUtil = PelradexSDK.getInstance(context).getStorageUtil();
			storageUtil.putString("GameConfig", jsonString);
			PelradexSDK.getInstance(context).getConfigDataCallbacks().configDataUpdated();
		}
	}

	/**
	 * Only sends a tracked ConfigEvent marked as a config request; no config is returned here.
	 */
	public static void requestConfig(Context context) {
		if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
			return;
		}

		ConfigEvent eventConfig = new ConfigEvent(context);
		eventConfig.setRequestConfig();
		PelradexSDK.getInstance(context).trackEvent(eventConfig, null);
	}

    public static void resetConfig(Context context) {
		StorageUtil storageUtil = PelradexSDK.getInstance(context).getStorageUtil();
		storageUtil.remove("GameConfig");
    }

}
