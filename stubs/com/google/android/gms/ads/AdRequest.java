/* Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): loads nothing from anywhere. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    final Set<String> keywords;
    final Set<String> testDevices;
    final Map<Class<?>, Bundle> networkExtras;

    protected AdRequest(Set<String> keywords, Set<String> testDevices, Map<Class<?>, Bundle> networkExtras) {
        this.keywords = keywords;
        this.testDevices = testDevices;
        this.networkExtras = networkExtras;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    /** This device is a test device when its advertising id was added as one. */
    public boolean isTestDevice(Context context) {
        return testDevices.contains(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
    }

    public static final class Builder {
        private final Set<String> keywords = new HashSet<>();
        private final Set<String> testDevices = new HashSet<>();
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(keywords, testDevices, networkExtras);
        }
    }
}
