package io.pelradex.sdk.ads.core.request;

import io.pelradex.sdk.ads.utils.error.ErrorCodes;

/**
 * An event listener used for passing the response of a {@link BaseRequest}
 *
 */
public interface RequestListener {
	/**
	 * May receive an empty string or null when the HTTP call succeeded but produced no readable
	 * body.
	 */
	void onSuccess(String response);
	void onFailure(ErrorCodes errorCode);
}
