/*
 * Parses raw response JSON into an event and dispatches on its type to a subclass. Build first
 * fills a base ResponseEvent from name, type, action, message, data, ids, segments and
 * serviceData. It then wraps that event in the subclass matching the lowercased, trimmed type, and
 * each subclass reads its own fields from the data. Callers then invoke processData, which does
 * nothing in this base class. setIds also pushes each id into FeaturesUtil as a feature version.
 * toJSONString, toString and toStringNotification serialize the event in three different shapes.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;
import android.util.Log;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseEvent extends Event {
    private static String TAG = "ResponseEvent";

    /**
     * Public and passed by reference to the subclass built from this event, so both share one
     * JSONObject. It is empty when the response has no "data".
     */
    public JSONObject responseData = new JSONObject();
    public JSONObject ids = new JSONObject();

    /**
     * Start as "" so that lowercasing, trimming and switching on absent fields cannot hit a null.
     */
    private String action = "";
    private String type = "";
    private String message = "";
    private String segments = "";
    private String serviceData = "";

    public ResponseEvent() {
    }

    /**
     * Takes over what Build read, for the subclass that the type chose.
     */
    ResponseEvent(ResponseEvent event) {
        setName(event.getName());
        setType(event.getType());
        setAction(event.getAction());
        setMessage(event.getMessage());
        responseData = event.responseData;
    }

    /**
     * Returns null when the text is not valid JSON. If "name" is missing or a field has the wrong
     * type, the exception is logged and the partly filled base event is returned, because the
     * result was created before reading. Subclass constructors catch their own exceptions, so they
     * never reach this catch.
     */
    public  static ResponseEvent Build(String JSONString){
        ResponseEvent result = null;

        try {
            JSONObject eventJSON = new JSONObject(JSONString);

            result = new ResponseEvent();

            result.setName(eventJSON.getString("name"));

            if (eventJSON.has("type"))
                result.setType(eventJSON.getString("type"));

            if (eventJSON.has("action"))
                result.setAction(eventJSON.getString("action"));

            if (eventJSON.has("message"))
                result.setMessage(eventJSON.getString("message"));

            if (eventJSON.has("data"))
                result.responseData = eventJSON.getJSONObject("data");

            // Goes through setIds rather than a plain assignment, so feature version ids are
            // updated while parsing.
            if (eventJSON.has("ids"))
                result.setIds(eventJSON.getJSONObject("ids"));

            if (eventJSON.has("segments"))
                result.setSegments(eventJSON.getString("segments"));

            if (eventJSON.has("serviceData"))
                result.setServiceData(eventJSON.getString("serviceData"));

            // For example " Overlay " becomes "overlay" and yields an OverlayResponseEvent. An
            // absent or unknown type falls to the default and keeps the base event, whose
            // processData does nothing.
            switch (result.getType().toLowerCase().trim()) {
                case "sdk":
                    result = new InitializeSDKResponseEvent(result);

                    break;

                case "advertisement":
                    result = new AdvertisementResponseEvent(result);

                    break;

                case "overlay":
                    result = new OverlayResponseEvent(result);

                    break;

                case "gameconfig":
                    result = new ConfigResponseEvent(result);

                    break;

                case "notification":
                    result = new NotificationResponseEvent(result);

                    break;

                case "userdata":
                    result = new UserDataResponseEvent(result);

                    break;

                case "playerdata":
                    result = new PlayerDataResponseEvent(result);

                    break;

                case "gamestate":
                    result = new GameStateResponseEvent(result);

                    break;

                case "missiondata":
                    result = new MissionDataResponseEvent(result);

                    break;

                case "gamedata":
                    result = new GameDataResponseEvent(result);

                    break;

                case "missions":
                    result = new MissionResponseEvent(result);

                    break;

                case "promotions":
                    result = new PromotionsResponseEvent(result);

                    break;

                case "iap":
                    result = new IAPResponseEvent(result);

                    break;

                case "reward":
                    result = new RewardResponseEvent(result);

                    break;

                case "serverdata":
                    result = new ServerDataResponseEvent(result);

                    break;

                case "tieredevent":
                    result = new TieredResponseEvent(result);

                    break;

                case "assetbundles":
                    result = new AssetBundlesResponseEvent(result);

                    break;

                case "moreapps":
                    result = new MoreAppsResponseEvent(result);

                    break;

                case "authentication":
                    result = new SocialLoginResponseEvent(result);

                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            // Logs "Null" in place of the text when the input is null or empty.
            LoggingUtil.e("Error building response event: " + e.getMessage() + "\nFrom response value: " + ((JSONString == null || JSONString.isEmpty()) ? "Null" : JSONString));
        }

        return result;
    }

    @Override
    public void addData(String dataName, JSONObject dataValue) {
        try{
            responseData.put(dataName, dataValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAction() { return action; }

    public JSONObject getIds() {return ids; }

    public String getMessage() { return message; }

    public String getSegments() {
        return segments;
    }

    public String getServiceData() {
        return serviceData;
    }

    public String getType() { return type; }

    public void processData(Context context) {

    }

    public void setAction(String action) { this.action = action; }

    /**
     * The early return on an empty object is needed because org.json returns null from names()
     * when there are no keys. Each key is then stored as a feature version id with its value read
     * as a long. For example {"missions":3} sets version 3 for "missions". A non-numeric value
     * throws and stops the loop, but keys stored before it remain.
     */
    public void setIds(JSONObject ids) {
        this.ids = ids;

        if (ids.length() == 0) {
            return;
        }

        try {
            // update FeaturesUtil values
            for (int i = 0; i < ids.names().length(); i++) {
                FeaturesUtil.setFeatureVersionId(ids.names().getString(i), ids.getLong(ids.names().getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMessage(String message) { this.message = message; }

    public void setSegments(String segments) {
        this.segments = segments;
    }

    public void setServiceData(String serviceData) {
        this.serviceData = serviceData;
    }

    public void setType(String type) { this.type = type; }

    /**
     * Serializes only name, action, type and data, and returns "" on failure. The pretty form
     * indents by one space.
     */
    public String toJSONString(boolean pretty) {
        String result = "";

        try {
            JSONObject eventJSON = new JSONObject();

            eventJSON.put("name", this.getName());
            eventJSON.put("action", this.getAction());
            eventJSON.put("type", this.getType());
            eventJSON.put("data", this.responseData);

            if(pretty){
                result = eventJSON.toString(1);
            }else{
                result = eventJSON.toString();
            }

        } catch (Exception e) {
            Log.e(TAG, "cannot parse response event to json "+e.getMessage());
        }

        return result;
    }

    @Override
    public String toString() {
        return ("name=" + this.getName() + "; action=" + this.getAction() + "; type=" + this.getType() + "; ids=" + this.getIds()
        + "; segments=" + this.getSegments() + "; serviceData=" + this.getServiceData() + "; data=" + this.responseData.toString());
    }

    /**
     * Builds the JSON text by hand and keeps only the "eventData" entry of the data. For example,
     * data {"eventData":{"a":1},"x":2} gives "data":{"eventData":{"a":1}}. opt returns null for an
     * absent key, which gives "data":{}.
     */
    public String toStringNotification() {
        try {
            return (new StringBuilder().append("{").append('"').append("name").append('"').append(":").append('"').append(this.getName()).append('"').append(",")
                    .append('"').append("action").append('"').append(":").append('"').append(this.getAction()).append('"').append(",")
                    .append('"').append("type").append('"').append(":").append('"').append(this.getType()).append('"').append(",")
                    .append('"').append("data").append('"').append(":").append(this.responseData.opt("eventData") != null ? "{\"eventData\":" + this.responseData.get("eventData").toString() + "}" : "{}").append("}").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
