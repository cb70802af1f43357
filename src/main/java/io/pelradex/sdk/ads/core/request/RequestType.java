package io.pelradex.sdk.ads.core.request;

/**
 * Enumerator to describe different endpoints/request formats/purpose
 *
 */
public enum RequestType {
	INIT,
	/**
	 * STATIC and VAST are the two formats InterstitialAd requests, VAST first.
	 */
	STATIC,
	VAST,
	TRACKING
}
