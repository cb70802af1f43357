package io.pelradex.sdk.ads.core.tracking;

import android.content.Context;

import io.pelradex.sdk.ads.core.request.AdType;
import io.pelradex.sdk.ads.core.request.BaseRequest;
import io.pelradex.sdk.ads.core.request.RequestType;

/**
 * Calls an ad's tracking address (its impression); the answer is not read.
 */
public class TrackingRequest extends BaseRequest {

    private final String url;

    public TrackingRequest(Context context, String url) {
        super(context, AdType.NONE, RequestType.TRACKING, null);
        this.url = url;
    }

    /**
     * The given address is used unchanged, in place of any address the base request would build.
     */
    @Override
    public String getUrl() {
        return url;
    }
}
