/*
 * String constants naming three ad formats and five ad content kinds, gathered in one place for
 * code that tags or compares them.
 */
package io.pelradex.sdk.ads.utils.values;

public class StaticValues {

    public static final String BANNER = "banner";
    public static final String INTERSTITIAL = "interstitial";
    public static final String REWARDED_VIDEO = "rewardedVideo";

    public static final String IMAGE = "image";
    public static final String HTML = "html";
    public static final String ERROR = "error";
    public static final String VIDEO = "video";
    public static final String VAST = "vast";

}
