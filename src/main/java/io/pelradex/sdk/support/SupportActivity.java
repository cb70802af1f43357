/*
 * Opens the address from the webViewUrl extra in a full-screen web view with JavaScript on. When
 * the tags extra is present, it is added as a query parameter. Without an address, the activity
 * closes at once.
 */
package io.pelradex.sdk.support;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The help centre: the given address in a web view, with the tags the game passed.
 */
public class SupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("webViewUrl");
        String tags = getIntent().getStringExtra("tags");

        if (url == null || url.isEmpty()) {
            // This returns before setContentView, so nothing is shown.
            finish();

            return;
        }

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links loading inside this view rather than handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        Uri uri = Uri.parse(url);

        if (tags != null && !tags.isEmpty()) {
            // appendQueryParameter encodes the value, so tags "a b" become tags=a%20b.
            uri = uri.buildUpon().appendQueryParameter("tags", tags).build();
        }

        webView.loadUrl(uri.toString());
    }
}
