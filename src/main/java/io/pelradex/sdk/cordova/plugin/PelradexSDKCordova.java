/*
 * Bridges a Cordova web view to the native SDK, in both directions. execute reads the first
 * argument as a JSON object and dispatches on the action name, either to a private helper that
 * pulls named fields and calls PelradexSDK.getInstance(context), or straight to a single SDK call.
 * The listener objects built in initialize are stored statically and handed to the SDK by
 * initialiseSDK. Every SDK event they receive is pushed through cordovaSendMessage to the callback
 * context saved by the "initialise" action, which is kept open so one JavaScript callback receives
 * a stream of named events. "initialise" has to run first: it sets both the context and that event
 * channel, and events that arrive before it are dropped.
 */
package io.pelradex.sdk.cordova.plugin;

import android.content.Context;

import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdCallbacks;
import io.pelradex.sdk.ads.OnAdsListener;
import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.config.OnConfigDataListener;
import io.pelradex.sdk.initialization.InitializationDataCallbacks;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.initialization.OnIntializationData;
import io.pelradex.sdk.splashscreen.OnSplashScreenListener;
import io.pelradex.sdk.splashscreen.SplashScreenCallbacks;
import io.pelradex.sdk.utils.IAP.IAPCallbacks;
import io.pelradex.sdk.utils.IAP.OnIAPListener;
import io.pelradex.sdk.utils.agegate.AgeGateCallbacks;
import io.pelradex.sdk.utils.agegate.OnAgeGateListener;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.privacy.OnPrivacyPolicyListener;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyCallbacks;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PelradexSDKCordova extends CordovaPlugin {

    /**
     * Set only by the "initialise" action and passed to every later PelradexSDK.getInstance call
     * made from execute and its helpers.
     */
    private Context context;

    /**
     * Callback context of the latest "initialise" call, used as the single event channel for all
     * SDK callbacks. Each result sent on it is marked keep-callback so it can be reused. A second
     * "initialise" replaces it, and later events then go to the new JavaScript callback only.
     */
    private CallbackContext connectionCallbackContext;

    /**
     * The listener fields are static but are rebuilt on every initialize. Each listener is an
     * anonymous inner class bound to the plugin instance that created it, so events reach that
     * instance's connectionCallbackContext.
     */
    private static InitializationDataCallbacks initializationDataCallbacks;
    private static AgeGateCallbacks ageGateCallbacks;
    private static PrivacyPolicyCallbacks privacyPolicyCallbacks;
    private static AdCallbacks adCallbacks;
    private static ConfigDataCallbacks configDataCallbacks;
    private static SplashScreenCallbacks splashScreenCallbacks;
    private static IAPCallbacks iapCallbacks;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The listeners must exist before any "initialise" action reaches the builder in
        // initialiseSDK; otherwise the builder would be handed null callbacks.
        setupSDKCallbacks();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject params = null;

        try {
            // Every action, even one that takes no parameters, must send a JSON object at index 0.
            // Without one the error callback fires and execute returns false before the switch is
            // reached.
            params = args.getJSONObject(0);

        } catch (JSONException e) {
            callbackContext.error("Error encountered: " + e.getMessage());
            return false;
        }

        // The helpers read required keys with getString, getBoolean and similar, so a missing key
        // throws JSONException out of execute. Actions that don't call success never answer their
        // callbackContext; their outcome arrives later as an event on the connection channel.
        switch (action) {
            case "initialise":
                // context is only assigned here. Any action that runs before "initialise" passes a
                // null context to PelradexSDK.getInstance.
                context = cordova.getContext();
                this.connectionCallbackContext = callbackContext;

                // For example, params {"withAgeGate":true,"environment":"x"} starts the SDK with
                // the age gate on, auto-processing on, the default age options, and the production
                // environment.
                initialiseSDK(params);
                return true;
            case "trackEvent":
                trackEvent(params);
                return true;
            case "getFeatureVersionId":
                callbackContext.success(getFeatureVersionId(params));
                return true;
            case "setGDPRSettings":
                setGDPRSettings(params);
                return true;
            case "getGDPRSettings":
                callbackContext.success(getGDPRSettings());
                return true;
            case "showPrivacyPolicySettings":
                PelradexSDK.getInstance(context).showPrivacyPolicySettings();
                return true;
            case "addExternalId":
                addExternalId(params);
                return true;
            case "removeExternalId":
                removeExternalId(params);
                return true;
            case "requestBanner":
                requestBanner(params);
                return true;
            case "showBanner":
                PelradexSDK.getInstance(context).showBannerAd();
                return true;
            case "hideBanner":
                PelradexSDK.getInstance(context).hideBannerAd();
                return true;
            case "requestInterstitial":
                PelradexSDK.getInstance(context).requestInterstitial();
                return true;
            case "playInterstitial":
                PelradexSDK.getInstance(context).playInterstitial();
                return true;
            case "requestRewardVideo":
                // Both arguments are passed as null, so nothing from params reaches the
                // reward-video request; the same holds for playVideo below.
                PelradexSDK.getInstance(context).requestRewardVideo(null, null);
                return true;
            case "playRewardVideo":
                PelradexSDK.getInstance(context).playVideo(null, null);
                return true;
            case "isAdAvailable":
                callbackContext.success(isAdAvailable(params));
                return true;
            case "getConfig":
                // getConfigAll(false) is wrapped in a JSONObject so the JavaScript side receives
                // an object rather than a string.
                callbackContext.success(new JSONObject(PelradexSDK.getInstance(context).getConfigAll(false)));
                return true;
            case "requestSplashScreen":
                requestSplashScreen(params);
                return true;
            case "showSplashScreen":
                PelradexSDK.getInstance(context).showSplashScreen();
                return true;
            case "getPelradexUserId":
                callbackContext.success(PelradexSDK.getInstance(context).getPelradexUID());
                return true;
            case "getPelradexDeviceId":
                callbackContext.success(PelradexSDK.getInstance(context).getDeviceId());
                return true;
            case "showAppRatePopup":
                showAppRatePopup(params);
                return true;
            default:
                return false;
        }
    }

    /**
     * The lifecycle overrides call cordova.getContext() directly instead of the context field,
     * because they can run before "initialise" has assigned that field.
     */
    @Override
    public void onStart() {
        super.onStart();

        PelradexSDK.getInstance(cordova.getContext()).onStart();
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);

        PelradexSDK.getInstance(cordova.getContext()).onResume();
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);

        PelradexSDK.getInstance(cordova.getContext()).onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        PelradexSDK.getInstance(cordova.getContext()).onDestroy();
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String permissions[], int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);

        PelradexSDK.getInstance(cordova.getContext()).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setupSDKCallbacks() {
        // Each callback becomes a named event. Events that carry no data pass null, which
        // cordovaSendMessage turns into the string "{}".
        initializationDataCallbacks = new InitializationDataCallbacks(new OnIntializationData() {
            @Override
            public void InitializationCompleted() {
                cordovaSendMessage("InitializationCompleted", null);
            }

            @Override
            public void UserIdChangeRequest(String userId) {
                cordovaSendMessage("UserIdChangeRequest", userId);
            }

            @Override
            public void UserIdChangeCompleted()
            {
                cordovaSendMessage("UserIdChangeCompleted", null);
            }

            // The game version is received here but never forwarded, so JavaScript gets no event
            // for it.
            @Override
            public void GameVersionStatus(String gameVersion) {
            }
        });
        ageGateCallbacks = new AgeGateCallbacks(new OnAgeGateListener() {
            @Override
            public void AgeGateStatus(boolean success, String age, boolean presentPrivacyPolicy) {
                // The payload is serialised to a string and then nested as the "message" value of
                // the outer JSON string, so JavaScript has to parse twice. For example,
                // AgeGateStatus(true, "16", false) sends
                // {"name":"AgeGateStatus","message":"{\"passed\":true,\"age\":\"16\",\"checkPrivacyPolicy\":false}"}.
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("passed", success);
                    jsonObject.put("age", age);
                    jsonObject.put("checkPrivacyPolicy", presentPrivacyPolicy);
                } catch (JSONException e) {
                    // If put fails, the event is still sent, carrying whatever keys were added
                    // before the failure.
                    e.printStackTrace();
                }

                cordovaSendMessage("AgeGateStatus", jsonObject.toString());
            }
        });
        privacyPolicyCallbacks = new PrivacyPolicyCallbacks(new OnPrivacyPolicyListener() {
            @Override
            public void PrivacyPolicyStatus(boolean accepted) {
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("accepted", accepted);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cordovaSendMessage("PrivacyPolicyStatus", jsonObject.toString());
            }
        });
        adCallbacks = new AdCallbacks(new OnAdsListener() {
            @Override
            public void AdsInitialized() {
                cordovaSendMessage("AdsInitialized", null);
            }

            // AdAvailable, AdNotAvailable and AdStart all wrap the ad type as {"type": adType}
            // before sending.
            @Override
            public void AdAvailable(String adType) {
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("type", adType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cordovaSendMessage("AdAvailable", jsonObject.toString());
            }

            @Override
            public void AdNotAvailable(String adType) {
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("type", adType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cordovaSendMessage("AdNotAvailable", jsonObject.toString());
            }

            @Override
            public void AdStart(String adType) {
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("type", adType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cordovaSendMessage("AdStart", jsonObject.toString());
            }

            @Override
            public void AdFinished(String adType) {
                // Here the ad type is sent as the bare message string, not wrapped in {"type":
                // ...} as the other ad events are, so the JavaScript side must read it
                // differently.
                cordovaSendMessage("AdFinished", adType);
            }
        });
        configDataCallbacks = new ConfigDataCallbacks(new OnConfigDataListener() {
            @Override
            public void ConfigDataUpdated() {
                cordovaSendMessage("ConfigDataUpdated", null);
            }

            @Override
            public void ConfigError(ErrorCodes errorCode) {
                // The error code is dropped; only the event name reaches JavaScript, with "{}" as
                // its message. SplashScreenError and IAPServerError behave the same way.
                cordovaSendMessage("ConfigError", null);
            }

            @Override
            public void FirebaseRemoteConfigUpdated() {
                cordovaSendMessage("FirebaseRemoteConfigUpdated", null);
            }
        });
        splashScreenCallbacks = new SplashScreenCallbacks(new OnSplashScreenListener() {
            @Override
            public void SplashScreenOpenShop() {
                cordovaSendMessage("SplashScreenOpenShop", null);
            }

            @Override
            public void SplashScreenOpen() {
                cordovaSendMessage("SplashScreenOpen", null);
            }

            @Override
            public void SplashScreenClosed() {
                cordovaSendMessage("SplashScreenClosed", null);
            }

            @Override
            public void SplashScreenAvailable(String splashName) {
                JSONObject jsonObject = new JSONObject();

                try {
                    // The splash name goes out under the key "type", the same key the ad events
                    // use.
                    jsonObject.put("type", splashName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cordovaSendMessage("SplashScreenAvailable", jsonObject.toString());
            }

            @Override
            public void SplashScreenNotAvailable() {
                cordovaSendMessage("SplashScreenNotAvailable", null);
            }

            @Override
            public void SplashScreenData(String data) {
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("payload", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cordovaSendMessage("SplashScreenData", jsonObject.toString());
            }

            @Override
            public void SplashScreenError(ErrorCodes errorCodes) {
                cordovaSendMessage("SplashScreenError", null);
            }

        });
        iapCallbacks = new IAPCallbacks(new OnIAPListener() {
            @Override
            public void IAPValid(String campaignName) {
                // The campaign name and the error details of IAPInvalid are not forwarded; these
                // events carry only their name.
                cordovaSendMessage("IAPValid", null);

            }

            @Override
            public void IAPInvalid(String method, String error) {
                cordovaSendMessage("IAPInvalid", null);
            }

            @Override
            public void IAPServerError(ErrorCodes errorCode) {
                cordovaSendMessage("IAPServerError", null);

            }

            @Override
            public void IAPRequestPurchase(String campaignName, String original) {
                JSONObject output = new JSONObject();

                try {
                    // The first callback argument is sent under "skuId" and the second under
                    // "campaignName".
                    output.put("skuId", campaignName);
                    output.put("campaignName", original);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cordovaSendMessage("IAPRequestPurchase", output.toString());
            }
        });
    }

    /**
     * Builds {"name": name, "message": message}, using "{}" when message is null, and sends it as
     * an OK string result. If no "initialise" has run yet, the event is silently dropped. If
     * building the JSON fails, a JSON_EXCEPTION status is sent instead. Either way keep-callback
     * is set, so the channel stays open for later events.
     */
    private void cordovaSendMessage(String name, String message) {
        if (connectionCallbackContext != null) {
            PluginResult result;

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", name);

                if (message != null) {
                    jsonObject.put("message", message);
                } else {
                    jsonObject.put("message", "{}");
                }

                result = new PluginResult(PluginResult.Status.OK, jsonObject.toString());
            } catch (JSONException e) {
                result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
            }

            result.setKeepCallback(true);
            connectionCallbackContext.sendPluginResult(result);
        }
    }

    /**
     * Reads the optional setup keys, falls back to defaults when they are absent, and passes all
     * seven stored listeners to the SDK builder.
     */
    private void initialiseSDK(JSONObject params) throws JSONException {
        boolean withAgeGate = false;
        boolean autoProcessAgeGate = false;
        // The default age-gate options (false, 12) stay in effect unless withAgeGate is true and
        // ageGateOptions is also present.
        InitializationOptions.AgeGateOptions ageGateOptions = new InitializationOptions.AgeGateOptions(false, 12);
        if (params.has("withAgeGate")) {
            withAgeGate = params.getBoolean("withAgeGate");
            // Auto-processing depends only on whether the key is present, not on its value. For
            // example, {"withAgeGate":false} leaves the gate off but sets autoProcessAgeGate to
            // true. The privacy-policy keys below follow the same rule.
            autoProcessAgeGate = true;

            if (withAgeGate && params.has("ageGateOptions")) {
                JSONObject jageGateOptions = params.getJSONObject("ageGateOptions");
                // Both shouldBlock and requiredAge are required once ageGateOptions is given. A
                // missing one throws JSONException before the SDK is initialised.
                ageGateOptions = new InitializationOptions.AgeGateOptions(jageGateOptions.getBoolean("shouldBlock"), jageGateOptions.getInt("requiredAge"));
            }
        }
        boolean withPrivacyPolicy = false;
        boolean autoProcessPrivacyPolicy = false;
        if (params.has("withPrivacyPolicy")) {
            withPrivacyPolicy = params.getBoolean("withPrivacyPolicy");
            autoProcessPrivacyPolicy = true;
        }
        PelradexEnvironment environment = PelradexEnvironment.PRODUCTION;
        if (params.has("environment")) {
            // Only an exact match with the staging name switches environments. Any other string,
            // such as a differently cased one, keeps PRODUCTION.
            if (params.getString("environment").equals(PelradexEnvironment.STAGING.getName()))
            {
                environment = PelradexEnvironment.STAGING;
            }
        }
        HashMap<String, String> externalIds = new HashMap<>();
        if (params.has("externalIds"))
        {
            JSONArray jexternalIds = params.getJSONArray("externalIds");
            for (int i = 0; i < jexternalIds.length(); i++) {
                JSONObject jobject = jexternalIds.getJSONObject(i);
                // Each entry needs both "provider" and "id". If a provider repeats, the later id
                // overwrites the earlier one.
                externalIds.put(jobject.getString("provider"), jobject.getString("id"));
            }
        }

        InitializationOptions initializationOptions = new InitializationOptions.Builder()
                .setInitializationCallbacks(initializationDataCallbacks)
                .setAgeGateCallbacks(ageGateCallbacks)
                .setPrivacyPolicyCallbacks(privacyPolicyCallbacks)
                .setAdCallbacks(adCallbacks)
                .setConfigDataCallbacks(configDataCallbacks)
                .setSplashScreenCallbacks(splashScreenCallbacks)
                .setIapCallbacks(iapCallbacks)
                .setWithAgeGate(withAgeGate, ageGateOptions)
                .setAutoProcessAgeGate(autoProcessAgeGate)
                .setWithPrivacyPolicy(withPrivacyPolicy)
                .setAutoProcessPrivacyPolicy(autoProcessPrivacyPolicy)
                .setEnvironment(environment)
                .setExternalIds(externalIds)
                .setPluginInformation("Cordova", "4.0.2")
                .build();
        // Uses the context assigned just before this call by the "initialise" case, plus the
        // current activity for the SDK's init.
        PelradexSDK.getInstance(context).init(cordova.getActivity(), initializationOptions);
    }

    private void trackEvent(JSONObject params)  throws JSONException {
        String eventName = params.getString("eventName");
        // "parameters" is required; an event without it throws JSONException before anything is
        // tracked.
        JSONObject parameters = params.getJSONObject("parameters");
        PelradexSDK.getInstance(context).trackSpecialEvent(eventName, parameters, null);
    }

    private JSONObject getFeatureVersionId(JSONObject params) throws JSONException {
        JSONObject returnJson = new JSONObject();
        String featureName = params.getString("featureName");
        // The value goes back to JavaScript wrapped as {"featureVersionId": ...} through success.
        returnJson.put("featureVersionId", PelradexSDK.getInstance(context).getFeatureVersionId(featureName));
        return returnJson;
    }
    private void setGDPRSettings(JSONObject params) throws JSONException {
        boolean withPersonalisedAds = params.getBoolean("withPersonalisedAds");
        boolean withPersonalisedContent = params.getBoolean("withPersonalisedContent");
        PelradexSDK.getInstance(context).setGDPRSettings(withPersonalisedAds, withPersonalisedContent);
    }
    private JSONObject getGDPRSettings () throws JSONException {
        // A key missing from the returned map yields null, and org.json's put with a null value
        // leaves that key out of the returned object.
        HashMap<String, Boolean> gdprSettings = PelradexSDK.getInstance(context).getGDPRSettings();
        JSONObject returnJson = new JSONObject();
        returnJson.put("withPersonalisedAds", gdprSettings.get("withPersonalisedAds"));
        returnJson.put("withPersonalisedContent", gdprSettings.get("withPersonalisedContent"));
        return returnJson;
    }
    private void addExternalId(JSONObject params) throws JSONException {
        String externalPartner = params.getString("externalPartner");
        String id = params.getString("id");
        PelradexSDK.getInstance(context).addExternalId(externalPartner, id);
    }
    private void removeExternalId(JSONObject params) throws JSONException {
        String externalPartner = params.getString("externalPartner");
        PelradexSDK.getInstance(context).removeExternalId(externalPartner);
    }
    private void requestBanner(JSONObject params) throws JSONException {
        String position = params.getString("position");
        String adSize = params.getString("adSize");
        PelradexSDK.getInstance(context).requestBannerAd(position, adSize);
    }
    private JSONObject isAdAvailable(JSONObject params) throws JSONException {
        JSONObject returnJson = new JSONObject();
        String adType = params.getString("adType");
        // Answers synchronously, as {"adAvailable": ...}, whether the SDK currently holds an ad of
        // the given type.
        returnJson.put("adAvailable", PelradexSDK.getInstance(context).isAdAvailable(adType));
        return returnJson;
    }
    private void requestSplashScreen(JSONObject params) throws JSONException {
        // When "type" is absent, null is passed to the SDK rather than throwing, so type is the
        // only optional key among these helpers.
        if (params.has("type")) {
            String type = params.getString("type");
            PelradexSDK.getInstance(context).requestSplashScreen(type);
        }else{
            PelradexSDK.getInstance(context).requestSplashScreen(null);
        }
    }
    private void showAppRatePopup(JSONObject params) throws JSONException {
        // The JavaScript keys differ from the SDK parameter names: rejectText, message,
        // triggerCount and laterCount feed rejectionText, ratePopupText, timesToIgnore and
        // timesToLaterClick. All six keys are required.
        String rejectionText = params.getString("rejectText");
        String laterText = params.getString("laterText");
        String ratePopupText = params.getString("message");
        String feedbackUrl = params.getString("feedbackUrl");
        int timesToIgnore = params.getInt("triggerCount");
        int timesToLaterClick = params.getInt("laterCount");
        PelradexSDK.getInstance(context).showAppRatePopup(rejectionText, laterText, ratePopupText, feedbackUrl, timesToIgnore, timesToLaterClick);
    }
}
