package io.pelradex.sdk.ads.core.interstitial;

import io.pelradex.sdk.ads.core.base.BaseAdListener;

/**
 * Used by InterstitialAd
 *
 */
public class InterstitialAdListener extends BaseAdListener {

}
