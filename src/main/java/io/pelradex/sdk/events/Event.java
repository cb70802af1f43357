/*
 * Holds one SDK event: a name, two Gson JSON maps (data and customData), a timestamp, a queued
 * flag, a retry reason and the SDK token read when the event is built with a Context. Callers fill
 * the maps through the overloaded add methods. Each one creates its map on first use if it is
 * null, and logs instead of throwing on failure. org.json inputs are printed to text and re-parsed
 * with Gson. The getters mirror this and return false, 0 or null when a key is absent or its value
 * cannot be converted. handleNetworkError does nothing here; TierEvent overrides it and uses the
 * network-error-handled flag.
 */
package io.pelradex.sdk.events;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Event {
    /**
     * Static and changeable through setTAG, so one value is shared by every Event instance.
     */
    private static String TAG = "Event";
    public JsonObject data;
    public JsonObject customData;

    /**
     * Stays 0 until setEventId is called.
     */
    private long eventId;
    private String name;
    private String spilToken;

    private String retryReason;
    private boolean isNetworkErrorHandled = false;
    private long timestamp;
    private boolean queued;

    /**
     * Only the Context constructor creates this parser. With the no-argument constructor it stays
     * null, so the org.json overloads throw inside their try and only log.
     */
    private JsonParser jsonParser;

    /**
     * Leaves every field at its Java default: maps, name, token, parser and retry reason null,
     * timestamp 0. The add methods therefore create their maps lazily.
     */
    public Event() {

    }

    /**
     * Stamps the creation time in milliseconds and starts unqueued with an empty retry reason. It
     * reads the token from the SDK singleton once, so later token changes are not seen by this
     * event.
     */
    public Event(Context context) {
        data = new JsonObject();
        customData = new JsonObject();
        timestamp = System.currentTimeMillis();
        queued = false;
        jsonParser = new JsonParser();
        retryReason = "";
        spilToken = PelradexSDK.getInstance(context).getPelradexToken();
    }

    public static String getTAG() {
        return TAG;
    }

    public static void setTAG(String TAG) {
        Event.TAG = TAG;
    }

    /**
     * Gson's addProperty replaces any earlier value under the same name, so adding a duplicate key
     * keeps only the last value; the same holds for every add overload below.
     */
    public void addCustomData(String name, double value) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }
            customData.addProperty(name, value);
        } catch (Exception ex) {
            // Any failure is logged and swallowed, so the caller cannot tell whether the value was
            // stored.
            LoggingUtil.e("error adding data " + ex.getMessage());
        }
    }

    public void addCustomData(String name, int value) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }
            customData.addProperty(name, value);
        } catch (Exception ex) {
            LoggingUtil.e("error adding data " + ex.getMessage());
        }
    }

    public void addCustomData(String name, long value) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }
            customData.addProperty(name, value);
        } catch (Exception ex) {
            LoggingUtil.e("error adding data " + ex.getMessage());
        }
    }

    public void addCustomData(String name, JsonArray value) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }
            customData.add(name, value);
        } catch (Exception ex) {
            LoggingUtil.e("error adding data " + ex.getMessage());
        }
    }

    public void addCustomData(String name, JsonObject value) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }
            customData.add(name, value);
        } catch (Exception ex) {
            LoggingUtil.e("error adding data " + ex.getMessage());
        }
    }

    public void addCustomData(String name, String value) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }
            customData.addProperty(name, value);
        } catch (Exception ex) {
            LoggingUtil.e("error adding data " + ex.getMessage());
        }
    }

    public void addCustomData(String name, JSONArray value) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }
            // The org.json array is printed and parsed back as a Gson array; for example [1,"a"]
            // becomes the text "[1,\"a\"]" and then a JsonArray with the same two elements.
            JsonArray jArr = (JsonArray) jsonParser.parse(value.toString());
            customData.add(name, jArr);
        } catch (Exception ex) {
            LoggingUtil.e("error adding data " + ex.getMessage());
        }
    }

    public void addCustomData(String name, JSONObject value) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }
            JsonObject jobj = (JsonObject) jsonParser.parse(value.toString());
            customData.add(name, jobj);
        } catch (Exception ex) {
            LoggingUtil.e("error adding data " + ex.getMessage());
        }
    }

    public void addCustomData(String name, boolean value) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }
            customData.addProperty(name, value);
        } catch (Exception ex) {
            LoggingUtil.e("error adding data " + ex.getMessage());
        }
    }

    /**
     * addData has no int overload; an int argument resolves to this long overload by widening.
     */
    public void addData(String name, long value) {
        try {
            if (data == null) {
                data = new JsonObject();
            }
            data.addProperty(name, value);
        } catch (Exception ex) {
            LoggingUtil.e("error adding data " + ex.getMessage());
        }
    }

    public void addData(String name, String value) {
        try {
            if (data == null) {
                data = new JsonObject();
            }
            data.addProperty(name, value);
        } catch (Exception ex) {
            LoggingUtil.e("error adding data " + ex.getMessage());
        }
    }

    public void addData(String name, JSONArray value) {
        try {
            if (data == null) {
                data = new JsonObject();
            }
            JsonArray jArr = (JsonArray) jsonParser.parse(value.toString());
            data.add(name, jArr);
        } catch (Exception ex) {
            LoggingUtil.e("error adding data " + ex.getMessage());
        }
    }

    public void addData(String name, JSONObject value) {
        try {
            if (data == null) {
                data = new JsonObject();
            }
            JsonObject jobj = (JsonObject) jsonParser.parse(value.toString());
            data.add(name, jobj);
        } catch (Exception ex) {
            LoggingUtil.e("error adding data " + ex.getMessage());
        }
    }

    public void addData(String name, boolean value) {
        try {
            if (data == null) {
                data = new JsonObject();
            }
            data.addProperty(name, value);
        } catch (Exception ex) {
            LoggingUtil.e("error adding data " + ex.getMessage());
        }
    }

    /**
     * Gson converts a string primitive such as "true" to true; a nested object or array throws,
     * which is caught, so false covers missing, null map and unconvertible values alike.
     */
    public boolean getCustomDataAsBoolean(String id) {
        try {
            if (customData != null && customData.has(id)) {
                return customData.get(id).getAsBoolean();
            } else
                return false;
        } catch (Exception ex) {
            LoggingUtil.e("error getting data " + ex.getMessage());
        }
        return false;
    }

    /**
     * A stored string such as "12" returns 12. Text such as "abc" fails, is caught and returns 0,
     * so 0 cannot be told apart from a stored zero.
     */
    public int getCustomDataAsInt(String id) {
        try {
            if (customData != null && customData.has(id)) {
                return customData.get(id).getAsInt();
            } else
                return 0;
        } catch (Exception ex) {
            LoggingUtil.e("error getting data " + ex.getMessage());
        }
        return 0;
    }

    /**
     * Numbers come back as text, for example 5 gives "5". Null means the map is null, the key is
     * missing, or conversion failed.
     */
    public String getCustomDataAsString(String id) {
        try {
            if (customData != null && customData.has(id))
                return customData.get(id).getAsString();
        } catch (Exception ex) {
            LoggingUtil.e("error getting data " + ex.getMessage());
        }
        return null;
    }

    /**
     * Reads only from data, never from customData, using the same string conversion as
     * getCustomDataAsString.
     */
    public String getData(String id) {
        try {
            if (data != null && data.has(id)) {
                return data.get(id).getAsString();
            } else
                return null;
        } catch (Exception ex) {
            LoggingUtil.e("error getting data " + ex.getMessage());
        }
        return null;
    }

    public long getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }

    public String getRetryReason() {
        return retryReason;
    }

    public String getSpilToken() {
        return spilToken;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Hook for reacting to a failed network send; subclasses override it.
     */
    public void handleNetworkError(Context context) {

    }

    /**
     * True for any non-empty reason. A null reason, as left by the no-argument constructor, also
     * counts as present because "".equals(null) is false.
     */
    public boolean hasRetryReason() {
        return !"".equals(retryReason);
    }

    public boolean isNetworkErrorHandled() {
        return isNetworkErrorHandled;
    }

    public boolean isQueued() {
        return queued;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Overrides of handleNetworkError set this after reporting, so their callbacks fire only once
     * per event.
     */
    public void setNetworkErrorHandled(boolean networkErrorHandled) {
        isNetworkErrorHandled = networkErrorHandled;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    public void setRetryReason(String retryReason) {
        // Every retry reason is logged at debug level before it is stored.
        LoggingUtil.d("Event setRetryReason: " + retryReason);
        this.retryReason = retryReason;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // This local shadows the field; it stays empty when the map is null.
        String customData = "";
        if (this.customData != null) {
            customData = this.customData.toString();
        }
        // Locale.ENGLISH keeps the number formatting independent of the device locale. The data
        // map is not part of this text, only customData.
        return String.format(Locale.ENGLISH, "Event: name=%s, id=%s, queued=%b, ts=%d, retryReason=%s, customData=%s",
                name, eventId, queued, timestamp, retryReason, customData);
    }
}
