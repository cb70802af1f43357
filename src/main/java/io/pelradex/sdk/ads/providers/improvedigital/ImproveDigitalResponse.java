/*
 * Parses a JSON ad response into typed fields, all within the constructor. The constructor reads
 * "type", asks validResponse whether every key that type needs is present, then copies those keys
 * into fields. Any failure sets the inherited isError and error instead of throwing. A
 * JSONException from malformed text or a wrongly typed value is caught and reported the same way.
 * The getters return whatever the constructor stored, so fields a type does not read keep their
 * defaults of null or zero.
 */
package io.pelradex.sdk.ads.providers.improvedigital;

import io.pelradex.sdk.ads.core.request.AdType;
import io.pelradex.sdk.ads.core.request.BaseResponse;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.ads.utils.logging.LoggingUtilAds;

import org.json.JSONException;
import org.json.JSONObject;

public class ImproveDigitalResponse extends BaseResponse {

    /**
     * Holds the raw "type" value, kept even when that type later fails validation, is an error or
     * is not recognised.
     */
    private String type;
    private String adm;
    private String clickUrl;
    private String burl;
    private String crid;
    private String currency;
    private String cid;
    /**
     * Read for html, image and vast responses.
     */
    private int height;
    private int width;
    /**
     * Set only for image responses; stays zero otherwise.
     */
    private int imageHeight;
    private int imageWidth;
    /**
     * Zero when the type read no price.
     */
    private float price;


    /**
     * The response must be JSON text. adType goes to the base class and into the log, but parsing
     * is driven only by the JSON "type" field.
     */
    public ImproveDigitalResponse(String response, AdType adType) {

        super(adType);
        LoggingUtilAds.d("Improve Digital request type: " + adType + " with response: " + response);


        try {

            // A string that is not JSON throws here and is reported as InvalidResponse by the
            // catch below.
            JSONObject responseJson = new JSONObject(response);

            //Check if valid Improve Digital String Response
            if (!responseJson.has("type")) {

                // Without a type nothing can be validated, so parsing stops with every field
                // unset.
                isError = true;
                error = ErrorCodes.InvalidResponse;
                return;

            }

            type = responseJson.getString("type");

            //Validate response by its type
            switch (type) {
                // html ads carry markup in adm plus a bid URL, but no click URL or image size.
                case "html":

                    if (!validResponse(responseJson, "html")) {

                        isError = true;
                        error = ErrorCodes.InvalidResponse;
                        return;
                    }

                    // Presence was checked, but a wrongly typed value such as a non-numeric height
                    // still throws here and ends in the catch.
                    adm  = responseJson.getString("adm");
                    height = responseJson.getInt("height");
                    width = responseJson.getInt("width");
                    burl = responseJson.getString("burl");
                    // Price is read as a double and narrowed to float, so 1.75 stays 1.75.
                    price = (float) responseJson.getDouble("price");
                    currency = responseJson.getString("currency");
                    cid = responseJson.getString("cid");
                    crid = responseJson.getString("crid");


                    break;
                // Image ads add clickUrl and the image's own size to the html fields.
                case "image":

                    if (!validResponse(responseJson, "image")) {

                        isError = true;
                        error = ErrorCodes.InvalidResponse;
                        return;

                    }

                    adm  = responseJson.getString("adm");
                    clickUrl = responseJson.getString("clickUrl");
                    height = responseJson.getInt("height");
                    width = responseJson.getInt("width");
                    imageHeight = responseJson.getInt("imageHeight");
                    imageWidth = responseJson.getInt("imageWidth");
                    burl = responseJson.getString("burl");
                    price = (float) responseJson.getDouble("price");
                    currency = responseJson.getString("currency");
                    cid = responseJson.getString("cid");
                    crid = responseJson.getString("crid");

                    break;
                // video is accepted without reading anything, so it yields no error and every
                // field except type stays unset.
                case "video":
                    break;
                // vast reads the html fields minus burl, so getBurl stays null for it.
                case "vast":

                    if (!validResponse(responseJson, "vast")) {

                        isError = true;
                        error = ErrorCodes.InvalidResponse;
                        return;

                    }

                    adm = responseJson.getString("adm");
                    height = responseJson.getInt("height");
                    width = responseJson.getInt("width");
                    price = (float) responseJson.getDouble("price");
                    currency = responseJson.getString("currency");
                    cid = responseJson.getString("cid");
                    crid = responseJson.getString("crid");

                    break;
                // An error response is always flagged, whether or not it is well formed; only its
                // errorCode chooses between NoFill and InvalidResponse.
                case "error":

                    isError = true;

                    //Check if valid Improve Digital Error Response
                    if (!validResponse(responseJson, "error")) {

                        // Reached when errorCode or subErrorCode is missing.
                        error = ErrorCodes.InvalidResponse;

                    } else {

                        String errorCode = responseJson.getString("errorCode");

                        //Map Improve Digital NO_AD error code to no fill
                        if (errorCode.equals("NO_AD")) {

                            error = ErrorCodes.NoFill;

                        } else {

                            // Every errorCode other than NO_AD is reported as InvalidResponse;
                            // subErrorCode is required but never read.
                            error = ErrorCodes.InvalidResponse;
                        }

                    }

                    break;
                // An unknown type is not flagged here, and every field except type stays unset.
                default:
                    break;
            }


        } catch (JSONException e) {

            // Fields assigned before the failing read keep their values, even though the response
            // is marked invalid.
            e.printStackTrace();
            isError = true;
            error = ErrorCodes.InvalidResponse;

        }



    }


