/*
 * Sends the initialize event and applies parts of its reply: feature switches go to FeaturesUtil,
 * a server-requested user id change is stored and reported to the game, and the game version
 * status is passed on as JSON text. A uid change takes two calls in order: processUidChange stores
 * the new id under a pending key, then confirmUserIdChange applies it once the game agrees, clears
 * the key and resets the SDK's data.
 */
package io.pelradex.sdk.initialization;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The initialize request and the parts of its reply: the feature switches, a user id change the
 * server asks for, and the game version's status.
 */
public class InitializationManager {

    /**
     * Storage key that links processUidChange to confirmUserIdChange; it holds at most one pending
     * uid, and a newer request overwrites an older one.
     */
    private static final String PENDING_UID_KEY = "pendingUidChange";

    public static void initializeSDK(Context context) {
        Event event = new Event(context);
        event.setName("initialize");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public static void processFeaturesInitialisation(Context context, JSONArray features) {
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);

            if (feature != null && feature.has("name")) {
                // A feature without an enabled key is switched on; entries that are not objects or
                // have no name are skipped.
                FeaturesUtil.setFeatureEnabled(feature.optString("name"), feature.optBoolean("enabled", true));
            }
        }
    }

    /**
     * The new uid is kept until the game confirms the change.
     */
    public static void processUidChange(Context context, JSONObject uidChange) {
        // With a null fallback, optString yields null when the key is absent, so the check below
        // covers both a missing and an empty uid.
        String newUid = uidChange.optString("uid", null);

        if (newUid == null || newUid.isEmpty()) {
            LoggingUtil.w("User id change without a uid ignored");

            return;
        }

        PelradexSDK.getInstance(context).getStorageUtil().putString(PENDING_UID_KEY, newUid);
        // The id is only stored here; it changes only when confirmUserIdChange is later called.
        PelradexSDK.getInstance(context).getInitializationDataCallbacks().userIdChangeRequest(newUid);
    }

    public static void confirmUserIdChange(Context context) {
        PelradexSDK sdk = PelradexSDK.getInstance(context);
        String newUid = sdk.getStorageUtil().getString(PENDING_UID_KEY, null);

        // Without a pending uid, for example on a second confirmation, nothing changes.
        if (newUid == null) {
            LoggingUtil.w("No user id change to confirm");

            return;
        }

        // The new id is applied first, then the pending key is removed, then data is reset, and
        // the game is told last.
        UserIDGenerator.manualUUIDGeneration(context, newUid);
        sdk.getStorageUtil().remove(PENDING_UID_KEY);
        sdk.resetData();
        sdk.getInitializationDataCallbacks().userIdChangeCompleted();
    }

    public static void processGameVersionStatus(Context context, JSONObject gameVersion) {
        // The whole JSON object is handed on as text; none of its fields are read here.
        PelradexSDK.getInstance(context).getInitializationDataCallbacks().gameVersionStatus(gameVersion.toString());
    }
}
