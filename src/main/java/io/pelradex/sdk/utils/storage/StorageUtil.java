/*
 * Wraps one private SharedPreferences file in a lazily created process-wide singleton. The typed
 * getters return the given default when a key is missing, and every put or remove goes through
 * apply(). clearUserSpecificData removes only the listed user keys in one edit and leaves every
 * other key untouched.
 */
package io.pelradex.sdk.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key/value store, kept in the app's shared preferences.
 */
public class StorageUtil {

    private static final String PREFERENCES_NAME = "PelradexSDK";

    /**
     * Keys that belong to the current user; they are dropped when the user's data is reset.
     */
    private static final String[] USER_SPECIFIC_KEYS = {
            "userData", "playerDataOffset", "gameStatePrivate", "gameStatePublic", "missionData"
    };

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile StorageUtil mInstance;

    private final SharedPreferences preferences;

    private StorageUtil(Context context) {
        // Keeping the application context means the singleton does not hold on to an activity that
        // was passed in.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; later calls get the same instance, whatever context
     * they pass.
     */
    public static StorageUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (StorageUtil.class) {
                if (mInstance == null) {
                    mInstance = new StorageUtil(context);
                }
            }
        }

        return mInstance;
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once, so an immediate get sees the new value,
        // while the disk write happens in the background.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clearUserSpecificData() {
        // One editor holds all the removals, so they are committed together by a single apply.
        SharedPreferences.Editor editor = preferences.edit();

        for (String key : USER_SPECIFIC_KEYS) {
            editor.remove(key);
        }

        editor.apply();
    }

    /**
     * Only drops the reference; the stored values stay and the next getInstance reads them again.
     */
    public void resetStorageUtil() {
        mInstance = null;
    }
}
