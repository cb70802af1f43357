/*
 * Wraps the Firebase Remote Config singleton. fetchFirebaseRemoteConfig starts an asynchronous
 * fetch-and-activate and tells the SDK's config callbacks when it succeeds, the typed getters read
 * the activated values by key, and setDefaultParameterValues installs in-app defaults taken from a
 * JSON object. Failures, including Firebase classes missing at runtime, are printed and not
 * rethrown.
 */
package io.pelradex.sdk.config.firebase;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseRemoteConfigManager {

    /**
     * Returns at once; the listener runs when the task ends. Success means the task finished
     * without an exception, whether or not new values were activated, so the callback can fire
     * with nothing changed.
     */
    public static void fetchFirebaseRemoteConfig(final Context context, long minimumFetchTimeInSeconds) {
        try {
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            try {
                                if (task.isSuccessful()) {
                                    PelradexSDK.getInstance(context).getConfigDataCallbacks().firebaseRemoteConfigUpdated();
                                } else {
                                    if (task.getException() != null) {
                                        LoggingUtil.d(task.getException().toString());
                                    }
                                }
                            } catch (RuntimeExecutionException ignore) {
                                ignore.printStackTrace();
                            }
                        }
                    });
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The string "null" is turned into null, but namespace is never passed on; the value comes
     * from Firebase and its own defaults.
     */
    public static boolean getBoolean(String key, String namespace) {
        if (namespace != null && namespace.equals("null")) {
            namespace = null;
        }
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    /**
     * Same namespace handling as getBoolean; a key with no fetched or default value gives
     * Firebase's static default of 0.
     */
    public static double getDouble(String key, String namespace) {
        if (namespace != null && namespace.equals("null")) {
            namespace = null;
        }
        return FirebaseRemoteConfig.getInstance().getDouble(key);
    }

    /**
     * Like getDouble, with 0 for a key that has no value.
     */
    public static long getLong(String key, String namespace) {
        if (namespace != null && namespace.equals("null")) {
            namespace = null;
        }
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }

    /**
     * Like getDouble, with an empty string for a key that has no value.
     */
    public static String getString(String key, String namespace) {
        if (namespace != null && namespace.equals("null")) {
            namespace = null;
        }
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    /**
     * Nested objects are stored as their JSON text and other values pass through unchanged, so
     * {"a":1,"b":{"c":2}} becomes a=1 and b="{\"c\":2}". Defaults are set asynchronously and the
     * task is not awaited; if parsing fails nothing is set.
     */
    public static void setDefaultParameterValues(String jsonString) {
        try {
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            JSONObject jsonObject = new JSONObject(jsonString);

            Map<String, Object> defaultConfig = new HashMap<>();

            // names() is null for an empty object, so the count comes from length().
            for (int i = 0; i < jsonObject.length(); i++) {
                // names() lists the keys in the same order on each call, so index i pairs with the
                // i-th key.
                String key = jsonObject.names().getString(i);
                defaultConfig.put(key, jsonObject.get(key) instanceof JSONObject ? jsonObject.getJSONObject(key).toString() : jsonObject.get(key));
            }

            mFirebaseRemoteConfig.setDefaultsAsync(defaultConfig);
        } catch (NoClassDefFoundError | JSONException e) {
            e.printStackTrace();
        }
    }

}
