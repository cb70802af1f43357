/* Stand-in for the Adjust SDK: tracks nothing and reports no attribution. */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken, environment;
    OnDeeplinkResponseListener deeplinkResponseListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
        this.deeplinkResponseListener = listener;
    }

    /**
     * This stub ignores the secret, whereas Adjust's real config stores it for signing requests.
     */
    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) { }
}
