package io.pelradex.sdk.utils.features;

import java.util.HashMap;

/**
 * Per-feature switches and version ids, as the server's initialize reply and the replies' "ids"
 * give them. A feature the server has not named is enabled, so features requested before the
 * first reply still run.
 */
public class FeaturesUtil {

    private static final HashMap<String, Boolean> features = new HashMap<>();
    private static final HashMap<String, Long> featureVersionIds = new HashMap<>();

    public static synchronized boolean isFeatureEnabled(String featureName) {
        Boolean enabled = features.get(featureName);

        // After setFeatureEnabled("x", false) this gives false for "x", and true for any name
        // never set.
        return enabled == null || enabled;
    }

    public static synchronized void setFeatureEnabled(String featureName, boolean enabled) {
        features.put(featureName, enabled);
    }

    public static synchronized long getFeatureVersionId(String featureName) {
        Long versionId = featureVersionIds.get(featureName);

        // 0 when no version id was set.
        return versionId != null ? versionId : 0;
    }

    public static synchronized void setFeatureVersionId(String featureName, long versionId) {
        featureVersionIds.put(featureName, versionId);
    }
}
