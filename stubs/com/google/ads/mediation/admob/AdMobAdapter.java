/* Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x): loads nothing from anywhere. */
package com.google.ads.mediation.admob;

/**
 * The AdMob network's adapter, which request extras (such as "npa") are addressed to.
 */
public final class AdMobAdapter {
}
