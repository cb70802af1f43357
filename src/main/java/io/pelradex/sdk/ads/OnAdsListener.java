/*
 * Receives ad callbacks: initialisation, and availability, start and finish per ad type.
 */
package io.pelradex.sdk.ads;

public interface OnAdsListener {
    void AdsInitialized();

    void AdAvailable(String adType);

    void AdNotAvailable(String adType);

    void AdStart(String adType);

    void AdFinished(String adType);
}
