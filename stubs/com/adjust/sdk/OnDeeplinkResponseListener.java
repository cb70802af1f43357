/* Stand-in for the Adjust SDK: tracks nothing and reports no attribution. */
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
