/* Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): loads nothing from anywhere. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    final Set<String> testDevices;

    protected AdRequest(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    /** This device is a test device when its advertising id was added as one. */
    public boolean isTestDevice(Context context) {
        return testDevices.contains(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
    }

    public static final class Builder {
        private final Set<String> testDevices = new HashSet<>();

        /** Keywords and network extras choose among ads; the stand-in has one. */
        public Builder addKeyword(String keyword) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /**
         * Extras are dropped here, while the SDK hands them to that adapter.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
