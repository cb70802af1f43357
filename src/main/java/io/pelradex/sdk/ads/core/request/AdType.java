package io.pelradex.sdk.ads.core.request;

/**
 * Enumerator to describe different ad types
 *
 */
public enum AdType {
	/**
	 * NONE is a placeholder value that is not one of the three ad formats.
	 */
	NONE,
	BANNER,
	INTERSTITIAL,
	REWARDED_VIDEO
}
