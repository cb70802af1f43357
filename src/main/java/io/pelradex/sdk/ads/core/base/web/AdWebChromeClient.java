package io.pelradex.sdk.ads.core.base.web;

import android.webkit.WebChromeClient;

/**
 * Custom WebChromeClient to receive messages from banner WebView
 *
 */
public class AdWebChromeClient extends WebChromeClient {
}
