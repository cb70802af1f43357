package io.pelradex.sdk.ads;

/**
 * What the ad modules are started by: the AdMob manager or the SDK's own ads manager.
 */
public abstract class BaseAdManagerImplementation {
}