    /**
     * Holds the markup for html and image, or the VAST document for vast; null when the type did
     * not read it.
     */
    public String getAdm() {

        return adm;
    }

    /**
     * Set only for html and image; vast leaves it null.
     */
    public String getBurl() {

        return burl;
    }

    public String getCid() {

        return cid;
    }

    /**
     * Set only for image responses.
     */
    public String getClickUrl() {

        return clickUrl;
    }

    public String getCrid() {

        return crid;
    }


    public String getCurrency() {
        return currency;
    }

    public int getHeight() {
        return height;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public float getPrice() {
        return price;
    }

    public String getType() {

        return type;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Returns whether every key the given type needs is present. It checks presence only, not the
     * JSON type of the values. Types without a list (video and any unknown type) fall through to
     * true.
     */
    @Override
    public boolean validResponse(JSONObject responseJson, String type) {
        switch (type) {
            case "html":
                return responseJson.has("adm") &&
                        responseJson.has("height") &&
                        responseJson.has("width") &&
                        responseJson.has("burl") &&
                        responseJson.has("price") &&
                        responseJson.has("currency") &&
                        responseJson.has("cid") &&
                        responseJson.has("crid");
            case "image":
                return responseJson.has("adm") &&
                        responseJson.has("clickUrl") &&
                        responseJson.has("height") &&
                        responseJson.has("width") &&
                        responseJson.has("imageHeight") &&
                        responseJson.has("imageWidth") &&
                        responseJson.has("burl") &&
                        responseJson.has("price") &&
                        responseJson.has("currency") &&
                        responseJson.has("cid") &&
                        responseJson.has("crid");
            // video has no required keys, so it breaks out to the true at the end.
            case "video":
                break;
            case "vast":
                return responseJson.has("adm") &&
                        responseJson.has("height") &&
                        responseJson.has("width") &&
                        responseJson.has("price") &&
                        responseJson.has("currency") &&
                        responseJson.has("cid") &&
                        responseJson.has("crid");
            // Both keys must exist, though the constructor reads only errorCode.
            case "error":
                return responseJson.has("errorCode") &&
                        responseJson.has("subErrorCode");
            default:
                break;
        }

        //Types without required fields are treated as valid
        return true;
    }

}
