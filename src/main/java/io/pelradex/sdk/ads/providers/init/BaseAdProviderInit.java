/*
 * Abstract, empty base type for provider initializers, with a no-argument constructor.
 */
package io.pelradex.sdk.ads.providers.init;

public abstract class BaseAdProviderInit {


    public BaseAdProviderInit() {
    }

}
