/*
 * Tiered-event requests, named by one of four constants through the setter helpers. On a network
 * failure, handleNetworkError maps the name to one call on the SDK's tiered-event callbacks. The
 * request case gets a not-available notice, and the update, claim and show cases each get their
 * own error code. It then sets the inherited handled flag, so any later call returns at once.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.error.ErrorCodes;

public class TierEvent extends Event {

    public static final String ClaimTierReward = "claimTierReward";
    public static final String RequestTieredEvent = "requestTieredEvents";
    public static final String ShowTierProgress = "showTieredEventProgress";
    public static final String UpdateTierProgress = "updateTieredEventProgress";

    /**
     * The name stays null until one of the setters below is called.
     */
    public TierEvent(Context context) {
        super(context);
    }

    @Override
    public void handleNetworkError(Context context) {
        if (isNetworkErrorHandled())
            return;

        // Names are compared case-sensitively. A name matching none of the four cases reports
        // nothing, but the event is still marked handled below.
        switch (getName()) {
            case RequestTieredEvent:
                PelradexSDK.getInstance(context).getTieredEventCallbacks().tieredEventsNotAvailable();
                break;
            case UpdateTierProgress:
                PelradexSDK.getInstance(context).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventUpdateProgressError);
                break;
            case ClaimTierReward:
                PelradexSDK.getInstance(context).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventClaimTierError);
                break;
            case ShowTierProgress:
                PelradexSDK.getInstance(context).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventShowProgressError);
                break;

        }
        // Set after the switch so that repeat calls skip the callbacks.
        setNetworkErrorHandled(true);
    }

    public void setClaimTierReward() {
        setName(ClaimTierReward);
    }

    public void setRequestTieredEvent() {
        setName(RequestTieredEvent);
    }

    public void setShowTierProgress() {
        setName(ShowTierProgress);
    }

    public void setUpdateTierProgress() {
        setName(UpdateTierProgress);
    }
}
