/*
 * Turns the server's more apps replies into state on the more apps manager and calls to the ad
 * callbacks under the "moreApps" name. A show reply with a url keeps the reply and enables the
 * page, and a not available reply disables it.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.internal.PelradexMoreAppsManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Keeps the more apps page the server offers and reports it available.
 */
public class MoreAppsResponseEvent extends ResponseEvent {

    MoreAppsResponseEvent(ResponseEvent event) {
        super(event);
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for MoreAppsResponseEvent");

        String action = this.getAction().toLowerCase().trim();

        switch (action) {
            case "show":
                // Without a url the game hears not available, but the enabled flag and the kept
                // reply stay as they were.
                if (responseData.has("url")) {
                    // The whole reply is kept, not just its url.
                    PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = responseData;
                    PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = true;
                    PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("moreApps");
                } else {
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("moreApps");
                }
                break;

            case "notavailable":
                PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("moreApps");
                break;
        }
    }
}
