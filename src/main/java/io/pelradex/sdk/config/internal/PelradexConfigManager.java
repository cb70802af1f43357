/*
 * Reads the SDK's own settings once, with Gson, from the game config's androidSdkConfig value, and
 * keeps them in a shared instance built on first use. Gson fills the public nested sections from
 * matching JSON keys, and a key missing from the JSON keeps the field's initial value. A missing,
 * empty or unreadable config gives a manager with only default values. Other methods set debug
 * mode, fetch the advertising id in the background, and drop the instance so that the config is
 * read again.
 */
package io.pelradex.sdk.config.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.pelradex.sdk.config.ConfigManager;
import io.pelradex.sdk.models.config.Adjust;
import io.pelradex.sdk.models.config.PrivacyPolicy;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SDK's own settings: the "androidSdkConfig" section of the game config.
 */
public class PelradexConfigManager {

    private static volatile PelradexConfigManager mInstance;

    /**
     * Each section starts as an empty object, so it is null only when the JSON sets that key to
     * null.
     */
    public Spil spil = new Spil();
    public Firebase firebase = new Firebase();
    public Adjust adjust = new Adjust();
    public AppsFlyer appsFlyer = new AppsFlyer();
    public GoogleServices googleServices = new GoogleServices();

    private boolean debugModeEnabled;

    public static class Spil {
        public boolean gzipCompression;
        public int compressionThreshold;
        public boolean debugMode;
        /**
         * Stays an empty map when the config has no eventsUrls.
         */
        public HashMap<String, String> eventsUrls = new HashMap<>();
        public String adsUrl;
        public String adsBaseUrl;
        public ArrayList<PrivacyPolicy> privacyPolicies = new ArrayList<>();

        /**
         * The texts for the language, else the English ones, else empty texts.
         */
        public PrivacyPolicy getPrivacyPolicy(String language) {
            for (PrivacyPolicy privacyPolicy : privacyPolicies) {
                // Exact, case-sensitive match, and the first match wins; for example, "de" finds a
                // "de" entry but not a "DE" entry.
                if (privacyPolicy.locale != null && privacyPolicy.locale.equals(language)) {
                    return privacyPolicy;
                }
            }

            PrivacyPolicy english = getDefaultEnglishPrivacyPolicy();

            // An empty PrivacyPolicy rather than null, so the method never returns null.
            return english != null ? english : new PrivacyPolicy();
        }

        public PrivacyPolicy getDefaultEnglishPrivacyPolicy() {
            for (PrivacyPolicy privacyPolicy : privacyPolicies) {
                // Written as "en".equals so that entries without a locale are skipped rather than
                // throwing.
                if ("en".equals(privacyPolicy.locale)) {
                    return privacyPolicy;
                }
            }

            return null;
        }
    }

    public static class Firebase {
        /**
         * An empty string rather than null when the config leaves it out; the other ids default to
         * null.
         */
        public String applicationId = "";
        public String apiKey;
        public String gcmSenderId;
        public String databaseUrl;
        public String storageBucket;
        public String projectId;
    }

    public static class AppsFlyer {
        public String devKey = "";
    }

    public static class GoogleServices {
        public String analyticsId;
    }

    public static PelradexConfigManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PelradexConfigManager.class) {
                if (mInstance == null) {
                    // The config is read inside the lock, once per instance. After
                    // resetPelradexConfigManager, the next call reads it again.
                    mInstance = load(context);
                }
            }
        }

        return mInstance;
    }

    private static PelradexConfigManager load(Context context) {
        String sdkConfig = ConfigManager.getConfigValue("androidSdkConfig", context);

        // A null or empty config skips Gson. Gson returns null for some inputs, such as the JSON
        // literal null, and that case also ends in the defaults.
        if (sdkConfig != null && !sdkConfig.isEmpty()) {
            try {
                PelradexConfigManager configManager = new Gson().fromJson(sdkConfig, PelradexConfigManager.class);

                if (configManager != null) {
                    return configManager;
                }
            } catch (JsonSyntaxException e) {
                LoggingUtil.e("The SDK config could not be read: " + e.getMessage());
            }
        }

        return new PelradexConfigManager();
    }

    /**
     * Debug mode is on when the config asks for it or the app is a debug build.
     */
    public void setDebugMode(Context context) {
        // The flag is set in debuggable builds, so debug mode is on when either source asks for
        // it. For example, debugMode false in the config with a debuggable build gives true.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        debugModeEnabled = spil.debugMode || debuggable;
        // Pushes the result into LoggingUtil, so logging changes mode only once this method has
        // run.
        LoggingUtil.setDebugMode(debugModeEnabled);
    }

    public boolean isDebugModeEnabled() {
        return debugModeEnabled;
    }

    /**
     * Fetches the advertising id on a worker thread, as the lookup blocks, and stores it.
     */
    public void retrieveGoogleAdvertisingId(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Catching NoClassDefFoundError covers apps built without the advertising id
                    // library. On any failure nothing is stored, and any id stored earlier stays.
                    String advertisingId = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    StorageUtil.getInstance(context).putString("googleAdvertisingId", advertisingId);
                } catch (Exception | NoClassDefFoundError e) {
                    LoggingUtil.w("The advertising id could not be retrieved");
                }
            }
        }).start();
    }

    /**
     * Only drops the reference; the next getInstance reads the config again.
     */
    public void resetPelradexConfigManager() {
        mInstance = null;
    }
}
