package io.pelradex.sdk;

/**
 * The backend the SDK talks to. Each environment's events address is a setting of the SDK's own
 * config (androidSdkConfig.spil.eventsUrls), keyed by the environment's name.
 */
public enum PelradexEnvironment {
    PRODUCTION("production"),
    STAGING("staging");

    /**
     * Must equal the key under eventsUrls. The constant's Java name is not what gets looked up.
     */
    private final String name;

    PelradexEnvironment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
