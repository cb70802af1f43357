package io.pelradex.sdk.models.config;

/**
 * The Adjust settings of the SDK config.
 */
public class Adjust {
    public String appToken;
    /**
     * secretId and the four info values stay 0 when the config omits them.
     */
    public long secretId;
    public long info1;
    public long info2;
    public long info3;
    public long info4;
}
