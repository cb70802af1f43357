package io.pelradex.sdk.ads.core.banner;

import io.pelradex.sdk.ads.core.base.BaseAdListener;

/**
 * Listener for banner ad events
 */
public class BannerAdListener extends BaseAdListener {

    /**
     * Gets called when the ad is hidden
     */
    public void onAdHidden() {

    }
}
