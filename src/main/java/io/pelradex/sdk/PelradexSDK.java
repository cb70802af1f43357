package io.pelradex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ironsource.mediationsdk.IronSource;

import io.pelradex.sdk.activities.PelradexSDKApplication;
import io.pelradex.sdk.ads.AdCallbacks;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.ads.core.banner.BannerAd;
import io.pelradex.sdk.ads.core.interstitial.InterstitialAd;
import io.pelradex.sdk.assetbundles.AssetBundlesCallbacks;
import io.pelradex.sdk.assetbundles.AssetBundlesManager;
import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.config.ConfigManager;
import io.pelradex.sdk.config.firebase.FirebaseRemoteConfigManager;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.dailybonus.DailyBonusCallbacks;
import io.pelradex.sdk.dailybonus.DailyBonusManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.AdvertisementEvent;
import io.pelradex.sdk.events.internal.ServerDataEvent;
import io.pelradex.sdk.gamedata.PelradexGameDataCallbacks;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.gamedata.packages.PackageManager;
import io.pelradex.sdk.gamedata.packages.PackagesCallbacks;
import io.pelradex.sdk.gamedata.promotions.PromotionsCallbacks;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.google.dynamiclinks.DeepLinkCallbacks;
import io.pelradex.sdk.google.dynamiclinks.DeepLinkManager;
import io.pelradex.sdk.initialization.InitializationDataCallbacks;
import io.pelradex.sdk.initialization.InitializationManager;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.mission.MissionConfigurationCallbacks;
import io.pelradex.sdk.mission.MissionConfigurationManager;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.models.ads.internal.PriorityAdConfig;
import io.pelradex.sdk.models.config.Adjust;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.mission.Container;
import io.pelradex.sdk.models.mission.Mission;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.pushnotifications.NotificationManager;
import io.pelradex.sdk.reward.RewardCallbacks;
import io.pelradex.sdk.reward.RewardManager;
import io.pelradex.sdk.social.SocialCallbacks;
import io.pelradex.sdk.social.SocialManager;
import io.pelradex.sdk.splashscreen.SplashScreenCallbacks;
import io.pelradex.sdk.splashscreen.SplashscreenManager;
import io.pelradex.sdk.support.SupportActivity;
import io.pelradex.sdk.tier.TieredEventsCallbacks;
import io.pelradex.sdk.tier.TieredEventsManager;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.UserDataTransaction;
import io.pelradex.sdk.userdata.missiondata.MissionDataManager;
import io.pelradex.sdk.utils.IAP.IAPCallbacks;
import io.pelradex.sdk.utils.IAP.IAPUtil;
import io.pelradex.sdk.utils.agegate.AgeGateActivity;
import io.pelradex.sdk.utils.agegate.AgeGateCallbacks;
import io.pelradex.sdk.utils.apprate.AppRateUtil;
import io.pelradex.sdk.utils.crash.FirebaseCrashlyticsUtil;
import io.pelradex.sdk.utils.device.DeviceUtil;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.gcm.RegisterDevice;
import io.pelradex.sdk.utils.images.ImageLoadCallbacks;
import io.pelradex.sdk.utils.images.ImageLoaderUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.performance.PerformanceUtil;
import io.pelradex.sdk.utils.permissions.PermissionCallbacks;
import io.pelradex.sdk.utils.permissions.PermissionUtil;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyActivity;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyCallbacks;
import io.pelradex.sdk.utils.server.ServerDataCallbacks;
import io.pelradex.sdk.utils.session.SessionUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Singleton facade over the SDK managers. It holds the current context and the static callback
 * set, and it drives initialisation in three stages: consent, components and delayed features.
 */
public class PelradexSDK extends PelradexSDKBase {

    private static volatile PelradexSDK mInstance;

    private static final Object lock = new Object();

    private BannerAd bannerAd;
    private InterstitialAd interstitialAd;
    private Tracker mTracker;

    private static InitializationDataCallbacks initializationDataCallbacks;
    private static PelradexGameDataCallbacks pelradexGameDataCallbacks;
    private static UserDataCallbacks userDataCallbacks;
    private static RewardCallbacks rewardCallbacks;
    private static ConfigDataCallbacks configDataCallbacks;
    private static SplashScreenCallbacks splashScreenCallbacks;
    private static DailyBonusCallbacks dailyBonusCallbacks;
    private static ImageLoadCallbacks imageLoadCallbacks;
    private static IAPCallbacks iapCallbacks;
    private static ServerDataCallbacks serverDataCallbacks;
    private static AdCallbacks adCallbacks;
    private static PermissionCallbacks permissionCallbacks;
    private static SocialCallbacks socialCallbacks;
    private static AgeGateCallbacks ageGateCallbacks;
    private static PrivacyPolicyCallbacks privacyPolicyCallbacks;
    private static PackagesCallbacks packagesCallbacks;
    private static PromotionsCallbacks promotionsCallbacks;
    private static TieredEventsCallbacks tieredEventsCallbacks;
    private static AssetBundlesCallbacks assetBundlesCallbacks;
    private static DeepLinkCallbacks deepLinkCallbacks;
    private static MissionConfigurationCallbacks missionConfigurationCallbacks;

    private PelradexSDK(Context context) {
        super(context);
    }

