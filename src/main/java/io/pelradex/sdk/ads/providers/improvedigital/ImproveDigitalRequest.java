/*
 * Builds the GET URL for one ad request on top of the configured ads server address. The URL
 * carries the placement, the ad type, the response format, the COPPA, test and consent flags from
 * the ads settings, and device details. VAST requests also carry the video version, duration range
 * and MIME type, and a banner size is added only when one was given. The base class holds context,
 * adType, requestType and the listener; this class adds the placement and size and supplies
 * getUrl.
 */
package io.pelradex.sdk.ads.providers.improvedigital;

import android.content.Context;
import android.net.Uri;

import io.pelradex.sdk.ads.PelradexAds;
import io.pelradex.sdk.ads.core.banner.BannerAdSize;
import io.pelradex.sdk.ads.core.request.AdType;
import io.pelradex.sdk.ads.core.request.BaseRequest;
import io.pelradex.sdk.ads.core.request.RequestListener;
import io.pelradex.sdk.ads.core.request.RequestType;
import io.pelradex.sdk.ads.utils.device.DeviceInfo;
import io.pelradex.sdk.config.internal.PelradexConfigManager;

/**
 * An ad request to the ad server for one placement: the format wanted (VAST or static), the size
 * for a banner, the device and the consent the ad may rely on.
 */
public class ImproveDigitalRequest extends BaseRequest {

    private final String placementId;
    /**
     * Null when no size is given, and then no size parameter is sent.
     */
    private final BannerAdSize adSize;

    public ImproveDigitalRequest(Context context, String placementId, AdType adType, RequestType requestType, RequestListener requestListener, BannerAdSize adSize) {
        super(context, adType, requestType, requestListener);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    @Override
    public String getUrl() {
        String adsUrl = PelradexConfigManager.getInstance(context).spil.adsUrl;

        // Without a configured server address or a placement id there is no URL, and getUrl
        // returns null.
        if (adsUrl == null || placementId == null) {
            return null;
        }

        // appendQueryParameter encodes each value, so ids and strings need no escaping here. Enum
        // values are sent by name; for example, RequestType.VAST becomes format=VAST.
        Uri.Builder builder = Uri.parse(adsUrl).buildUpon()
                .appendQueryParameter("placementId", placementId)
                .appendQueryParameter("adType", adType.name())
                .appendQueryParameter("format", requestType.name())
                .appendQueryParameter("coppa", String.valueOf(PelradexAds.getInstance().getSettings().isCOPPACompliant()))
                .appendQueryParameter("test", String.valueOf(PelradexAds.getInstance().getSettings().isTestModeEnabled()))
                .appendQueryParameter("consent", String.valueOf(PelradexAds.getInstance().getSettings().isWithUserConsent()))
                .appendQueryParameter("ifa", DeviceInfo.getAdvertisingId())
                .appendQueryParameter("bundle", DeviceInfo.getPackageName())
                .appendQueryParameter("os", DeviceInfo.getOs())
                .appendQueryParameter("osVersion", DeviceInfo.getOsVersion())
                .appendQueryParameter("deviceType", String.valueOf(DeviceInfo.getDeviceType()));

        // Video-only parameters; a static request carries just the common set.
        if (requestType == RequestType.VAST) {
            builder.appendQueryParameter("vastVersion", DeviceInfo.getVastVersion())
                    .appendQueryParameter("minDuration", DeviceInfo.getVastMinDuration())
                    .appendQueryParameter("maxDuration", DeviceInfo.getVastMaxDuration())
                    .appendQueryParameter("mimeType", DeviceInfo.getVastFormatType());
        }

        if (adSize != null) {
            builder.appendQueryParameter("size", adSize.getSize());
        }

        return builder.build().toString();
    }
}
