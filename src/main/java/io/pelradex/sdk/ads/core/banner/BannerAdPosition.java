package io.pelradex.sdk.ads.core.banner;

/**
 * Defines the banner ad possible positions
 */
public enum BannerAdPosition {
    /**
     * How TOP and BOTTOM are applied is left to BannerAdView.loadAd, which receives the position.
     */
    TOP,
    BOTTOM
}
