/*
 * Holds the ad type and error state of a parsed ad response; subclasses set isError and error
 * while parsing and implement validResponse.
 */
package io.pelradex.sdk.ads.core.request;

import io.pelradex.sdk.ads.utils.error.ErrorCodes;

import org.json.JSONObject;

/**
 * Response class to encapsulate relevant data
 *
 */
public abstract class BaseResponse {

    /**
     * Stay false and null until a subclass sets them, so callers check isError before getError.
     */
    protected boolean isError;
    protected ErrorCodes error;
    private AdType adType;

    public BaseResponse(AdType adType) {
        this.adType = adType;
    }

    public AdType getAdType() {
        return adType;
    }

    public ErrorCodes getError() {
        return error;
    }

    public boolean isError() {
        return isError;
    }

    public abstract boolean validResponse(JSONObject jsonObject, String responseData);

    public void setAdType(AdType adType) {
        this.adType = adType;
    }
}
