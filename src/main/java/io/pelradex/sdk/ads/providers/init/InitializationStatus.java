/*
 * Mutable pairing of an ad provider with whether it is ready to serve.
 */
package io.pelradex.sdk.ads.providers.init;

import io.pelradex.sdk.ads.providers.AdProvider;

public class InitializationStatus {

    /**
     * Both fields are null until their setters run.
     */
    private AdProvider adProvider;
    private Status status;

    /**
     * Only two states exist; no failed state is defined.
     */
    public enum Status {
        NOT_READY,
        READY
    }

    public AdProvider getAdProvider() {
        return adProvider;
    }

    public Status getStatus() {
        return status;
    }

    public void setAdProvider(AdProvider adProvider) {

        this.adProvider = adProvider;
    }

    public void setStatus(Status status) {

        this.status = status;
    }
}
