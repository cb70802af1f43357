/*
 * Turns one event into a request. The URL is the current environment's events base plus the event
 * name. The body is a JSON object that combines the event's own fields, user and device ids,
 * session values, build and SDK details, and the event's data. Session id and duration are read
 * once, when the object is built. A request sent later therefore still carries the session as it
 * stood then. The listener is only held here, for the sender to call.
 */
package io.pelradex.sdk.network;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonObject;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.utils.session.SessionUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

/**
 * One event on its way to the server: where it goes and the body it is sent with.
 */
public class NetworkApi {

    private final Context context;
    private final Event event;
    private final EventActionListener actionListener;
    /**
     * Field initializers run at construction, so these two values stay fixed for this object no
     * matter how late the payload is built.
     */
    private final String sessionId = SessionUtil.getSessionId();
    private final long sessionDuration = SessionUtil.getSessionDuration();

    public NetworkApi(Context context, Event event, EventActionListener actionListener) {
        this.context = context;
        this.event = event;
        this.actionListener = actionListener;
    }

    /**
     * The current environment's events address, from the SDK's config, with the event name as the
     * last path segment.
     */
    public String getApiUrl() {
        PelradexSDK sdk = PelradexSDK.getInstance(context);
        // The environment's name is the key into the config's events-URL map. For example, base B
        // and event name N give the address B/N.
        String baseUrl = PelradexConfigManager.getInstance(context).spil.eventsUrls.get(sdk.getEnvironment().getName());

        return baseUrl + "/" + event.getName();
    }

    /**
     * Builds the body as a JSON string. Each call reads the user ids, storage and SDK state again,
     * but the session values come from the fields.
     */
    public String getEventPayload() {
        PelradexSDK sdk = PelradexSDK.getInstance(context);
        JsonObject payload = new JsonObject();

        payload.addProperty("name", event.getName());
        payload.addProperty("eventId", event.getEventId());
        payload.addProperty("ts", event.getTimestamp());
        payload.addProperty("queued", event.isQueued());

        // When the event has no retry reason, retryReason is left out of the body entirely rather
        // than sent as null.
        if (event.hasRetryReason()) {
            payload.addProperty("retryReason", event.getRetryReason());
        }

        payload.addProperty("uid", UserIDGenerator.getPelradexUserId(context));
        payload.addProperty("deviceId", UserIDGenerator.getUniqueDeviceId(context));
        payload.addProperty("token", event.getSpilToken());
        payload.addProperty("bundleId", sdk.getApplicationPackageName());
        payload.addProperty("sessionId", sessionId);
        payload.addProperty("sessionDuration", sessionDuration);
        payload.addProperty("platform", "android");
        payload.addProperty("osVersion", Build.VERSION.RELEASE);
        payload.addProperty("deviceModel", Build.MODEL);
        payload.addProperty("environment", sdk.getEnvironment().getName());
        payload.addProperty("pluginName", sdk.getPluginName());
        payload.addProperty("pluginVersion", sdk.getPluginVersion());
        // If no gdprStatus has been stored, -1 is sent.
        payload.addProperty("privacyPolicy", StorageUtil.getInstance(context).getInt("gdprStatus", -1));
        payload.add("externalIds", sdk.getGson().toJsonTree(sdk.externalIds));
        // data and customData are always present in the body, as an empty object when the event
        // has none.
        payload.add("data", event.data != null ? event.data : new JsonObject());
        payload.add("customData", event.customData != null ? event.customData : new JsonObject());

        return payload.toString();
    }

    public Event getEvent() {
        return event;
    }

    public EventActionListener getActionListener() {
        return actionListener;
    }

    /**
     * NetworkJob calls this only after the server sent back a non-empty body.
     */
    public void addToRecentEvents() {
        EventManager.getInstance(context).addToRecentEvents(event);
    }
}
