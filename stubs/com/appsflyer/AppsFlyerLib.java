/* Stand-in for the AppsFlyer SDK: reports no conversion data and sends nothing. */
package com.appsflyer;

import android.content.Context;

import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String devKey, customerUserId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    /** The install id is made once per app install, as AppsFlyer's own is. */
    public String getAppsFlyerUID(Context context) {
        android.content.SharedPreferences preferences = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getLeastSignificantBits());
            preferences.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        if (devKey == null)
            throw new NullPointerException("devKey");
        this.devKey = devKey;
        return this;
    }

    /**
     * Sends nothing here; the real AppsFlyer starts tracking and reports the launch.
     */
    public void start(Context context) { }
}
