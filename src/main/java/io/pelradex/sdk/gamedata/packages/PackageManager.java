/*
 * Stores the package list from a game data reply as a JSON string in the SDK's storage and tells
 * the game that packages are available; each lookup parses that string again.
 */
package io.pelradex.sdk.gamedata.packages;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's IAP packages, which come with the game data.
 */
public class PackageManager {

    private static final String PACKAGES_KEY = "packages";

    private static volatile PackageManager mInstance;

    private final Context context;

    private PackageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PackageManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PackageManager.class) {
                if (mInstance == null) {
                    mInstance = new PackageManager(context);
                }
            }
        }

        return mInstance;
    }

    public void processPackages(JSONArray packages) {
        PelradexSDK.getInstance(context).getStorageUtil().putString(PACKAGES_KEY, packages.toString());
        // The game is told even when the list is empty.
        PelradexSDK.getInstance(context).getPackagesCallbacks().packagesAvailable();
    }

    public String getAllPackages() {
        // "[]" stands in for nothing stored, so readers always get a parsable array.
        return PelradexSDK.getInstance(context).getStorageUtil().getString(PACKAGES_KEY, "[]");
    }

    public String getPackage(String packageId) {
        try {
            JSONArray packages = new JSONArray(getAllPackages());

            for (int i = 0; i < packages.length(); i++) {
                JSONObject pack = packages.getJSONObject(i);

                // optString gives "" for a package without an id, so such a package matches only
                // an empty packageId, and a null packageId matches none.
                if (pack.optString("packageId").equals(packageId)) {
                    return pack.toString();
                }
            }
        } catch (org.json.JSONException e) {
            // A non-object element throws at getJSONObject, ending the search with null even if a
            // later package would match.
            e.printStackTrace();
        }

        return null;
    }

    public void resetPackages() {
        PelradexSDK.getInstance(context).getStorageUtil().remove(PACKAGES_KEY);
    }
}
