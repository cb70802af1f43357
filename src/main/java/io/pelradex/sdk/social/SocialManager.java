/*
 * Holds the social login state: the current provider and ID, a pending user ID for a global
 * logout, and a flag that damps repeated unauthorized responses. userLogin, userLogout and
 * userPlayAsGuest send social login events through the SDK's event tracking, each gated by the
 * socialLogin feature. The process* methods handle server responses and report through the social
 * callbacks. They update the stored user ID, the SDK token and the SDK's provider and ID pair. A
 * global userLogout leaves its new ID in newUid, which processUserLogout applies later.
 */
package io.pelradex.sdk.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.events.internal.SocialLoginEvent;
import io.pelradex.sdk.models.social.SocialLogin;
import io.pelradex.sdk.utils.dialog.MaterialDialog;
import io.pelradex.sdk.utils.dialog.MaterialStyledDialog;
import io.pelradex.sdk.utils.dialog.internal.DialogAction;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialManager {
    public static final String FEATURE_NAME = "socialLogin";
    private static final Object lock = new Object();
    public static String Facebook = "facebook";
    public static String GooglePlayGames = "google_play_games";
    public static String GameCenter = "game_center";
    /**
     * Volatile, so the double-checked locking in getInstance never lets another thread see a
     * partly built instance.
     */
    private static volatile SocialManager mInstance = null;
    /**
     * Comes from the first getInstance call. Later calls with another context do not replace it
     * until resetSocialManager clears the instance.
     */
    private Context context;
    /**
     * Set by userLogout. It is cleared once applied: at once for a local logout, or in
     * processUserLogout for a global one.
     */
    private String newUid;
    private String socialProvider;
    private String socialId;
    /**
     * Set by the first handled unauthorized response so that later ones are ignored. Cleared by a
     * successful login, a registration or play as guest.
     */
    private boolean unauthorized;


    private SocialManager(Context context) {
        this.context = context;
    }

    /**
     * The unlocked check skips locking once the instance exists. The check inside the lock stops
     * two racing threads from each building one.
     */
    public static SocialManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new SocialManager(context);
                }
            }
        }
        return mInstance;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getSocialProvider() {
        return socialProvider;
    }

    /**
     * Only drops the static reference. The next getInstance builds a fresh instance with empty
     * state and the context passed then.
     */
    public void resetSocialManager(){
        mInstance=null;
    }

    /**
     * The lock and the flag let only the first of several unauthorized responses raise an
     * AuthenticationError. While the app is not running, the response is dropped without setting
     * the flag, so a later response can still be handled. authError 1 maps to the invalid token
     * code and 2 to the login required code. Any other value, a missing field or unparseable JSON
     * gives the server error.
     */
    public synchronized void processUnauthorizedResponse(String response){
        if(unauthorized || !PelradexSDK.getInstance(context).isAppRunning())
            return;

        unauthorized=true;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.has("authError")){
                int errorCode = jsonObject.getInt("authError");
                switch (errorCode){
                    case 1:
                        PelradexSDK.getInstance(context).getSocialCallbacks().AuthenticationError(ErrorCodes.InvalidSpilTokenError);
                        break;
                    case 2 :
                        PelradexSDK.getInstance(context).getSocialCallbacks().AuthenticationError(ErrorCodes.RequiresLoginError);
                        break;
                    default:
                        PelradexSDK.getInstance(context).getSocialCallbacks().AuthenticationError(ErrorCodes.PelradexLoginServerError);
                }
            }
            else{
                PelradexSDK.getInstance(context).getSocialCallbacks().AuthenticationError(ErrorCodes.PelradexLoginServerError);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PelradexSDK.getInstance(context).getSocialCallbacks().AuthenticationError(ErrorCodes.PelradexLoginServerError);
        }
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setSocialProvider(String socialProvider) {
        this.socialProvider = socialProvider;
    }

    /**
     * A null response or a missing field reports LoginFailed and leaves every stored value
     * unchanged. The token is set before the provider and ID pair, and both are set before the
     * callback fires.
     */
    public void processUserLogin(String response){
        if(response==null){
            PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.PelradexLoginServerError);
            return;
        }

        SocialLogin socialLogin = PelradexSDK.getInstance(context).getGson().fromJson(response, SocialLogin.class);
        if(socialLogin.getUid()==null || socialLogin.getSpilToken()==null || socialLogin.getSocialProvider()==null || socialLogin.getSocialId()==null) {
            PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.PelradexLoginServerError);
            return;
        }

        String uid = socialLogin.getUid();
        String spilToken = socialLogin.getSpilToken();
        String socialProvider = socialLogin.getSocialProvider();
        String socialId = socialLogin.getSocialId();

        boolean newUser=false;
        // If the stored user ID differs from the server's uid, the stored ID is replaced with that
        // uid and the login counts as a new user. A matching ID is kept and newUser stays false.
        if(!UserIDGenerator.getPelradexUserId(context).equals(uid)){
             newUser=true;
            UserIDGenerator.manualUUIDGeneration(context, uid);
        }

        PelradexSDK.getInstance(context).setPelradexToken(spilToken);

        this.socialId=socialId;
        this.socialProvider=socialProvider;

        PelradexSDK.getInstance(context).setUserId(socialProvider,socialId);

        unauthorized=false;
        PelradexSDK.getInstance(context).getSocialCallbacks().LoginSuccessful(newUser, socialProvider, socialId, false);
    }

    /**
     * authError 2 is not a case here, so it falls to the server error. Only the unparseable JSON
     * path also clears the SDK's provider and ID pair.
     */
    public void processUserLoginError(String errorResponse){
        try {
            JSONObject object = new JSONObject(errorResponse);
            if(object.has("authError")) {
                int code = object.getInt("authError");
                switch (code){
                    case 1 :
                        PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.InvalidSpilTokenError);
                        break;
                    case 3 :
                        PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.InvalidSocialTokenError);
                        break;
                    case 4 :
                        PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.UserAlreadyLinkedError);
                        break;
                    case 5 :
                        PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.SocialIdAlreadyLinkedError);
                        break;
                    default:
                        PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.PelradexLoginServerError);
                }
            }
            else{
                PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.PelradexLoginServerError);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            PelradexSDK.getInstance(context).setUserId(null, null);
            PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.PelradexLoginServerError);
        }
    }

    /**
     * Completes a global logout. The provider and ID pair is cleared, the stored user ID switches
     * to the newUid saved by userLogout, and the token is cleared.
     */
    public void processUserLogout(){
        PelradexSDK.getInstance(context).setUserId(null,null);

        UserIDGenerator.manualUUIDGeneration(context, newUid);
        newUid=null;
        PelradexSDK.getInstance(context).setPelradexToken(null);

        PelradexSDK.getInstance(context).getSocialCallbacks().LogoutSuccessful();
    }

    /**
     * Works like processUserLogin except that it never changes the stored user ID and always
     * reports newUser as false. A null uid still fails the check, even though uid is not used
     * afterwards.
     */
    public void processUserRegister(String response){
        if(response==null){
            PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.PelradexLoginServerError);
            return;
        }

        SocialLogin login = PelradexSDK.getInstance(context).getGson().fromJson(response, SocialLogin.class);

        if(login.getUid()==null || login.getSpilToken()==null || login.getSocialProvider()==null || login.getSocialId()==null){
            PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.PelradexLoginServerError);
            return;
        }

        String spilToken = login.getSpilToken();
        String socialProvider = login.getSocialProvider();
        String socialId = login.getSocialId();

        PelradexSDK.getInstance(context).setPelradexToken(spilToken);

        this.socialId=socialId;
        this.socialProvider=socialProvider;

        PelradexSDK.getInstance(context).setUserId(socialProvider,socialId);

        unauthorized=false;
        PelradexSDK.getInstance(context).getSocialCallbacks().LoginSuccessful(false, socialProvider, socialId, false);
    }


    public void showUnauthorizedDialog(final String title, final String body, final String loginButtonText, final String playAsGuestButtonText) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        int dialogHeader=0;
        // getIdentifier returns 0 when the app has no drawable named permission_header_custom, and
        // then the built-in header is used.
        int image = context.getResources().getIdentifier("permission_header_custom", "drawable", context.getPackageName());
        if(image!=0)
            dialogHeader=image;
        else
            dialogHeader=R.drawable.permission_header;

        final int finalDialogHeader = dialogHeader;
        // Posted to the main looper so the dialog is built on the UI thread, whichever thread
        // calls this method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new MaterialStyledDialog.Builder(context)
                        .setTitle(title)
                        .setDescription(body)
                        .setHeaderDrawable(finalDialogHeader)
                        .autoDismiss(false)
                        .withDialogAnimation(true)
                        .setPositiveText(loginButtonText)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The login button only asks the game, through RequestLogin, to
                                // start a login. The guest button runs the full play-as-guest
                                // flow.
                                PelradexSDK.getInstance(context).getSocialCallbacks().RequestLogin();
                                dialog.dismiss();
                            }
                        })
                        .setNeutralText(playAsGuestButtonText)
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                userPlayAsGuest();
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }


    /**
     * socialProvider is lowercased, so it must not be null. A socialValidationData string of
     * "null" counts as absent. Invalid JSON there is logged, and the event is then sent without
     * it.
     */
    public void userLogin(String socialId, String socialProvider, String socialToken, String socialValidationData){
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        SocialLoginEvent event = new SocialLoginEvent(context);
        event.setUserLogin();
        event.addCustomData("socialId", socialId);
        event.addCustomData("socialProvider",socialProvider.toLowerCase());
        event.addCustomData("socialToken", socialToken);
        if(socialValidationData!=null && !socialValidationData.equals("null")) {
            try {
                event.addCustomData("socialValidationData",new JSONObject(socialValidationData));
            } catch (JSONException e) {
                LoggingUtil.w("userLogin: " + e.getMessage() + " Stack trace: ");
                e.printStackTrace();
            }
        }

        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * The event carries a fresh newUid, which replaces any pending one. With global false, local
     * state is cleared and LogoutSuccessful fires at once. With global true, nothing local changes
     * here and processUserLogout finishes the logout.
     */
    public void userLogout(boolean global){
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        SocialLoginEvent event = new SocialLoginEvent(context);
        event.setUserLogout();
        newUid= UUID.randomUUID().toString();

        event.addCustomData("global", global);
        event.addCustomData("newUid", newUid);

        PelradexSDK.getInstance(context).trackEvent(event, null);

        if(!global) {
            PelradexSDK.getInstance(context).setUserId(null, null);

            UserIDGenerator.manualUUIDGeneration(context, newUid);
            newUid=null;

            PelradexSDK.getInstance(context).setPelradexToken(null);

            PelradexSDK.getInstance(context).getSocialCallbacks().LogoutSuccessful();
        }
    }

    public void userPlayAsGuest(){
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        SocialLoginEvent event = new SocialLoginEvent(context);
        event.setUserPlayAsGuest();
        // This local shadows the newUid field, so the field and any pending logout ID stay as they
        // were.
        String newUid= UUID.randomUUID().toString();

        event.addCustomData("newUid",newUid);

        PelradexSDK.getInstance(context).trackEvent(event, null);

        UserIDGenerator.manualUUIDGeneration(context,newUid);

        unauthorized=false;

        PelradexSDK.getInstance(context).setPelradexToken(null);

        // The player is reported as a new user with a null provider and ID. The stored socialId
        // and socialProvider fields are not cleared here.
        PelradexSDK.getInstance(context).getSocialCallbacks().LoginSuccessful(true, null, null, true);
    }
}
