package io.pelradex.sdk.utils.userid;

import android.content.Context;
import android.provider.Settings;

import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.UUID;

/**
 * Makes and keeps the ids that identify this install: the SDK user id, the device id and the
 * Firebase instance id.
 */
public class UserIDGenerator {

    private static final String UID_KEY = "pelradexUid";
    private static final String DEVICE_ID_KEY = "pelradexDeviceId";
    private static final String FIREBASE_INSTANCE_ID_KEY = "firebaseInstanceId";

    /**
     * Synchronized so that two first calls cannot store two different ids. The id is created once
     * and stays the same until manualUUIDGeneration replaces it.
     */
    public static synchronized String getPelradexUserId(Context context) {
        StorageUtil storageUtil = StorageUtil.getInstance(context);
        String uid = storageUtil.getString(UID_KEY, null);

        if (uid == null) {
            uid = UUID.randomUUID().toString();
            storageUtil.putString(UID_KEY, uid);
        }

        return uid;
    }

    /**
     * Replaces the SDK user id, for a login to another account, a logout or a guest session.
     */
    public static synchronized void manualUUIDGeneration(Context context, String uid) {
        // A null uid is replaced with a new random one, so the key is never left empty.
        StorageUtil.getInstance(context).putString(UID_KEY, uid != null ? uid : UUID.randomUUID().toString());
    }

    public static synchronized String getUniqueDeviceId(Context context) {
        StorageUtil storageUtil = StorageUtil.getInstance(context);
        String deviceId = storageUtil.getString(DEVICE_ID_KEY, null);

        if (deviceId == null) {
            // The Android id is kept once read, so the id stays the same even if the system
            // changes it; a device without one gets a random id.
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // An empty Android id is treated the same as a missing one.
            if (deviceId == null || deviceId.isEmpty()) {
                deviceId = UUID.randomUUID().toString();
            }

            storageUtil.putString(DEVICE_ID_KEY, deviceId);
        }

        return deviceId;
    }

    public static synchronized String getFirebaseInstanceId(Context context) {
        StorageUtil storageUtil = StorageUtil.getInstance(context);
        String instanceId = storageUtil.getString(FIREBASE_INSTANCE_ID_KEY, null);

        if (instanceId == null) {
            // 32 hex characters: a 36-character UUID with its four dashes removed.
            instanceId = UUID.randomUUID().toString().replace("-", "");
            storageUtil.putString(FIREBASE_INSTANCE_ID_KEY, instanceId);
        }

        return instanceId;
    }
}
