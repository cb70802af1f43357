/* Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): loads nothing from anywhere. */
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

public class PublisherAdRequest {
    private final AdRequest adRequest;

    private PublisherAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /** The plain request the Ad Manager request carries. */
    AdRequest asAdRequest() {
        return adRequest;
    }

    public static final class Builder {
        private final AdRequest.Builder builder = new AdRequest.Builder();

        /** Targeting chooses among ads; the stand-in has one. */
        public Builder addCustomTargeting(String key, String value) {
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
            return new PublisherAdRequest(builder.build());
        }
    }
}
