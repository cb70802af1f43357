/* Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): loads nothing from anywhere. */
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.HashMap;
import java.util.Map;

public class PublisherAdRequest {
    private final AdRequest adRequest;
    private final Map<String, String> customTargeting;

    private PublisherAdRequest(AdRequest adRequest, Map<String, String> customTargeting) {
        this.adRequest = adRequest;
        this.customTargeting = customTargeting;
    }

    public Map<String, String> getCustomTargeting() {
        return customTargeting;
    }

    /** The plain request the Ad Manager request carries. */
    AdRequest asAdRequest() {
        return adRequest;
    }

    public static final class Builder {
        private final AdRequest.Builder builder = new AdRequest.Builder();
        private final Map<String, String> customTargeting = new HashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            builder.addTestDevice(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            builder.addNetworkExtrasBundle(adapterClass, extras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(builder.build(), customTargeting);
        }
    }
}
