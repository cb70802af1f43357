/*
 * Lists the two ad providers that initialization statuses can refer to.
 */
package io.pelradex.sdk.ads.providers;

public enum AdProvider {
    PELRADEX,
    IMPROVE_DIGITAL
}
