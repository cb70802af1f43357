/*
 * Turns a generic response whose type is overlay into an on-screen action. The constructor copies
 * name, type, action and data from the event that Build produced, and reads an optional url. For
 * the action "show", processData hands splashscreen and dailybonus payloads to their managers and
 * opens any other overlay name in WebViewActivity. For "notavailable", it tells the splash screen
 * or daily bonus listeners. Any other action does nothing.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;
import android.content.Intent;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.dailybonus.DailyBonusManager;
import io.pelradex.sdk.splashscreen.SplashscreenManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.web.WebViewActivity;

public class OverlayResponseEvent extends ResponseEvent {

    /**
     * Stays null when the data has no "url" key, and the web view extra then carries null.
     */
    private String url;

    /**
     * Any exception is only printed, so a failed read leaves this event with the defaults of a new
     * ResponseEvent.
     */
    OverlayResponseEvent(ResponseEvent event) {
        super();
        try {
            if (event.responseData.has("url")) {
                this.url = event.responseData.getString("url");
            }

            this.setName(event.getName());
            this.setType(event.getType());
            this.setAction(event.getAction());

            this.responseData = event.responseData;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return this.url;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for OverlayResponseEvent");

        // Lowercased and trimmed, so " Show" reaches the show branch; an absent action is "" and
        // matches no case.
        String action = this.getAction().toLowerCase().trim();

        switch (action) {
            case "show":
                // With a null context the whole show branch is skipped without any callback.
                if (context != null) {
                    try {
                        switch (this.getName().trim().toLowerCase()) {
                            case "splashscreen":
                                // The splash screen manager receives the JSONObject itself, while
                                // the daily bonus manager below receives its text.
                                SplashscreenManager.getInstance(context).processSplashscreenResponse(this.responseData);

                                break;

                            case "dailybonus":
                                DailyBonusManager.getInstance(context).processDailyBonusResponse(this.responseData.toString());

                                break;

                            default:
                                //any other overlay is opened in the native webview

                                Intent intent;

                                intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("webViewUrl", this.url);
                                intent.putExtra("eventName", this.getName());
                                intent.putExtra("eventData", this.responseData.toString());
                                // Android needs this flag to start an activity from a Context that
                                // is not an Activity, such as the application context.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                context.startActivity(intent);

                                break;
                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                break;

            case "notavailable":
                // Names are lowercased here but not trimmed, unlike the show branch.
                if (this.getName().toLowerCase().equals("splashscreen")) {
                    PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenNotAvailable();
                } else if (this.getName().toLowerCase().equals("dailybonus")) {
                    // The stored daily bonus config is cleared before the listener is told the
                    // bonus is unavailable.
                    DailyBonusManager.getInstance(context).resetDailyBonusConfig();
                    PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusNotAvailable();
                }

                break;
        }
    }
}