    /**
     * This overload never replaces the stored context. Only the Context overload and
     * resetContext(Context) change it after creation.
     */
    public static PelradexSDK getInstance(Activity context) {
        // Double-checked locking: mInstance is volatile, so the unsynchronised first read can
        // never see a partly built instance.
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new PelradexSDK(context);
                }
            }
        }

        return mInstance;
    }

    public static PelradexSDK getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new PelradexSDK(context);
                }
            }
        }

        // An Application context is upgraded to an Activity as soon as one is supplied, because
        // the SDK starts activities and casts the context to Activity elsewhere. An Activity
        // context is never downgraded back to an Application.
        if ((mInstance.context instanceof Application) && (context instanceof Activity)) {
            mInstance.context = context;
        }

        return mInstance;
    }

    private void initialiseFirebase() {
        try {
            // Firebase is configured by hand from game config values rather than from a resource
            // file. An empty applicationId skips Firebase entirely.
            if (!PelradexConfigManager.getInstance(context).firebase.applicationId.isEmpty()) {
                LoggingUtil.d("Enabling Firebase");

                final FirebaseOptions options = new FirebaseOptions.Builder()
                        .setApplicationId(PelradexConfigManager.getInstance(context).firebase.applicationId)
                        .setApiKey(PelradexConfigManager.getInstance(context).firebase.apiKey)
                        .setGcmSenderId(PelradexConfigManager.getInstance(context).firebase.gcmSenderId)
                        .setDatabaseUrl(PelradexConfigManager.getInstance(context).firebase.databaseUrl)
                        .setStorageBucket(PelradexConfigManager.getInstance(context).firebase.storageBucket)
                        .setProjectId(PelradexConfigManager.getInstance(context).firebase.projectId)
                        .build();

                // Under unit tests the options are still built but nothing is started, so
                // firebaseInitialised stays false.
                if (!isUnitTesting()) {
                    FirebaseApp.initializeApp(context, options);

                    FirebaseAnalytics.getInstance(context).setUserId(getPelradexUID());
                    FirebaseCrashlytics.getInstance().setUserId(UserIDGenerator.getPelradexUserId(context));

                    // The flag is set only after initializeApp and both user-id calls succeed. A
                    // failure in any of them leaves it false.
                    firebaseInitialised = true;

                    UserIDGenerator.getFirebaseInstanceId(context);
                }
            }
        } catch (Exception | NoClassDefFoundError e) {
            LoggingUtil.e("Pelradex Firebase Module not included! If you want to use Firebase please include the pelradex-sdk-firebase dependency");
        }
    }

    /**
     * Synchronized together with the null check, so at most one tracker is created per instance.
     */
    synchronized private void initialiseGoogleAnalytics() {
        try {
            LoggingUtil.d("Enabling Google Analytics");

            if (mTracker == null) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
                mTracker = analytics.newTracker(PelradexConfigManager.getInstance(context).googleServices.analyticsId);
                mTracker.enableExceptionReporting(true);
                mTracker.enableAutoActivityTracking(true);
            }
        } catch (Exception | NoClassDefFoundError e) {
            LoggingUtil.e("Google Analytics couldn't be initialised. Please make sure you have the necessary dependencies and you included the 'googleAnalyticsId' key-value in your 'defaultGameConfig.json' file");
        }
    }

    /**
     * Clears the singleton, so the next getInstance call builds a new instance with fresh base
     * state.
     */
    public static void resetContext() {
        if (mInstance != null) {
            mInstance.context = null;
            mInstance = null;
        }
    }

    /**
     * Only an Activity is accepted, so an Application context never overwrites an Activity context
     * here. Nothing happens before an instance exists.
     */
    public static void resetContext(Context context) {
        if ((context instanceof Activity)) {
            if (mInstance != null) {
                mInstance.context = context;
            }
        }
    }

    /**
     * This method allows you to grant the player new currency.
     *
     * @param currencyId the id of the currency to grant the player
     * @param delta the amount to grant
     * @param transactionId the unique transaction id
     * @param transactionType the type of the transaction
     * @param tag the mission's tag that will help identify the purchase's source
     * @param description a description of the reward source
     * @param stealth a boolean to determine whether the callback should be triggered.
     *                If true, no callback will be triggered.
     *
     * @return the updated user data
     */
    public UpdatedUserData addCurrencyToWallet(final int currencyId, final int delta, final String transactionId, final String transactionType, final String tag, final String description,
                                               final boolean stealth) {
        // Zero is rejected along with negatives, because the sign is supplied by the method and
        // not by the caller.
        if (delta <= 0) {
            if (!stealth) {
                getUserDataCallbacks().userDataError(ErrorCodes.CurrencyOperation);
            }

            LoggingUtil.e("Delta value should not be negative!");

            return null;
        }

        return UserDataManager.getInstance(context).getPlayerDataManager().updateWallet(currencyId, delta, transactionId, transactionType, tag, description, null, stealth);
    }

    public void addExternalId(final String partnerName, final String externalId) {
        // The map is saved in full after every change, so stored partner ids always match memory.
        // A repeated partner name overwrites the earlier id.
        externalIds.put(partnerName, externalId);
        getStorageUtil().putString("externalPartnersIds", getGson().toJson(externalIds));
    }

    /**
     * This method allows you to grant the player new items.
     *
     * @param itemId the id of the item to grant the player
     * @param amount the amount to grant
     * @param transactionId the unique transaction id
     * @param transactionType the type of the transaction
     * @param tag the mission's tag that will help identify the purchase's source
     * @param description a description of the reward source
     * @param stealth a boolean to determine whether the callback should be triggered.
     *                If true, no callback will be triggered.
     *
     * @return the updated user data
     */
    public UpdatedUserData addItemToInventory(final int itemId, final int amount, final String transactionId, final String transactionType, final String tag, final String description,
                                              final boolean stealth) {
        // The stealth flag suppresses only the error callback. The error is still logged.
        if (amount <= 0) {
            if (!stealth) {
                getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
            }

            LoggingUtil.e("Amount value should not be negative!");

            return null;
        }

        return UserDataManager.getInstance(context).getPlayerDataManager().updateInventoryWithItem(itemId, amount, "add", transactionId, transactionType, tag, description, null, stealth);
    }

    /**
     * This method allows you to add a unique item to a player's inventory.
     *
     * @param uniqueItem a unique item, created using the {@link #createUniqueItem(int, String)} method
     * @param transactionId the unique id specifying this transaction
     * @param transactionType the type of the transaction
     * @param tag the tag that identifies the source of the item
     * @param description a description of the reward source
     * @param stealth a boolean to determine whether the callback should be triggered.
     *                If true, no callback will be triggered.
     *
     * @return the updated user data
     */
    public UpdatedUserData addUniqueItemToInventory(final UniquePlayerItem uniqueItem, final String transactionId, final String transactionType, final String tag, final String description, final boolean stealth) {
        return UserDataManager.getInstance(context).getPlayerDataManager().addUniqueItemToInventory(uniqueItem, transactionId, transactionType, tag, description, stealth);
    }

    /**
     * This method starts a sequence of user data transactions.
     *
     * @return the object that is used to chain multiple operations on user data
     */
    public UserDataTransaction.TransactionSequence beginUserDataTransaction() {
        return UserDataTransaction.Builder();
    }

    /**
     * This method unpacks a bundle.
     *
     * @param bundleId the bundle id
     * @param transactionId the unique transaction id
     * @param transactionType the type of the transaction
     * @param tag the mission's tag that will help identify the purchase's source
     * @param description a description of the reward source
     * @param perks a list of perks to grant the player
     */
    public void buyBundle(final int bundleId, final String transactionId, final String transactionType, final String tag, final String description, final ArrayList<PerkItem> perks) {
        UserDataManager.getInstance(context).getPlayerDataManager().buyBundle(bundleId, transactionId, transactionType, tag, description, perks);
    }

    public void cancelLocalNotification(int idNumber) {
        NotificationManager.cancelLocalNotification(idNumber);
    }

    public synchronized void checkAgeGate(final boolean shouldBlockAppWhenAgeIsUnderRequirement, final int requirement,
                                          final boolean shouldTriggerCallback) {
        // The arguments are persisted so onResume can reopen the gate with the same settings after
        // the process pauses.
        getStorageUtil().putBoolean("ageGateShouldBlock", shouldBlockAppWhenAgeIsUnderRequirement);
        getStorageUtil().putInt("ageGateRequiredAge", requirement);
        getStorageUtil().putBoolean("ageGateShouldTriggerCallback", shouldTriggerCallback);

        boolean ageGatePassed = getStorageUtil().getBoolean("ageGatePassed", false);
        boolean ageGateAsked = getStorageUtil().getBoolean("ageGateAsked", false);

        // The dialog opens only when it is not already showing and has not been answered. A stored
        // answer skips it and reports the saved result.
        if (!isShowingAgeGate && !ageGateAsked) {
            // Passed is reset before the dialog starts, so an interrupted dialog cannot leave an
            // earlier pass in place.
            getStorageUtil().putBoolean("ageGatePassed", false);
            isShowingAgeGate = true;

            Intent i = new Intent(context, AgeGateActivity.class);
            i.putExtra("ageGateRequirement", requirement);
            i.putExtra("ageGateShouldBlock", shouldBlockAppWhenAgeIsUnderRequirement);
            // NEW_TASK is required because the context may be an Application rather than an
            // Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            if (shouldTriggerCallback) {
                // "0-12" is the assumed age when none was stored. Only "16+" counts as age gated
                // in the callback.
                String age = getStorageUtil().getString("ageGateAge", "0-12");
                boolean ageGated = age.equals("16+");

                // With auto-processing, a passed gate continues to the privacy policy or straight
                // to init. A failed gate only reports status and init waits for the game.
                if (initializationOptions != null) {
                    if (initializationOptions.isWithAutoProcessAgeGate()) {
                        if (ageGatePassed) {
                            if (initializationOptions.isWithPrivacyPolicy()) {
                                checkPrivacyPolicy(true);
                            } else {
                                // COPPA is enabled on this path because the age gate was passed
                                // without the privacy policy option.
                                init(false, true);
                            }
                        }
                    }
                }

                // The status callback fires after any continuation has started, so the game sees
                // init already in progress.
                getAgeGateCallbacks().ageGateStatus(ageGatePassed, age, ageGated);
            }
        }
    }

    synchronized public void checkPrivacyPolicy(final boolean shouldTriggerCallback) {
        getStorageUtil().putBoolean("privacyPolicyShouldTriggerCallback", shouldTriggerCallback);

        // The "2" suffixed keys are the consent keys that init, initComponents and the session
        // methods all read.
        boolean privacyPolicyStatus = getStorageUtil().getBoolean("privacyPolicyStatus2", false);
        boolean privacyPolicyPopupAsked = getStorageUtil().getBoolean("privacyPolicyPopupAsked2", false);

        if (!isShowingPrivacyPolicy && !privacyPolicyPopupAsked) {
            // Consent is cleared before the dialog opens, so the SDK stays uninitialised until the
            // activity records acceptance.
            getStorageUtil().putBoolean("privacyPolicyStatus2", false);
            isShowingPrivacyPolicy = true;

            Intent i = new Intent(context, PrivacyPolicyActivity.class);
            i.putExtra("openId", 0);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            if (shouldTriggerCallback) {
                if (initializationOptions != null) {
                    // Init continues only when consent was accepted and auto-processing was
                    // requested. The current COPPA value is reused.
                    if (privacyPolicyStatus) {
                        if (initializationOptions.isWithAutoProcessPrivacyPolicy()) {
                            init(true, coppaEnabled);
                        }
                    }
                }

                getPrivacyPolicyCallbacks().privacyPolicyStatus(privacyPolicyStatus);
            }
        }
    }

    public void claimContainersReward(final ArrayList<ContainerProgress> containersList, final String transactionId,
                                      final String transactionType, final String tag, final String description) {
        UserDataManager.getInstance(context).getMissionDataManager().claimContainersReward(containersList, transactionId, transactionType, tag, description);
    }

    public void claimMissionsReward(final ArrayList<MissionProgress> missionsList, final String transactionId,
                                    final String transactionType, final String tag, final String description) {
        UserDataManager.getInstance(context).getMissionDataManager().claimMissionsReward(missionsList, transactionId, transactionType, tag, description);
    }

    public void claimTierReward(final int tierId, final int tierRewardId) {
        TieredEventsManager.getInstance(context).claimTierReward(tierId, tierRewardId);
    }

    public void claimToken(final String tokenId, final String tokenType) {
        RewardManager.claimToken(context, tokenId, tokenType);
    }

    public void clearDiskCache() {
        ImageLoaderUtil.getInstance(context).clearDiskCache();
    }

    public void collectDailyBonus() {
        DailyBonusManager.getInstance(context).sendCollectDailyBonus();
    }

    public void confirmUserIdChange() {
        InitializationManager.confirmUserIdChange(context);
    }

    public UniquePlayerItem createUniqueItem(final int itemId, final String instanceId) {
        return UserDataManager.getInstance(context).getPlayerDataManager().createUniqueItem(itemId, instanceId);
    }

    public void disableNotifications() {
        NotificationManager.disableNotifications(context);
    }

    public void enableNotifications() {
        NotificationManager.enableNotifications(context);
    }

    /**
     * Unset ad callbacks return a new default on every call without storing it, unlike most
     * getters here, which cache the default.
     */
    public AdCallbacks getAdCallbacks() {
        if (adCallbacks != null) {
            return adCallbacks;
        } else {
            return new AdCallbacks();
        }
    }

    /**
     * The default is created once and cached, so the same callbacks object is returned until a
     * setter replaces it.
     */
    public AgeGateCallbacks getAgeGateCallbacks() {
        if (ageGateCallbacks != null) {
            return ageGateCallbacks;
        } else {
            ageGateCallbacks = new AgeGateCallbacks();

            return ageGateCallbacks;
        }
    }

    /**
     * This method allows the user to retrieve all IAP packages.
     *
     * @return JSON representing the list of all packages
     */
    public String getAllPackages() {
        return PackageManager.getInstance(context).getAllPackages();
    }

    /**
     * This method allows the user to retrieve all the promotions.
     *
     * @return JSON of the available promotions
     */
    public String getAllPromotions() {
        return PromotionsManager.getInstance(context).getPromotions();
    }

    public String getAllTieredEvents() {
        return TieredEventsManager.getInstance(context).getAllTieredEvents();
    }

    public String getAssetBundles() {
        return AssetBundlesManager.getInstance(context).getAssetBundlesJSON();
    }

    /**
     * Returns the asset bundle callbacks, creating default ones if none were set.
     */
    public AssetBundlesCallbacks getAssetBundlesCallbacks() {
        if (assetBundlesCallbacks != null) {
            return assetBundlesCallbacks;
        }

        return assetBundlesCallbacks = new AssetBundlesCallbacks();
    }

    /**
     * This method allows you to get the bitmap image by imageId
     *
     * @param imageId the image id
     */
    public Bitmap getBitmapImage(final String imageId) {
        return ImageLoaderUtil.getInstance(context).getBitmapImage(imageId);
    }

    public boolean getBooleanFirebaseRemoteConfig(String key, String namespace) {
        return FirebaseRemoteConfigManager.getBoolean(key, namespace);
    }

    public String getBundlePromotion(final int bundleId) {
        return PromotionsManager.getInstance(context).getBundlePromotion(bundleId);
    }

    /**
     * Retrieves the full config file.
     *
     * @param configAll whether all configurations should be included
     *
     * @return JSON config as a String
     */
    public String getConfigAll(boolean configAll) {
        return ConfigManager.getConfigAll(context, configAll);
    }

    /**
     * Returns the config data callbacks, creating default ones if none were set.
     */
    public ConfigDataCallbacks getConfigDataCallbacks() {
        if (configDataCallbacks != null) {
            return configDataCallbacks;
        }

        return configDataCallbacks = new ConfigDataCallbacks();
    }

    /**
     * This method allows you to retrieve a user defined custom configuration value
     *
     * @param keyName the key name of the defined custom configuration value
     */
    public String getConfigValue(final String keyName) {
        return ConfigManager.getConfigValue(keyName, context);
    }

    /**
     * This method allows the user to retrieve the details of the container with the specified container id.
     *
     * @param containerId the container id
     *
     * @return a container object containing the details of the requested container
     */
    public Container getContainerConfiguration(final String containerId) {
        return MissionConfigurationManager.getInstance(context).getContainerConfiguration(containerId);
    }

    /**
     * This method allows the user to retrieve the details of all the configured containers.
     *
     * @return a list of all the containers and their details
     */
    public ArrayList<Container> getContainersConfiguration() {
        return MissionConfigurationManager.getInstance(context).getContainersConfiguration();
    }

    /**
     * Returns the daily bonus callbacks, creating default ones if none were set.
     */
    public DailyBonusCallbacks getDailyBonusCallbacks() {
        if (dailyBonusCallbacks != null) {
            return dailyBonusCallbacks;
        }

        return dailyBonusCallbacks = new DailyBonusCallbacks();
    }

    /**
     * This method allows you to retrieve the daily bonus configuration
     *
     * @return JSON as a String
     */
    public String getDailyBonusConfig() {
        return DailyBonusManager.getInstance(context).getDailyBonusConfig();
    }

    /**
     * Returns the deep link callbacks, creating default ones if none were set.
     */
    public DeepLinkCallbacks getDeepLinkCallbacks() {
        if (deepLinkCallbacks != null) {
            return deepLinkCallbacks;
        }

        return deepLinkCallbacks = new DeepLinkCallbacks();
    }

    /**
     * This method allows the user to retrieve the UUID for the current device.
     *
     * @return the device unique id
     */
    public String getDeviceId() {
        return UserIDGenerator.getUniqueDeviceId(context);
    }

    public double getDoubleFirebaseRemoteConfig(String key, String namespace) {
        return FirebaseRemoteConfigManager.getDouble(key, namespace);
    }

    public HashMap<String, Boolean> getGDPRSettings() {
        HashMap<String, Boolean> gdprSettings = new HashMap<>();
        boolean shouldUsePersonalisedContent;
        boolean shouldUsePersonalisedAds;
        int privValue = getPrivValue();

        // 0: no consent, 1: content only, 2: ads only, 3: content and ads
        switch (privValue) {
            case 0:
                shouldUsePersonalisedContent = false;
                shouldUsePersonalisedAds = false;
                break;

            case 1:
                shouldUsePersonalisedContent = true;
                shouldUsePersonalisedAds = false;
                break;

            case 2:
                shouldUsePersonalisedContent = false;
                shouldUsePersonalisedAds = true;
                break;

            case 3:
                shouldUsePersonalisedContent = true;
                shouldUsePersonalisedAds = true;
                break;

            default:
                shouldUsePersonalisedContent = false;
                shouldUsePersonalisedAds = false;
                break;
        }

        gdprSettings.put("withPersonalisedAds", shouldUsePersonalisedAds);
        gdprSettings.put("withPersonalisedContent", shouldUsePersonalisedContent);

        return gdprSettings;
    }

    /**
     * Returns the game data callbacks, creating default ones if none were set.
     */
    public PelradexGameDataCallbacks getGameDataCallbacks() {
        if (pelradexGameDataCallbacks != null) {
            return pelradexGameDataCallbacks;
        }

        return pelradexGameDataCallbacks = new PelradexGameDataCallbacks();
    }

    /**
     * This method allows you to retrieve the game data configuration
     *
     * @return JSON as a String
     */
    public String getPelradexGameData() {
        return PelradexGameDataManager.getInstance(context).getGameDataJSON();
    }

    /**
     * Returns the in app purchase callbacks, creating default ones if none were set.
     */
    public IAPCallbacks getIapCallbacks() {
        if (iapCallbacks != null) {
            return iapCallbacks;
        }

        return iapCallbacks = new IAPCallbacks();
    }

    public String getIapDetails(String productIdsListJSON) {
        // Expects a JSON array of product ids, such as ["a","b"]. A null or "null" string makes
        // asList throw.
        String[] productIds = getGson().fromJson(productIdsListJSON, String[].class);
        ArrayList<String> productIdsList = new ArrayList<>(Arrays.asList(productIds));

        // Store names other than GooglePlay and Amazon return null without querying anything.
        if (IAPUtil.store.equals("GooglePlay")) {
            return IAPUtil.getGooglePlayIapDetails(context, productIdsList);
        } else if (IAPUtil.store.equals("Amazon")) {
            return IAPUtil.getAmazonIapDetails(context, productIdsList);
        } else {
            return null;
        }
    }

    public ImageLoadCallbacks getImageLoadCallbacks() {
        if (imageLoadCallbacks != null) {
            return imageLoadCallbacks;
        }

        return imageLoadCallbacks = new ImageLoadCallbacks();
    }

    /**
     * This method allows you to get an image path on the device
     *
     * @param imageId the image id
     */
    public String getImagePath(final String imageId) {
        return ImageLoaderUtil.getInstance(context).getImageLocalPath(imageId);
    }

    /**
     * A fresh default is returned on every call and not stored, so a later setter still takes
     * effect.
     */
    public InitializationDataCallbacks getInitializationDataCallbacks() {
        if (initializationDataCallbacks != null) {
            return initializationDataCallbacks;
        }

        return new InitializationDataCallbacks();
    }

    /**
     * This method allows the user to retrieve user's inventory.
     *
     * @return the user's inventory
     */
    public String getInventory() {
        return UserDataManager.getInstance(context).getPlayerDataManager().getInventory();
    }

    public long getLongFirebaseRemoteConfig(String key, String namespace) {
        return FirebaseRemoteConfigManager.getLong(key, namespace);
    }

    /**
     * This method allows the user to retrieve the details of the mission with the specified mission id.
     *
     * @param missionId the mission id
     *
     * @return a mission object containing the details of the requested mission
     */
    public Mission getMissionConfiguration(String missionId) {
        return MissionConfigurationManager.getInstance(context).getMissionConfiguration(missionId);
    }

    public MissionConfigurationCallbacks getMissionConfigurationCallbacks() {
        if (missionConfigurationCallbacks != null) {
            return missionConfigurationCallbacks;
        }

        return missionConfigurationCallbacks = new MissionConfigurationCallbacks();
    }

    /**
     * This method allows the user to retrieve the details of all the missions for a certain container
     */
    public ArrayList<Mission> getMissionsConfiguration(String containerId) {
        return MissionConfigurationManager.getInstance(context).getMissionsConfiguration(containerId);
    }

    /**
     * This method allows the user to retrieve the missions that have the specified missions as prerequisites.
     *
     * @param requiredMissionIds a list of required mission ids
     *
     * @return the matching missions
     */
    public ArrayList<Mission> getMissionsConfigurationWithPrerequisites(ArrayList<String> requiredMissionIds) {
        return MissionConfigurationManager.getInstance(context).getMissionsConfigurationWithPrerequisites(requiredMissionIds);
    }

    /**
     * This method allows the user to retrieve the missions that unlock once the specified missions are completed.
     */
    public ArrayList<Mission> getMissionsConfigurationWithUnlocks(ArrayList<String> completedMissionIds) {
        return MissionConfigurationManager.getInstance(context).getMissionsConfigurationWithUnlocks(completedMissionIds);
    }

    public String getPackage(String packageId) {
        return PackageManager.getInstance(context).getPackage(packageId);
    }

    public String getPackagePromotion(final String packageId) {
        return PromotionsManager.getInstance(context).getPackagePromotion(packageId);
    }

    public PackagesCallbacks getPackagesCallbacks() {
        if (packagesCallbacks != null) {
            return packagesCallbacks;
        }

        return packagesCallbacks = new PackagesCallbacks();
    }

    public PermissionCallbacks getPermissionCallbacks() {
        if (permissionCallbacks != null) {
            return permissionCallbacks;
        }

        return permissionCallbacks = new PermissionCallbacks();
    }

    /**
     * -1 is returned until setGDPRSettings or savePrivValue has stored a value.
     */
    public int getPrivValue() {
        return getStorageUtil().getInt("gdprStatus", -1);
    }

    public PrivacyPolicyCallbacks getPrivacyPolicyCallbacks() {
        if (privacyPolicyCallbacks != null) {
            return privacyPolicyCallbacks;
        }

        return privacyPolicyCallbacks = new PrivacyPolicyCallbacks();
    }

    /**
     * This method allows the user to retrieve the game's private game-state
     *
     * @return the private game-state
     */
    public String getPrivateGameState() {
        return UserDataManager.getInstance(context).getGameStateManager().getPrivateGameState();
    }

    /**
     * Returns the promotions callbacks, creating default ones if none were set.
     */
    public PromotionsCallbacks getPromotionsCallbacks() {
        if (promotionsCallbacks != null) {
            return promotionsCallbacks;
        }

        return promotionsCallbacks = new PromotionsCallbacks();
    }

    /**
     * This method allows the user to retrieve the game's public game-state
     *
     * @return the public game-state
     */
    public String getPublicGameState() {
        return UserDataManager.getInstance(context).getGameStateManager().getPublicGameState();
    }

    public RewardCallbacks getRewardCallbacks() {
        if (rewardCallbacks != null) {
            return rewardCallbacks;
        }

        return rewardCallbacks = new RewardCallbacks();
    }

    public ServerDataCallbacks getServerDataCallbacks() {
        if (serverDataCallbacks != null) {
            return serverDataCallbacks;
        }

        return serverDataCallbacks = new ServerDataCallbacks();
    }

    public SocialCallbacks getSocialCallbacks() {
        if (socialCallbacks != null) {
            return socialCallbacks;
        }

        return socialCallbacks = new SocialCallbacks();
    }

    public SplashScreenCallbacks getSplashScreenCallbacks() {
        if (splashScreenCallbacks != null) {
            return splashScreenCallbacks;
        }

        return splashScreenCallbacks = new SplashScreenCallbacks();
    }

    public String getStringFirebaseRemoteConfig(String key, String namespace) {
        return FirebaseRemoteConfigManager.getString(key, namespace);
    }

    public String getTieredEvent(final int tierEventId) {
        return TieredEventsManager.getInstance(context).getTieredEvent(tierEventId);
    }

    public TieredEventsCallbacks getTieredEventCallbacks() {
        if (tieredEventsCallbacks != null) {
            return tieredEventsCallbacks;
        }

        return tieredEventsCallbacks = new TieredEventsCallbacks();
    }

    public String getTieredEventProgress(final int tierId) {
        return TieredEventsManager.getInstance(context).getTieredEventProgress(tierId);
    }

    /**
     * This method allows the user to retrieve the progress of all the user's containers.
     */
    public ArrayList<ContainerProgress> getUserAllContainerProgress() {
        return UserDataManager.getInstance(context).getMissionDataManager().getUserAllContainerProgress(MissionDataManager.Status.NULL);
    }

    /**
     * This method allows the user to retrieve the progress of all the user's missions.
     */
    public ArrayList<MissionProgress> getUserAllMissionProgress() {
        return UserDataManager.getInstance(context).getMissionDataManager().getUserAllMissionProgress(MissionDataManager.Status.NULL);
    }

    public UserData getUserData() {
        return UserDataManager.getInstance(context).getUserData();
    }

    public UserDataCallbacks getUserDataCallbacks() {
        if (userDataCallbacks != null) {
            return userDataCallbacks;
        }

        return userDataCallbacks = new UserDataCallbacks();
    }

    /**
     * Retrieves the full user data JSON.
     *
     * @return JSON user data as a String
     */
    public String getUserDataJSON() {
        // A new Gson is used here. Null user data serialises to "null".
        Gson gson = new Gson();

        return gson.toJson(UserDataManager.getInstance(context).getUserData());
    }

    public String getUserId() {
        // Null user data yields null for the user id rather than an exception.
        if (UserDataManager.getInstance(context).getUserData() != null) {
            return UserDataManager.getInstance(context).getUserData().getUserID();
        }

        return null;
    }

    public String getUserProvider() {
        if (UserDataManager.getInstance(context).getUserData() != null) {
            return UserDataManager.getInstance(context).getUserData().getProvider();
        }

        return null;
    }

    /**
     * This method allows the user to retrieve the wallet object
     *
     * @return the wallet JSON as a String
     */
    public String getWallet() {
        return UserDataManager.getInstance(context).getPlayerDataManager().getWallet();
    }

    public void hideBannerAd() {
        AdManager.getInstance().hideBannerAd(context);
    }

    /**
     * This method initialises the Pelradex SDK, provided the privacy policy was accepted.
     * The SDK features are initialised after a delay.
     */
    synchronized public void init() {
        // Consent is read from storage rather than from a field, so acceptance persisted in an
        // earlier run lets init proceed without showing the privacy policy again.
        boolean privacyPolicyAccepted = getStorageUtil().getBoolean("privacyPolicyStatus2", false);

        if (!privacyPolicyAccepted) {
            LoggingUtil.w("Privacy Policy not accepted! SDK will not initialise!");

            return;
        }

        if (sdkInitialised) {
            LoggingUtil.w("SDK already initialised!");

            return;
        }

        // The flag is set before any work runs, so a second caller entering after this point
        // returns at the check above, even if a later step throws.
        sdkInitialised = true;

        initComponents();

        InitializationManager.initializeSDK(context);

        // The worker handler is preferred and the main thread handler is the fallback. When both
        // are null, the feature stage is never scheduled from here and has to be started by
        // another path.
        final Handler trackingHandler = handler != null ? handler : mainThreadHandler;

        if (trackingHandler == null) {
            return;
        }

        // The feature stage starts 8000 ms after components and the initializeSDK call. It
        // re-fetches the instance through getInstance so the runnable uses whatever context is
        // current when it fires.
        trackingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PelradexSDK.getInstance(context).initFeatures();
            }
        }, 8000);
    }

    public synchronized void init(Activity activity, InitializationOptions initializationOptions) {
        if (initializationOptions == null) {
            LoggingUtil.e("Pelradex SDK cannot initialize! Initialization options are null!");

            return;
        }

        if (activity == null) {
            LoggingUtil.e("Pelradex SDK cannot initialize! Activity is null!");

            return;
        }

        // The activity has to be installed as the context before onCreate and the permission
        // request, because both act on the current context.
        resetContext(activity);

        onCreate();

        requestAllDangerousPermissions();

        // The options are stored before the callbacks are copied from them. checkAgeGate and
        // checkPrivacyPolicy read this field later to decide whether to continue initialisation
        // automatically.
        this.initializationOptions = initializationOptions;

        setPluginInformation(this.initializationOptions.getPluginName(), this.initializationOptions.getPluginVersion());
        setEnvironment(this.initializationOptions.getEnvironment());
        // Every callback in the options is copied, including nulls, so any callback set earlier is
        // replaced.
        setInitializationDataCallbacks(this.initializationOptions.getInitializationDataCallbacks());
        setAdCallbacks(this.initializationOptions.getAdCallbacks());
        setGameDataCallbacks(this.initializationOptions.getPelradexGameDataCallbacks());
        setUserDataCallbacks(this.initializationOptions.getUserDataCallbacks());
        setMissionConfigurationCallbacks(this.initializationOptions.getMissionConfigurationCallbacks());
        setRewardCallbacks(this.initializationOptions.getRewardCallbacks());
        setConfigDataCallbacks(this.initializationOptions.getConfigDataCallbacks());
        setSplashScreenCallbacks(this.initializationOptions.getSplashScreenCallbacks());
        setDailyBonusCallbacks(this.initializationOptions.getDailyBonusCallbacks());
        setImageLoadCallbacks(this.initializationOptions.getImageLoadCallbacks());
        setIapCallbacks(this.initializationOptions.getIapCallbacks());
        setServerDataCallbacks(this.initializationOptions.getServerDataCallbacks());
        setPermissionCallbacks(this.initializationOptions.getPermissionCallbacks());
        setSocialCallbacks(this.initializationOptions.getSocialCallbacks());
        setAgeGateCallbacks(this.initializationOptions.getAgeGateCallbacks());
        setPrivacyPolicyCallbacks(this.initializationOptions.getPrivacyPolicyCallbacks());
        setPackagesCallbacks(this.initializationOptions.getPackagesCallbacks());
        setPromotionsCallbacks(this.initializationOptions.getPromotionsCallbacks());
        setTieredEventCallbacks(this.initializationOptions.getTieredEventsCallbacks());
        setAssetBundlesCallbacks(this.initializationOptions.getAssetBundlesCallbacks());
        setDeepLinkCallbacks(this.initializationOptions.getDeepLinkCallbacks());

        // Only one consent path runs. The age gate takes precedence over the privacy policy, and
        // the SDK initialises directly only when neither is requested.
        if (this.initializationOptions.isWithAgeGate()) {
            if (this.initializationOptions.getAgeGateOptions() == null) {
                LoggingUtil.e("Pelradex SDK age gate cannot be shown! Age Gate Options are null!");

                // Returning here leaves every callback set but never initialises the SDK, because
                // no consent flow runs.
                return;
            }

            LoggingUtil.d("Pelradex SDK age gate requested at init point due to options");

            checkAgeGate(this.initializationOptions.getAgeGateOptions().shouldBlock, this.initializationOptions.getAgeGateOptions().requiredAge, true);
        } else if (this.initializationOptions.isWithPrivacyPolicy()) {
            LoggingUtil.d("Pelradex SDK privacy policy requested at init point due to options");

            checkPrivacyPolicy(true);
        } else {
            // Stored partner ids are loaded first and the ids from the options are merged over
            // them, so an option value replaces a stored value with the same partner name.
            String externalPartnersIds = getStorageUtil().getString("externalPartnersIds", null);
            Type externalPartnersIdsType = new TypeToken<HashMap<String, String>>() {}.getType();

            if (externalPartnersIds != null) {
                externalIds = getGson().fromJson(externalPartnersIds, externalPartnersIdsType);
            }

            externalIds.putAll(this.initializationOptions.getExternalIds());
            getStorageUtil().putString("externalPartnersIds", getGson().toJson(externalIds));

            // Without a consent dialog, consent is recorded as given so that the gates in init,
            // initComponents and reportActivityStart let the SDK start.
            getStorageUtil().putBoolean("privacyPolicyStatus2", true);
            getStorageUtil().putBoolean("privacyPolicyPopupAsked2", false);

            LoggingUtil.w("Pelradex SDK will initialise without Privacy Policy consent or Age Gate!");

            // COPPA has to be set before init, because initComponents checks it when deciding
            // whether to start Adjust and AppsFlyer.
            setCoppaEnabled(this.initializationOptions.isCoppaEnabled());

            init();
        }
    }

    synchronized public void init(boolean privacyPolicyAccepted, boolean coppaEnabled) {
        // A false argument still records consent as granted, with a warning. The flag only
        // controls whether this method writes the consent keys itself.
        if (!privacyPolicyAccepted) {
            getStorageUtil().putBoolean("privacyPolicyStatus2", true);
            getStorageUtil().putBoolean("privacyPolicyPopupAsked2", false);

            LoggingUtil.w("Pelradex SDK will initialise without Privacy Policy consent!");
        }

        setCoppaEnabled(coppaEnabled);

        init();
    }

    synchronized public void init(boolean privacyPolicyAccepted, boolean coppaEnabled, HashMap<String, String> externalPartnersIds) {
        // Saved ids are merged with the ones passed in before consent handling runs. A passed id
        // overwrites a saved id for the same partner, and the merged map is saved again.
        String externalIds = getStorageUtil().getString("externalPartnersIds", null);
        Type externalIdsType = new TypeToken<HashMap<String, String>>() {}.getType();

        if (externalIds != null) {
            this.externalIds = getGson().fromJson(externalIds, externalIdsType);
        }

        // putAll requires a non-null map, so callers must pass at least an empty map.
        this.externalIds.putAll(externalPartnersIds);
        getStorageUtil().putString("externalPartnersIds", getGson().toJson(this.externalIds));

        init(privacyPolicyAccepted, coppaEnabled);
    }

    synchronized public void initComponents() {
        boolean privacyPolicyAccepted = getStorageUtil().getBoolean("privacyPolicyStatus2", false);

        // Components are held back until consent is stored, so no third-party SDK starts before
        // the user agrees.
        if (!privacyPolicyAccepted) {
            LoggingUtil.w("Pelradex Privacy Policy not accepted! Components will not be initialised.");

            return;
        }

        if (sdkComponentsInitialised) {
            return;
        }

        LoggingUtil.d("Initialising SDK Components");

        // The flag is set before the initialisers run, so a failing initialiser is not retried on
        // a later call. onDestroy clears the flag again.
        sdkComponentsInitialised = true;

        // Debug mode has to be resolved before Adjust starts, because initialiseAdjust picks the
        // sandbox or production environment from it.
        PelradexConfigManager.getInstance(context).setDebugMode(context);

        // Firebase runs first so its instance-id lookup and user ids are in place before the
        // attribution SDKs start.
        initialiseFirebase();
        initialiseGoogleAnalytics();
        initialiseAdjust();
        initialiseAppsFlyer();
        NetworkUtil.registerNetworkStatusReceiver(context);
    }

    synchronized public void initFeatures() {
        if (sdkFeaturesInitialised) {
            return;
        }

        LoggingUtil.d("Initialising SDK Features");

        // sdkFeaturesInitialised is never cleared in this class, so features run once per process
        // even after onDestroy.
        sdkFeaturesInitialised = true;

        reportActivityStart();

        // Google Play is the fallback store when init was reached without initialisation options.
        String store = "GooglePlay";

        if (initializationOptions != null) {
            store = initializationOptions.getStore();
        }

        // The device is registered with its store before config and data are requested, and
        // registration also initialises IAP for that store.
        registerDevice(store);
        requestAdvertisementInit();
        requestConfig();
        requestGameData();
        requestMissionConfiguration();
        requestPromotions();
        requestUserData();
        requestAssetBundles();
        requestDynamicLinkApi();
        // The 2000 ms delay gives the requests queued above time to be sent before the game is
        // told initialisation completed; the signal is lost if neither handler exists, because the
        // method returns early.
        processNotification();

        final Handler trackingHandler = handler != null ? handler : mainThreadHandler;

        if (trackingHandler == null) {
            return;
        }

        trackingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getInitializationDataCallbacks().initializationCompleted();
            }
        }, 2000);
    }

    public void initialiseAdjust() {
        try {
            // Attribution is not started when COPPA is enabled, so this depends on setCoppaEnabled
            // having run before initComponents.
            if (!getInstance(context).isCoppaEnabled()) {
                Adjust adjust = PelradexConfigManager.getInstance(context).adjust;
                String adjustAppToken = adjust.appToken;
                String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

                if (PelradexConfigManager.getInstance(context).isDebugModeEnabled()) {
                    environment = AdjustConfig.ENVIRONMENT_SANDBOX;
                }

                // A null or empty token means Adjust is not configured. This is logged at debug
                // level, not as an error.
                if ((adjustAppToken != null) && (!adjustAppToken.equals(""))) {
                    LoggingUtil.d("Enabling Adjust");

                    AdjustConfig config = new AdjustConfig(context.getApplicationContext(), adjustAppToken, environment);
                    config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
                        @Override
                        public boolean launchReceivedDeeplink(Uri uri) {
                            if (uri != null) {
                                DeepLinkManager.requestAdjustDynamicLink(context, uri);
                            } else {
                                LoggingUtil.d("No deep link found for Adjust!");
                            }

                            // Returning false tells Adjust not to open the deferred link itself,
                            // because the SDK routes it through DeepLinkManager.
                            return false;
                        }
                    });

                    // The app secret is applied only when all five parts are non-zero. Any zero
                    // part leaves the config without a secret.
                    if ((adjust.secretId != 0L) && (adjust.info1 != 0L) && (adjust.info2 != 0L) && (adjust.info3 != 0L) && (adjust.info4 != 0L)) {
                        config.setAppSecret(adjust.secretId, adjust.info1, adjust.info2, adjust.info3, adjust.info4);
                    }

                    // Lifecycle callbacks are registered on the Application. This works from both
                    // context kinds, so Adjust keeps tracking when activities change.
                    if (context instanceof Activity) {
                        ((Activity) context).getApplication().registerActivityLifecycleCallbacks(new PelradexSDKApplication.AdjustLifecycleCallbacks());
                    } else if (context instanceof Application) {
                        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new PelradexSDKApplication.AdjustLifecycleCallbacks());
                    } else {
                        LoggingUtil.w("Couldn't attach adjust application lifecycle methods!");
                    }

                    com.adjust.sdk.Adjust.onCreate(config);
                    // onResume is called directly because the current activity has already resumed
                    // before the lifecycle callbacks were attached.
                    com.adjust.sdk.Adjust.onResume();

                    if (mainThreadHandler == null) {
                        return;
                    }

                    // 5000 ms later the launching intent's data is passed to Adjust deep-link
                    // handling, by which point Adjust is enabled.
                    mainThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String errorMessage = "Error retrieving Adjust Deep Link!";
                            try {
                                // A non-Activity context throws ClassCastException in this cast.
                                // The generic catch swallows it and the default error message is
                                // logged.
                                Activity activity = (Activity) context;

                                if (activity == null) {
                                    return;
                                }

                                Intent intent = activity.getIntent();

                                if (com.adjust.sdk.Adjust.isEnabled() && (intent != null)) {
                                    DeepLinkManager.requestAdjustDynamicLink(context, intent.getData());
                                }

                                return;
                            } catch (NoClassDefFoundError e) {
                                errorMessage = "Pelradex Adjust Module not included! If you want to use Adjust for Dynamic Link please include the pelradex-sdk-adjust dependency";
                            } catch (Exception e) {
                            }

                            LoggingUtil.e(errorMessage);
                        }
                    }, 5000);
                } else {
                    LoggingUtil.d("No Adjust appToken configured. Adjust will not be initialized!");
                }
            } else {
                LoggingUtil.w("COPPA enabled for the SDK. Adjust will not be initialized.");
            }
        } catch (NullPointerException | NoClassDefFoundError e) {
            LoggingUtil.e("Pelradex Adjust Module not included! If you want to use Adjust please include the pelradex-sdk-adjust dependency");
        }
    }

    public void initialiseAppsFlyer() {
        try {
            if (!getInstance(context).isCoppaEnabled()) {
                String appsFlyerDevKey = PelradexConfigManager.getInstance(context).appsFlyer.devKey;

                // A null devKey throws here and is reported through the catch as a missing module.
                if (!appsFlyerDevKey.equals("")) {
                    AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                        @Override
                        public void onConversionDataSuccess(Map<String, Object> conversionData) {
                            String conversionDataJSON = new Gson().toJson(conversionData);

                            LoggingUtil.d("Appsflyer conversion data: " + conversionDataJSON);
                        }

                        @Override
                        public void onConversionDataFail(String errorMessage) {
                            LoggingUtil.d("Appsflyer conversion failed with reason: " + errorMessage);
                        }

                        @Override
                        public void onAppOpenAttribution(Map<String, String> attributionData) {
                            String attributionDataJSON = new Gson().toJson(attributionData);

                            LoggingUtil.d("Appsflyer attribution data: " + attributionDataJSON);
                        }

                        @Override
                        public void onAttributionFailure(String errorMessage) {
                            LoggingUtil.d("Appsflyer attribution failed with reason: " + errorMessage);
                        }
                    };

                    // The customer user id is a JSON string with both the SDK user id and the
                    // device id, so attribution can be joined to either one.
                    JSONObject customerUserId = new JSONObject();
                    customerUserId.put("uid", getPelradexUID());
                    customerUserId.put("device_id", getDeviceId());

                    AppsFlyerLib.getInstance().setCustomerUserId(customerUserId.toString());
                    // The AppsFlyer id is saved as an external partner id before the SDK starts,
                    // so it is persisted with the other partner ids.
                    addExternalId("appsFlyer", AppsFlyerLib.getInstance().getAppsFlyerUID(context));

                    AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionListener, context);
                    AppsFlyerLib.getInstance().start(context);
                } else {
                    LoggingUtil.d("No AppsFlyer devKey configured. AppsFlyer will not be initialized!");
                }
            } else {
                LoggingUtil.w("COPPA enabled for the SDK. AppsFlyer will not be initialized.");
            }
        } catch (Exception | NoClassDefFoundError e) {
            LoggingUtil.e("Pelradex AppsFlyer Module not included! If you want to use AppsFlyer please include the pelradex-sdk-appsflyer dependency");
        }
    }

    /**
     * The ads feature flag gates availability, so a disabled feature reports false without asking
     * AdManager.
     */
    public boolean isAdAvailable(String type) {
        if (!FeaturesUtil.isFeatureEnabled("ads")) {
            return false;
        }

        return AdManager.getInstance().isAdAvailable(context, type);
    }

    public boolean isLoggedIn() {
        // Logged in means a token is present, and the token's validity is not checked.
        return (getPelradexToken() != null);
    }

    public void mergeUserData(String localData, String remoteData) {
        UserDataManager.getInstance(context).mergeUserData(localData, remoteData);
    }

    /**
     * Intentionally empty lifecycle hook, kept so wrappers can forward the call.
     */
    public void onBackPressed() {}

    public void onCreate() {
        // The advertising id is fetched first so it is available before the init requests are
        // sent.
        PelradexConfigManager.getInstance(context).retrieveGoogleAdvertisingId(context);
    }

    public void onDestroy() {
        // Teardown order: end the session, drop any pending posted work, then stop the worker
        // thread so no delayed init runnable fires on a dead instance.
        if (SessionUtil.isSessionStarted()) {
            SessionUtil.stopSession(context);
        }

        DeepLinkManager.processedDeepLinkUrl = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (mainThreadHandler != null) {
            mainThreadHandler.removeCallbacksAndMessages(null);
        }

        if (handlerThread != null) {
            // quitSafely lets already-due messages finish. It exists only from API 18, so older
            // devices fall back to quit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
        }

        // sdkFeaturesInitialised is not reset here, so a new instance after destroy repeats init
        // and components but not the feature stage.
        sdkInitialised = false;
        sdkComponentsInitialised = false;

        context = null;
        // The static instance is dropped together with its context so the destroyed activity is
        // not retained.
        mInstance = null;
    }

    public void onPause() {
        // Stopping the session before saving events means the sessionStop event is included in the
        // saved recent events.
        reportActivityStop();
        NetworkUtil.unregisterNetworkStatusReceiver(context);
        EventManager.getInstance(context).saveRecentEvents();

        try {
            Activity activity = (Activity) context;
            IronSource.onPause(activity);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
        } catch (ClassCastException e) {
            LoggingUtil.e("Context could not be cast to Activity");
        }
    }

    public void onResume() {
        // The "WasShowing" flags are read from storage, so a consent dialog that was open when the
        // app paused is resumed in place of normal session start.
        final boolean ageGateWasShowing = getStorageUtil().getBoolean("ageGateWasShowing", false);
        final boolean ageGateShouldBlock = getStorageUtil().getBoolean("ageGateShouldBlock", false);
        final int ageGateRequiredAge = getStorageUtil().getInt("ageGateRequiredAge", 12);
        final boolean ageGateShouldTriggerCallback = getStorageUtil().getBoolean("ageGateShouldTriggerCallback", false);

        final boolean privacyPolicyWasShowing = getStorageUtil().getBoolean("privacyPolicyWasShowing", false);
        final boolean privacyPolicyShouldTriggerCallback = getStorageUtil().getBoolean("privacyPolicyShouldTriggerCallback", false);

        // While a consent dialog is pending, the session is not restarted and the network receiver
        // is not registered again.
        if (ageGateWasShowing) {
            checkAgeGate(ageGateShouldBlock, ageGateRequiredAge, ageGateShouldTriggerCallback);
        } else if (privacyPolicyWasShowing) {
            checkPrivacyPolicy(privacyPolicyShouldTriggerCallback);
        } else {
            reportActivityStart();

            // Deep links and the network receiver are only re-armed after init, because both
            // expect an initialised SDK.
            if (sdkInitialised) {
                requestDynamicLinkApi();
                NetworkUtil.registerNetworkStatusReceiver(context);
            }
        }

        // IronSource must receive activity lifecycle events. An Application context raises
        // ClassCastException, which is logged.
        try {
            Activity activity = (Activity) context;
            IronSource.onResume(activity);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
        } catch (ClassCastException e) {
            LoggingUtil.e("Context could not be cast to Activity");
        }
    }

    public void onStart() {}

    /**
     * Empty lifecycle hook, kept so wrappers can forward the call; the SDK stays up until onDestroy.
     */
    public void onStop() {}

    /**
     * This method is used for opening bundles.
     *
     * @param bundleId the bundle id
     * @param count the count to open
     * @param transactionId the unique transaction id
     * @param transactionType the type of the transaction
     * @param tag the mission's tag that will help identify the purchase's source
     * @param perks a list of perks to grant the player
     */
    public void openBundle(final int bundleId, final int count, final String transactionId, final String transactionType, final String tag, final ArrayList<PerkItem> perks) {
        UserDataManager.getInstance(context).getPlayerDataManager().openBundle(bundleId, count, transactionId, transactionType, tag, perks);
    }

    /**
     * This method allows you to grant the player a random reward.
     *
     * @param gachaId the id of the gacha entry
     * @param transactionId the unique transaction id
     * @param transactionType the type of the transaction
     * @param tag the mission's tag that will help identify the purchase's source
     * @param perks a list of perks to grant the player
     * @param stealth a boolean to determine whether the callback should be triggered.
     *                If true, no callback will be triggered.
     *
     * @return the updated user data
     */
    public UpdatedUserData openGacha(final int gachaId, final String transactionId, final String transactionType, final String tag, final ArrayList<PerkItem> perks,
                                     final boolean stealth) {
        return UserDataManager.getInstance(context).getPlayerDataManager().openGacha(gachaId, transactionId, transactionType, tag, perks, stealth);
    }

    public void playInterstitial() {
        AdManager.getInstance().playInterstitial(context);
    }

    public void playMoreApps() {
        AdManager.getInstance().playMoreApps(context);
    }

    public void playVideo(String location, String reward) {
        AdManager.getInstance().playVideo(context, location, reward);
    }

    public void preloadItemAndBundleImages() {
        ImageLoaderUtil.getInstance(context).preloadImages();
    }

    public void processNotification() {
        NotificationManager.processNotificationData(context);
    }

    /**
     * This method allows you to report a custom crash to the Firebase Crashlytics service
     *
     * @param name the name of the crash
     * @param reason the reason why the crash occurred
     * @param cause where the exception occurred
     */
    public void recordCustomException(final String name, final String reason, final String cause) {
        FirebaseCrashlyticsUtil.recordCustomException(name, reason, cause);
    }

    /**
     * This method allows the SDK to record FPS stats
     *
     * @param value live FPS value in double format
     */
    public void recordFPSValue(double value) {
        PerformanceUtil.getInstance(context).recordFPSStat(value);
    }

    public void registerDevice(String store) {
        try {
            // Amazon is stored under its fixed installer package name. Otherwise the installer
            // reported by the system is used.
            if (store.equals("Amazon")) {
                getInstance(context).getStorageUtil().putString("store", "com.amazon.venezia");
            } else {
                getInstance(context).getStorageUtil().putString("store", context.getPackageManager().getInstallerPackageName(context.getPackageName()));
            }
        } catch (Exception | Error e) {
            getInstance(context).getStorageUtil().putString("store", "com.android.vending");
        }

        NotificationManager.enableNotifications(context);
        RegisterDevice.register(context);
        DeviceUtil.reportAppStatus(context);
        IAPUtil.initIAP(context, store);
    }

    public void removeExternalId(final String partnerName) {
        // Removing an unknown partner still rewrites the stored map unchanged.
        externalIds.remove(partnerName);
        getStorageUtil().putString("externalPartnersIds", getGson().toJson(externalIds));
    }

    /**
     * This method allows you to remove a unique item from the player's inventory
     *
     * @param uniqueItem the unique item
     * @param transactionId the unique transaction id
     * @param transactionType the type of the transaction
     * @param tag the mission's tag that will help identify the purchase's source
     * @param description a description of the reward source
     * @param stealth a boolean to determine whether the callback should be triggered.
     *                If true, no callback will be triggered.
     *
     * @return the updated user data
     */
    public UpdatedUserData removeUniqueItemFromInventory(final UniquePlayerItem uniqueItem, final String transactionId, final String transactionType, final String tag, final String description,
                                                         final boolean stealth) {
        return UserDataManager.getInstance(context).getPlayerDataManager().removeUniqueItemFromInventory(uniqueItem, transactionId, transactionType, tag, description, stealth);
    }

    public void reportActivityStart() {
        boolean gdprStatus = getStorageUtil().getBoolean("privacyPolicyStatus2", false);

        // isAppRunning makes this idempotent, so repeated resumes fire one sessionStart. No
        // session is ever started without stored consent.
        if (!isAppRunning && gdprStatus) {
            isAppRunning = true;
            SessionUtil.startSession(context);

            Event sessionStart = new Event(context);
            sessionStart.setName("sessionStart");
            trackEvent(sessionStart, null);

            startHeartbeatSession();
            startPerformanceTracking();
        } else {
            LoggingUtil.i("App already running or Privacy Policy not accepted! Not firing a session start!");
        }
    }

    public void reportActivityStop() {
        boolean gdprStatus = getStorageUtil().getBoolean("privacyPolicyStatus2", false);

        // A stop fires only after a matching start and with stored consent, so start and stop
        // events stay paired.
        if (isAppRunning && gdprStatus) {
            isAppRunning = false;

            Event sessionEnd = new Event(context);
            sessionEnd.setName("sessionStop");
            trackEvent(sessionEnd, null);

            SessionUtil.stopSession(context);
            stopHeartbeatSession();

            stopPerformanceTracking();
        } else {
            LoggingUtil.i("App is not running or Privacy Policy not accepted! Not firing new session stop!");
        }
    }

    /**
     * This method allows the user to load banner, interstitial or rewarded videos' assets into the memory.
     *
     * @param platform the ad network to load from, such as AdMob
     * @param adType the type of the ad to load
     */
    public void requestAd(String platform, String adType, int conditionId) {
        AdManager.getInstance().requestAd(context, platform, adType, conditionId);
    }

    /**
     * Nothing is sent when the ads feature is disabled.
     */
    public void requestAdvertisementInit() {
        if (!FeaturesUtil.isFeatureEnabled("ads")) {
            return;
        }

        AdvertisementEvent advertisementInit = new AdvertisementEvent(context);
        advertisementInit.setRequestAdvertisementInit();

        trackEvent(advertisementInit, null);
    }

    public void requestAllDangerousPermissions() {
        // The three flags are passed unchanged to PermissionUtil. Their meaning is defined there.
        PermissionUtil.requestAllDangerousPermissions(context, false, true, true);
    }

    public void requestAllDangerousPermissions(boolean asAir) {
        // When asAir is false, nothing is requested.
        if (asAir) {
            PermissionUtil.requestAllDangerousPermissionsForAir(context);
        }
    }

    public void requestAssetBundles() {
        AssetBundlesManager.getInstance(context).requestAssetBundles();
    }

    public void requestBannerAd(String position, String size) {
        AdManager.getInstance().requestBannerAd(context, position, size);
    }

    public void requestConfig() {
        ConfigManager.requestConfig(context);
    }

    public void requestDailyBonus() {
        DailyBonusManager.getInstance(context).requestDailyBonus();
    }

    public void requestDynamicLinkApi() {
        // Deep-link processing runs only on the worker handler. Without one it is skipped and
        // nothing falls back to the main thread.
        if (handler == null) {
            return;
        }

        // The delay of 2000 ms lets the launch intent and the SDK state settle first. Firebase and
        // Adjust are tried separately so one missing module does not block the other.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    DeepLinkManager.requestFirebaseDynamicLinkApi(context);
                } catch (NoClassDefFoundError | Exception e) {
                    LoggingUtil.e("Pelradex Firebase Module not included! If you want to use Firebase please include the pelradex-sdk-firebase dependency");
                }

                String errorMessage = "Error retrieving Adjust Deep Link!";

                try {
                    Activity activity = (Activity) context;

                    Intent intent = activity.getIntent();

                    if (com.adjust.sdk.Adjust.isEnabled() && (intent != null)) {
                        DeepLinkManager.requestAdjustDynamicLink(context, intent.getData());
                    }

                    return;
                } catch (NoClassDefFoundError e) {
                    errorMessage = "Pelradex Adjust Module not included! If you want to use Adjust for Dynamic Link please include the pelradex-sdk-adjust dependency";
                } catch (Exception e) {
                }

                LoggingUtil.e(errorMessage);
            }
        }, 2000);
    }

    public void requestFirebaseRemoteConfig(long expirationTimeInSeconds) {
        FirebaseRemoteConfigManager.fetchFirebaseRemoteConfig(context, expirationTimeInSeconds);
    }

    public void requestGameData() {
        PelradexGameDataManager.getInstance(context).requestGameData();
    }

    /**
     * This method allows you to request image asset based on imageId
     *
     * @param imageId the image id
     * @param defaultDrawable a placeholder image to be displayed instead of the requested image that has not been downloaded yet
     * @param packageName the host application package name
     * @param callbacks the callbacks of the loaded image
     */
    public void requestImage(final String imageId, final int defaultDrawable, final String packageName, final ImageLoadCallbacks callbacks) {
        ImageLoaderUtil.getInstance(context).requestImage(imageId, defaultDrawable, packageName, callbacks);
    }

    /**
     * This method allows the user to load interstitial ad assets into memory.
     */
    public void requestInterstitial() {
        AdManager.getInstance().requestInterstitial(context);
    }

    /**
     * This method allows the user to request the Mission Configuration.
     */
    public void requestMissionConfiguration() {
        MissionConfigurationManager.getInstance(context).requestMissionConfig();
    }

    /**
     * This method allows the user to load more_apps ad assets into memory.
     */
    public void requestMoreApps() {
        AdManager.getInstance().requestMoreApps(context);
    }

    /**
     * This method allows the user to request a specific user's game-state
     *
     * @param userId the user's unique id
     * @param eventName the name of the event to trigger
     */
    public void requestOtherUsersGameState(String userId, String eventName) {
        UserDataManager.getInstance(context).getGameStateManager().requestOtherUsersGameState(userId, eventName);
    }

    public void requestPermission(String permission, String rationale, String settingsRationale) {
        // A single permission is wrapped in a map so it goes through the same multi-permission
        // path.
        HashMap<String, PermissionUtil.PermissionRationaleTemp> permissions = new HashMap<>();
        PermissionUtil.PermissionRationaleTemp permissionRationale = new PermissionUtil.PermissionRationaleTemp();
        permissionRationale.rationale = rationale;
        permissionRationale.denyRationale = settingsRationale;
        permissions.put(permission, permissionRationale);

        PermissionUtil.requestPermissions(context, permissions, false, true, true);
    }

    public void requestPermission(String permission, String rationale, String settingsRationale, boolean asAir) {
        // When asAir is false, the request is ignored.
        if (asAir) {
            PermissionUtil.requestPermissionForAir(permission, rationale, settingsRationale, context);
        }
    }

    /**
     * This method allows the user to request the promotions.
     */
    public void requestPromotions() {
        PromotionsManager.getInstance(context).requestPromotions();
    }

    /**
     * This method allows the user to load rewarded video ad assets into memory.
     */
    public void requestRewardVideo(String location, String reward) {
        AdManager.getInstance().requestRewardVideo(context, location, reward);
    }

    public void requestServerTime() {
        ServerDataEvent requestServerTime = new ServerDataEvent(context);
        requestServerTime.setRequestServerTime();

        trackEvent(requestServerTime, null);
    }

    public void requestSplashScreen(String type) {
        SplashscreenManager.getInstance(context).requestSplashScreen(type);
    }

    public void requestTieredEvents() {
        TieredEventsManager.getInstance(context).requestTieredEvents();
    }

    public void requestUserData() {
        UserDataManager.getInstance(context).requestUserData();
    }

    public void resetData() {
        // A reset is allowed offline only for a user who is not logged in, so logged-in data is
        // not wiped when it cannot be re-fetched. Otherwise all three error callbacks fire.
        if (NetworkUtil.isInternetAvailable(context) || !isLoggedIn()) {
            ConfigManager.resetConfig(context);
            requestConfig();

            PackageManager.getInstance(context).resetPackages();

            PelradexGameDataManager.getInstance(context).resetGameData();
            requestGameData();

            MissionConfigurationManager.getInstance(context).resetMissionConfiguration();
            requestMissionConfiguration();

            PromotionsManager.getInstance(context).resetPromotionData();
            requestPromotions();

            // User-specific storage is cleared before user data is reset and re-requested, so the
            // new request does not send the old user's cached values.
            StorageUtil.getInstance(context).clearUserSpecificData();

            UserDataManager.getInstance(context).resetUserData();

            // A pending social login is applied as the new user id before user data is requested,
            // then cleared so it is applied only once.
            if ((SocialManager.getInstance(context).getSocialId() != null) && (SocialManager.getInstance(context).getSocialProvider() != null)) {
                setUserId(SocialManager.getInstance(context).getSocialProvider(), SocialManager.getInstance(context).getSocialId());
                SocialManager.getInstance(context).setSocialId(null);
                SocialManager.getInstance(context).setSocialProvider(null);
            }

            requestUserData();
            SocialManager.getInstance(context).resetSocialManager();

            TieredEventsManager.getInstance(context).resetTieredEvents();

            AdMobManager.getInstance().resetAdMobManager(context);

            // Storage and the event and config managers are reset after the re-requests above were
            // queued. This reset order is relied on by those managers.
            StorageUtil.getInstance(context).resetStorageUtil();
            EventManager.getInstance(context).resetEventManager();
            PelradexConfigManager.getInstance(context).resetPelradexConfigManager();

            AssetBundlesManager.getInstance(context).resetAssetBundlesData();
            requestAssetBundles();

            DailyBonusManager.getInstance(context).resetDailyBonusConfig();
            DailyBonusManager.getInstance(context).requestDailyBonus();

            SplashscreenManager.getInstance(context).resetSplashscreen();
        } else {
            // getInstance is used here only to reach the callbacks, and defaults are created when
            // none were set.
            getInstance(context).getConfigDataCallbacks().configError(ErrorCodes.ConfigResetError);
            getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.GameDataResetError);
            getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.UserDataResetError);
        }
    }

    /**
     * This method allows you to reset the player's inventory.
     */
    public void resetInventory() {
        UserDataManager.getInstance(context).getPlayerDataManager().resetInventory();
    }

    public void resetMissionData() {
        UserDataManager.getInstance(context).getMissionDataManager().resetMissionDataProgress();
    }

    /**
     * This method allows you to reset the player's data.
     */
    public void resetPlayerData() {
        UserDataManager.getInstance(context).getPlayerDataManager().resetPlayerData(true);
    }

    /**
     * This method allows you to reset the player's wallet.
     */
    public void resetWallet() {
        UserDataManager.getInstance(context).getPlayerDataManager().resetWallet();
    }

    public void savePrivValue(int privValue) {
        getStorageUtil().putInt("gdprStatus", privValue);
    }

    /**
     * This method allows you to schedule a local notification.
     *
     * @param timeToShow the date on which the notification will be shown
     * @param title the title of the notification
     * @param text the text body of the notification
     *
     * @return the notification unique id that you need to use to cancel the notification
     */
    public int scheduleLocalNotification(Date timeToShow, String title, String text) {
        return NotificationManager.scheduleLocalNotification(timeToShow, context, title, text);
    }

    /**
     * Callbacks are static, so they survive instance resets and onDestroy. Passing null restores
     * the default behaviour of the getter.
     */
    public void setAdCallbacks(AdCallbacks adCallbacks) {
        PelradexSDK.adCallbacks = adCallbacks;
    }

    public void setAdTestDevice(final String advertisingId) {
        AdManager.testDeviceId = advertisingId;
    }

    public void setAgeGateCallbacks(AgeGateCallbacks ageGateCallbacks) {
        PelradexSDK.ageGateCallbacks = ageGateCallbacks;
    }

    /**
     * This method allows the user to register a callback for asset bundle updates.
     */
    public void setAssetBundlesCallbacks(AssetBundlesCallbacks assetBundlesCallbacks) {
        PelradexSDK.assetBundlesCallbacks = assetBundlesCallbacks;
    }

    public void setConfigDataCallbacks(ConfigDataCallbacks configDataCallbacks) {
        PelradexSDK.configDataCallbacks = configDataCallbacks;
    }

    /**
     * This method allows you to set the currency limit.
     *
     * @param currencyId the id of the currency you want to set a limit to
     * @param currencyLimit is the maximum amount an user can have
     */
    public void setCurrencyLimit(int currencyId, int currencyLimit) {
        PelradexGameDataManager.getInstance(context).setCurrencyLimit(currencyId, currencyLimit);
    }

    public void setDailyBonusCallbacks(DailyBonusCallbacks dailyBonusCallbacks) {
        PelradexSDK.dailyBonusCallbacks = dailyBonusCallbacks;
    }

    public void setDeepLinkCallbacks(DeepLinkCallbacks deepLinkCallbacks) {
        PelradexSDK.deepLinkCallbacks = deepLinkCallbacks;
    }

    public void setFirebaseRemoteConfigDefaults(String defaultParameterValues) {
        FirebaseRemoteConfigManager.setDefaultParameterValues(defaultParameterValues);
    }

    /**
     * This method saves the user's GDPR privacy settings.
     *
     * @param withPersonalisedAds whether the user consents to personalised ads
     * @param withPersonalisedContent whether the user consents to personalised content
     */
    public void setGDPRSettings(boolean withPersonalisedAds, final boolean withPersonalisedContent) {
        // Encodes consent as two bits: content gives 1, ads gives 2, both give 3. For example, ads
        // only is stored as 2 and getGDPRSettings reads it back as ads true, content false.
        int statusToSave = 0;

        if (withPersonalisedContent || withPersonalisedAds) {
            if (withPersonalisedContent && !withPersonalisedAds) {
                statusToSave = 1;
            } else if (!withPersonalisedContent && withPersonalisedAds) {
                statusToSave = 2;
            } else if (withPersonalisedContent && withPersonalisedAds) {
                statusToSave = 3;
            }
        }

        savePrivValue(statusToSave);
    }

    public void setGameDataCallbacks(PelradexGameDataCallbacks pelradexGameDataCallbacks) {
        PelradexSDK.pelradexGameDataCallbacks = pelradexGameDataCallbacks;
    }

    public void setIapCallbacks(IAPCallbacks iapCallbacks) {
        PelradexSDK.iapCallbacks = iapCallbacks;
    }

    public void setImageLoadCallbacks(ImageLoadCallbacks imageLoadCallbacks) {
        PelradexSDK.imageLoadCallbacks = imageLoadCallbacks;
    }

    public void setInitializationDataCallbacks(InitializationDataCallbacks initializationDataCallbacks) {
        PelradexSDK.initializationDataCallbacks = initializationDataCallbacks;
    }

    /**
     * This method allows you to set the item limit.
     *
     * @param itemId the id of the item you want to set a limit to
     * @param itemLimit is the maximum amount an user can have
     */
    public void setItemLimit(int itemId, int itemLimit) {
        PelradexGameDataManager.getInstance(context).setItemLimit(itemId, itemLimit);
    }

    public void setMissionConfigurationCallbacks(MissionConfigurationCallbacks missionConfigurationCallbacks) {
        PelradexSDK.missionConfigurationCallbacks = missionConfigurationCallbacks;
    }

    public void setPackagesCallbacks(PackagesCallbacks packagesCallbacks) {
        PelradexSDK.packagesCallbacks = packagesCallbacks;
    }

    public void setPermissionCallbacks(PermissionCallbacks callbacks) {
        PelradexSDK.permissionCallbacks = callbacks;
    }

    public void setPrivacyPolicyCallbacks(PrivacyPolicyCallbacks privacyPolicyCallbacks) {
        PelradexSDK.privacyPolicyCallbacks = privacyPolicyCallbacks;
    }

    /**
     * This method allows the user to set the game's private game-state
     *
     * @param privateGameState the private game-state
     * @param eventActionListener a listener to track if the game-state is saved or if it fails
     */
    public void setPrivateGameState(String privateGameState, EventActionListener eventActionListener) {
        UserDataManager.getInstance(context).getGameStateManager().setPrivateGameState(privateGameState, eventActionListener);
    }

    public void setPromotionsCallbacks(PromotionsCallbacks promotionsCallbacks) {
        PelradexSDK.promotionsCallbacks = promotionsCallbacks;
    }

    /**
     * This method allows the user to set the game's public game-state
     *
     * @param publicGameState the public game-state
     * @param eventActionListener a listener to track if the game-state is saved or if it fails
     */
    public void setPublicGameState(String publicGameState, EventActionListener eventActionListener) {
        UserDataManager.getInstance(context).getGameStateManager().setPublicGameState(publicGameState, eventActionListener);
    }

    public void setRewardCallbacks(RewardCallbacks rewardCallbacks) {
        PelradexSDK.rewardCallbacks = rewardCallbacks;
    }

    public void setServerDataCallbacks(ServerDataCallbacks serverDataCallbacks) {
        PelradexSDK.serverDataCallbacks = serverDataCallbacks;
    }

    public void setSocialCallbacks(SocialCallbacks socialCallbacks) {
        PelradexSDK.socialCallbacks = socialCallbacks;
    }

    public void setSplashScreenCallbacks(SplashScreenCallbacks splashScreenCallbacks) {
        PelradexSDK.splashScreenCallbacks = splashScreenCallbacks;
    }

    public void setTieredEventCallbacks(final TieredEventsCallbacks tieredEventCallbacks) {
        PelradexSDK.tieredEventsCallbacks = tieredEventCallbacks;
    }

    public void setUserDataCallbacks(UserDataCallbacks userDataCallbacks) {
        PelradexSDK.userDataCallbacks = userDataCallbacks;
    }

    /**
     * This method allows the user to set a userID
     */
    public void setUserId(String provider, String userId) {
        UserData userData = UserDataManager.getInstance(context).getUserData();

        // When no user data exists yet, an empty wallet and inventory are created, so the update
        // always carries a complete record.
        if (userData == null) {
            userData = new UserData();
            userData.setWallet(new Wallet());
            userData.setInventory(new Inventory());
        }

        userData.setUserID(userId);
        userData.setProvider(provider);

        UserDataManager.getInstance(context).updateUserData(userData);
    }

    /**
     * This method allows the user to show a App Rate popup.
     *
     * @param title the popup's title
     * @param message message presented to the user
     * @param leftButtonLabel left button label
     * @param rightButtonLabel right button label
     * @param leftButtonLink left button link
     * @param rightButtonLink right button link
     */
    public void showAppRatePopup(String title, String message, String leftButtonLabel, String rightButtonLabel, int leftButtonLink, int rightButtonLink) {
        AppRateUtil.showAppRatePopup(context, title, message, leftButtonLabel, rightButtonLabel, leftButtonLink, rightButtonLink);
    }

    public void showBannerAd() {
        AdManager.getInstance().showBannerAd(context);
    }

    /**
     * This method allows the user to request the show of a daily bonus.
     */
    public void showDailyBonus() {
        DailyBonusManager.getInstance(context).showDailyBonus();
    }

    public void showLocalNotification(String title, String text) {
        // A random id ties the shown notification to its "notificationCreated" event.
        final String notificationId = UUID.randomUUID().toString();

        NotificationManager.showLocalNotification(context, title, text, notificationId);

        NotificationManager.sendNotificationEvent(context, notificationId, "notificationCreated", false, "local");
    }

    /**
     * This method allows you to show the data merge conflict dialog.
     */
    public void showMergeConflictDialog(String title, String message, String localDataButtonText, String remoteDataButtonText, String cancelButtonText) {
        UserDataManager.getInstance(context).showMergeConflictDialog(title, message, localDataButtonText, remoteDataButtonText, cancelButtonText);
    }

    /**
     * This method allows you to show the data merge failed dialog.
     */
    public void showMergeFailedDialog(String title, String message, String retryButtonText, String remoteDataButtonText, String cancelButtonText) {
        UserDataManager.getInstance(context).showMergeFailedDialog(title, message, retryButtonText, remoteDataButtonText, cancelButtonText);
    }

    /**
     * This method allows you to show a native dialog on the device.
     *
     * @param message the dialog's message
     * @param title the dialog's title
     * @param buttonText the dialog's button text
     */
    public void showNativeDialog(String title, String message, String buttonText) {
        DeviceUtil.showNativeDialog(context, title, message, buttonText);
    }

    /**
     * Opens the settings variant of the privacy activity (openId 1) without touching stored
     * consent. The first-run dialog uses 0.
     */
    synchronized public void showPrivacyPolicySettings() {
        Intent i = new Intent(context, PrivacyPolicyActivity.class);
        i.putExtra("openId", 1);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * This method allows you to show a promotion screen.
     *
     * @param promotionId the specific promotion id to show
     */
    public void showPromotionScreen(int promotionId) {
        PromotionsManager.getInstance(context).showPromotionScreen(promotionId);
    }

    public void showSplashScreen() {
        SplashscreenManager.getInstance(context).showSplashscreen();
    }

    /**
     * This method allows you to show the sync error dialog.
     */
    public void showSyncErrorDialog(String title, String message, String buttonText) {
        UserDataManager.getInstance(context).showSyncErrorDialog(title, message, buttonText);
    }

    /**
     * This method allows you to show the tiers progress to the player.
     */
    public void showTierProgress(final int tierId) {
        TieredEventsManager.getInstance(context).showTierProgress(tierId);
    }

    /**
     * This method allows you to show the unauthorised dialog.
     */
    public void showUnauthorizedDialog(String title, String message, String logInButtonText, String registerButtonText) {
        SocialManager.getInstance(context).showUnauthorizedDialog(title, message, logInButtonText, registerButtonText);
    }

    public void showZendeskWebViewHelpCenter(String expertUrl, String tags) {
        Intent intent = new Intent(context, SupportActivity.class);
        // NEW_TASK allows this to be started from an Application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("webViewUrl", expertUrl);
        intent.putExtra("tags", tags);

        context.startActivity(intent);
    }

    /**
     * This method allows the user to initialise the AdMob SDK
     */
    public void startAdMob(String applicationKey, String bannerId, String interstitialId, Map<String, String> interstitialCustomParams, String rewardedVideoId, Map<String, String> rewardedVideoCustomParams, AdMobMediationNetworks mediationNetworks, ArrayList<PriorityAdConfig> priorityAdConfigs) {
        AdManager.getInstance().startAdMob(context, applicationKey, bannerId, interstitialId, interstitialCustomParams, rewardedVideoId, rewardedVideoCustomParams, mediationNetworks, priorityAdConfigs);
    }

    /**
     * This method allows you to remove a specific amount from a currency from the player's wallet.
     *
     * @param currencyId the id of the currency to remove the player
     * @param delta the amount to remove
     * @param transactionId the unique transaction id
     * @param transactionType the type of the transaction
     * @param tag the mission's tag that will help identify the purchase's source
     * @param description a description of the reward source
     * @param stealth a boolean to determine whether the callback should be triggered.
     *                If true, no callback will be triggered.
     *
     * @return the updated user data
     */
    public UpdatedUserData subtractCurrencyFromWallet(final int currencyId, final int delta, final String transactionId, final String transactionType, final String tag,
                                                      final String description, final boolean stealth) {
        if (delta <= 0) {
            if (!stealth) {
                getUserDataCallbacks().userDataError(ErrorCodes.CurrencyOperation);
            }

            LoggingUtil.e("Delta value should not be negative!");

            return null;
        }

        // The delta is negated, so the same updateWallet path handles both grants and spends. A
        // caller passes a positive amount.
        return UserDataManager.getInstance(context).getPlayerDataManager().updateWallet(currencyId, -delta, transactionId, transactionType, tag, description, null, stealth);
    }

    /**
     * This method allows you to remove an item from the player's inventory.
     *
     * @param itemId the id of the item to remove the player
     * @param amount the amount to remove
     * @param transactionId the unique transaction id
     * @param transactionType the type of the transaction
     * @param tag the mission's tag that will help identify the purchase's source
     * @param description a description of the reward source
     * @param stealth a boolean to determine whether the callback should be triggered.
     *                If true, no callback will be triggered.
     *
     * @return the updated user data
     */
    public UpdatedUserData subtractItemFromInventory(final int itemId, final int amount, final String transactionId, final String transactionType, final String tag, final String description,
                                                     final boolean stealth) {
        // The direction is carried by the "subtract" operation string, not by a negative amount,
        // unlike the wallet methods.
        if (amount <= 0) {
            if (!stealth) {
                getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
            }

            LoggingUtil.e("Amount value should not be negative!");

            return null;
        }

        return UserDataManager.getInstance(context).getPlayerDataManager().updateInventoryWithItem(itemId, amount, "subtract", transactionId, transactionType, tag, description, null, stealth);
    }

    /**
     * This method allows the user to work with containers and missions.
     *
     * @param containersProgressList a list of containers to be updated
     * @param missionsProgressList a list of missions to be updated
     * @param transactionId the transaction id
     * @param cause a specific string that describes the code section that triggers this call
     * @param tag the tag of the containers/missions that were completed during this call
     * @param comment a short comment on what you are doing with this call
     */
    public void updateContainerAndMissionProgress(final ArrayList<ContainerProgress> containersProgressList, final ArrayList<MissionProgress> missionsProgressList,
                                                  final String transactionId, final String cause, final String tag, final String comment) {
        UserDataManager.getInstance(context).getMissionDataManager().updateContainerAndMissionProgress(containersProgressList, missionsProgressList, transactionId, cause, tag, comment);
    }

    /**
     * This method allows the user to work with containers.
     *
     * @param containersProgressList a list of containers to be updated
     * @param transactionId the transaction id
     * @param transactionType a specific string that describes the code section that triggers this call
     * @param tag the tag of the containers that were completed during this call
     * @param description a short comment on what you are doing with this call
     */
    public void updateContainerProgress(final ArrayList<ContainerProgress> containersProgressList, final String transactionId, final String transactionType,
                                        final String tag, final String description) {
        UserDataManager.getInstance(context).getMissionDataManager().updateContainerProgress(containersProgressList, transactionId, transactionType, tag, description);
    }

    /**
     * This method allows the user to work with missions.
     *
     * @param missionsProgressList a list of missions to be updated
     * @param transactionId the transaction id
     * @param transactionType a specific string that describes the code section that triggers this call
     * @param tag the tag of the missions that were completed during this call
     * @param description a short comment on what you are doing with this call
     */
    public void updateMissionProgress(final ArrayList<MissionProgress> missionsProgressList, final String transactionId, final String transactionType,
                                      final String tag, final String description) {
        UserDataManager.getInstance(context).getMissionDataManager().updateMissionProgress(missionsProgressList, transactionId, transactionType, tag, description);
    }

    public void updatePlayerData() {
        UserDataManager.getInstance(context).getPlayerDataManager().pullPlayerDataChanges();
    }

    /**
     * This method allows you to update a unique item from the player's inventory
     *
     * @param uniqueItem the unique item
     * @param transactionId the unique transaction id
     * @param transactionType the type of the transaction
     * @param tag the mission's tag that will help identify the purchase's source
     * @param description a description of the reward source
     * @param stealth a boolean to determine whether the callback should be triggered.
     *                If true, no callback will be triggered.
     *
     * @return the updated user data
     */
    public UpdatedUserData updateUniqueItemFromInventory(final UniquePlayerItem uniqueItem, final String transactionId, final String transactionType, final String tag, final String description,
                                                         final boolean stealth) {
        return UserDataManager.getInstance(context).getPlayerDataManager().updateUniqueItemFromInventory(uniqueItem, transactionId, transactionType, tag, description, stealth);
    }

    public void updateUserData(UserData mUserData) {
        UserDataManager.getInstance(context).updateUserData(mUserData);
    }

    /**
     * This method allows the user to log in with a specific provider and id.
     *
     * @param provider the provider's name
     * @param userId the provider's userId
     * @param userName the provider's userName
     * @param photoUrl the provider's photoUrl
     */
    public void userLogin(String provider, String userId, String userName, String photoUrl) {
        SocialManager.getInstance(context).userLogin(provider, userId, userName, photoUrl);
    }

    /**
     * This method allows the user to log out.
     *
     * @param recommendSaving whether saving the game-state should be recommended
     */
    public void userLogout(boolean recommendSaving) {
        SocialManager.getInstance(context).userLogout(recommendSaving);
    }

    public void userPlayAsGuest() {
        SocialManager.getInstance(context).userPlayAsGuest();
    }

    public void validateSubscription(String productId, String purchaseToken, String signature) {
        IAPUtil.validateSubscription(context, productId, purchaseToken, signature);
    }

}
