package io.pelradex.sdk.ads.core.base.web;

/**
 * Wraps an ad's markup in a page that fits the screen, centred, with no margins.
 */
public class AdWebViewPreparer {

    /**
     * Null markup gives an empty body. The viewport blocks zooming, so the ad keeps its size.
     */
    public static String prepareWebViewUrl(String adm) {
        return "<!DOCTYPE html><html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\">"
                + "<style>html,body{margin:0;padding:0;width:100%;height:100%;overflow:hidden;}"
                + "body{display:flex;align-items:center;justify-content:center;}</style>"
                + "</head><body>" + (adm != null ? adm : "") + "</body></html>";
    }
}
