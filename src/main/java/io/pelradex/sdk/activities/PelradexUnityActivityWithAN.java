/*
 * Connects Unity's native bridge calls to the shared PelradexSDK singleton. Each bridge method
 * looks the instance up again through getInstance(this) instead of keeping it in a field. Every
 * lifecycle callback runs the superclass handler first and then the SDK hook of the same name, so
 * the bridge base class is always ahead of the SDK. onCreate resets the SDK context and reapplies
 * the environment that setProductionEnvironment or setStagingEnvironment stored under
 * "unitySdkEnvironment", and only then starts the SDK. Results go back as text: booleans and
 * numbers through String.valueOf, and SDK objects as Gson JSON. processUserDataTransactions
 * collects a JSON list of operations into one sequence and submits it once.
 */
package io.pelradex.sdk.activities;

import android.content.Intent;
import android.os.Bundle;

import com.androidnative.AndroidNativeBridge;

import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.activities.interfaces.PelradexActivityInterface;
import io.pelradex.sdk.google.dynamiclinks.DeepLinkManager;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.userdata.UserDataTransaction;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity-facing activity that forwards each bridge call to the shared PelradexSDK instance. Calls
 * that carry JSON strings are parsed with the SDK's Gson before forwarding; the others pass values
 * through, sometimes reordered or with fixed extra arguments.
 */
public class PelradexUnityActivityWithAN extends AndroidNativeBridge implements PelradexActivityInterface
{
    /************
     * Lifecycle
     ***********/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // This must come first, because Android throws SuperNotCalledException if an Activity's
        // onCreate skips the super call.
        super.onCreate(savedInstanceState);

        // This runs before the first getInstance(this) in this method, so the context is reset
        // before the environment is chosen and before the SDK's own onCreate uses it.
        PelradexSDK.resetContext(this);

        // With nothing stored, the default is production's name and the test picks PRODUCTION. Any
        // stored value other than production's name selects STAGING, including a value that
        // matches neither environment. For example, after setStagingEnvironment the stored staging
        // name fails the equals test and the else branch runs.
        if (PelradexSDK.getInstance(this).getStorageUtil().getString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName()).equals(PelradexEnvironment.PRODUCTION.getName()))
        {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
        }
        else
        {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
        }

        // This runs after setEnvironment, so the SDK starts against the environment chosen above.
        PelradexSDK.getInstance(this).onCreate();

        // This asks again on every creation, including when the Activity is recreated. The user's
        // answers come back through onRequestPermissionsResult further down.
        PelradexSDK.getInstance(this).requestAllDangerousPermissions();

        // Loads the AsyncTask class early; failures are ignored
        try
        {
            // Catching Throwable instead of Exception also swallows linkage errors such as
            // ExceptionInInitializerError, so loading this class can never abort onCreate.
            Class.forName("android.os.AsyncTask");
        }
        catch (Throwable ignore)
        {
            // ignored
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        PelradexSDK.getInstance(this).onStart();
    }

    @Override
    public void onResume()
    {
        try
        {
            // A missing or broken native library inside the superclass's resume is caught, so the
            // SDK hook below still runs.
            super.onResume();
        }
        catch (UnsatisfiedLinkError e)
        {
            // Only the stack trace is printed. Resume goes on without rethrowing.
            e.printStackTrace();
        }

        // This is reached whether or not the superclass resume threw UnsatisfiedLinkError.
        PelradexSDK.getInstance(this).onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        PelradexSDK.getInstance(this).onStop();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        PelradexSDK.getInstance(this).onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        PelradexSDK.getInstance(this).onDestroy();
    }

    @Override
    public void onNewIntent(final Intent newIntent)
    {
        super.onNewIntent(newIntent);

        // Only the data URI of the new intent goes on, and it can be null for an intent without
        // one. setIntent is not called, so getIntent() still returns the intent that launched the
        // Activity.
        DeepLinkManager.requestAdjustDynamicLink(this, newIntent.getData());
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The SDK is told only after the superclass has already handled the press.
        PelradexSDK.getInstance(this).onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to requests from requestAllDangerousPermissions in onCreate and from
        // requestDangerousPermission arrive here, and are forwarded unchanged after the superclass
        // sees them.
        PelradexSDK.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String getImagePath(String imageName)
    {
        return PelradexSDK.getInstance(this).getImagePath(imageName);
    }

    @Override
    public String isAdAvailable(String adType)
    {
        // The bridge returns strings, so String.valueOf turns a boolean result into "true" or
        // "false".
        return String.valueOf(PelradexSDK.getInstance(this).isAdAvailable(adType));
    }

    @Override
    public void setPrivateGameState(String privateGameState)
    {
        // null is passed as the SDK's second argument. setPublicGameState uses the same form.
        PelradexSDK.getInstance(this).setPrivateGameState(privateGameState, null);
    }

    @Override
    public String getFirebaseInstanceId()
    {
        return PelradexSDK.getInstance(this).getFirebaseInstanceId();
    }

    @Override
    public void removeExternalId(String provider)
    {
        PelradexSDK.getInstance(this).removeExternalId(provider);
    }

    @Override
    public void playVideo(final String adType, final String placement)
    {
        PelradexSDK.getInstance(this).playVideo(adType, placement);
    }

    @Override
    public void setApplicationPackageName(String name)
    {
        PelradexSDK.getInstance(this).setApplicationPackageName(name);
    }

    @Override
    public void checkAgeGate(boolean enforceAdults, int extraAge)
    {
        // The SDK call gets a fixed third argument of true that the bridge caller cannot change.
        PelradexSDK.getInstance(this).checkAgeGate(enforceAdults, extraAge, true);
    }

    @Override
    public void addCurrencyToWallet(int amount, int currencyId, String source, String item, String uniqueId, String transactionId)
    {
        // The SDK takes uniqueId before item, the reverse of this method's parameters, so the two
        // are swapped here. The final argument is fixed at false.
        PelradexSDK.getInstance(this).addCurrencyToWallet(amount, currencyId, source, uniqueId, item, transactionId, false);
    }

    @Override
    public void requestAd(String adType, String placement, boolean allowLoading)
    {
        // The SDK's third argument is fixed at 0.
        PelradexSDK.getInstance(this).requestAd(adType, placement, 0);
    }

    @Override
    public void disableNotification()
    {
        PelradexSDK.getInstance(this).disableNotifications();
    }

    @Override
    public String getConfigAll(boolean sorted)
    {
        return PelradexSDK.getInstance(this).getConfigAll(sorted);
    }

    @Override
    public String getDoubleFirebaseRemoteConfig(final String key, final String pluginNamespace)
    {
        // A double result is passed back as its decimal text, e.g. 1.5 becomes "1.5".
        return String.valueOf(PelradexSDK.getInstance(this).getDoubleFirebaseRemoteConfig(key, pluginNamespace));
    }

    @Override
    public String getBooleanFirebaseRemoteConfig(final String key, final String pluginNamespace)
    {
        // A boolean result is passed back as "true" or "false".
        return String.valueOf(PelradexSDK.getInstance(this).getBooleanFirebaseRemoteConfig(key, pluginNamespace));
    }

    @Override
    public void updateUniqueItemFromInventory(String item, String source, String transactionId, String uniqueId, String uniqueServerId)
    {
        // Gson builds a UniquePlayerItem from the JSON text and returns null for a null string.
        // Malformed JSON throws JsonSyntaxException to the bridge caller before the SDK is called.
        UniquePlayerItem uniquePlayerItem = PelradexSDK.getInstance(this).getGson().fromJson(item, UniquePlayerItem.class);
        // The SDK takes uniqueId before transactionId, the reverse of this method's order, and
        // gets a fixed false last.
        PelradexSDK.getInstance(this).updateUniqueItemFromInventory(uniquePlayerItem, source, uniqueId, transactionId, uniqueServerId, false);
    }

    @Override
    public void openGacha(int gachaId, String extraId, String type, String source, String purchaseData)
    {
        // The anonymous TypeToken subclass keeps the generic element type that erasure would lose.
        // Without it, Gson would fill the list with generic map objects instead of PerkItem
        // instances.
        java.lang.reflect.Type perkItemListType = new com.google.gson.reflect.TypeToken<ArrayList<PerkItem>>()
        {
        }.getType();

        ArrayList<PerkItem> extraItems = null;
        // A null purchaseData leaves extraItems null, and null is forwarded. Otherwise the string
        // must be a JSON array of PerkItem objects.
        if (purchaseData != null)
        {
            extraItems = PelradexSDK.getInstance(this).getGson().fromJson(purchaseData, perkItemListType);
        }

        // The SDK takes source before type, the reverse of this method's parameters. The final
        // argument is fixed at false.
        PelradexSDK.getInstance(this).openGacha(gachaId, extraId, source, type, extraItems, false);
    }

    @Override
    public void resetInventory()
    {
        PelradexSDK.getInstance(this).resetInventory();
    }

    @Override
    public void requestUserData()
    {
        PelradexSDK.getInstance(this).requestUserData();
    }

    @Override
    public void subtractCurrencyFromWallet(int amount, int currencyId, String source, String item, String uniqueId, String transactionId)
    {
        // As in addCurrencyToWallet, uniqueId and item change places and false is added.
        PelradexSDK.getInstance(this).subtractCurrencyFromWallet(amount, currencyId, source, uniqueId, item, transactionId, false);
    }

    @Override
    public void getOtherUsersGameState(String userId, String callbackName)
    {
        // callbackName goes to the SDK along with the user id, unchanged. The bridge method
        // getOtherUsersGameState maps to the SDK's requestOtherUsersGameState.
        PelradexSDK.getInstance(this).requestOtherUsersGameState(userId, callbackName);
    }

    @Override
    public String getStringFirebaseRemoteConfig(String key, String pluginNamespace)
    {
        return PelradexSDK.getInstance(this).getStringFirebaseRemoteConfig(key, pluginNamespace);
    }

    @Override
    public void setFirebaseRemoteConfigDefaults(String defaults)
    {
        PelradexSDK.getInstance(this).setFirebaseRemoteConfigDefaults(defaults);
    }

    @Override
    public void setPublicGameState(String publicGameState)
    {
        PelradexSDK.getInstance(this).setPublicGameState(publicGameState, null);
    }

    @Override
    public void requestMoreApps()
    {
        PelradexSDK.getInstance(this).requestMoreApps();
    }

    @Override
    public void showNativeDialog(String title, String message, String okText)
    {
        PelradexSDK.getInstance(this).showNativeDialog(title, message, okText);
    }

    @Override
    public void setAdTestDevice(String deviceId)
    {
        PelradexSDK.getInstance(this).setAdTestDevice(deviceId);
    }

    @Override
    public String getAssetBundles()
    {
        return PelradexSDK.getInstance(this).getAssetBundles();
    }

    @Override
    public void clearDiskCache()
    {
        PelradexSDK.getInstance(this).clearDiskCache();
    }

    @Override
    public void claimTierReward(int eventId, int tierLevel)
    {
        PelradexSDK.getInstance(this).claimTierReward(eventId, tierLevel);
    }

    @Override
    public void preloadItemAndBundleImages()
    {
        PelradexSDK.getInstance(this).preloadItemAndBundleImages();
    }

    @Override
    public String getTieredEventProgress(int id)
    {
        return PelradexSDK.getInstance(this).getTieredEventProgress(id);
    }

    @Override
    public void validateSubscription(String productId, String purchaseJson, String purchaseSignature)
    {
        PelradexSDK.getInstance(this).validateSubscription(productId, purchaseJson, purchaseSignature);
    }

    @Override
    public void requestGameConfig()
    {
        // The bridge name requestGameConfig maps to the SDK's requestConfig.
        PelradexSDK.getInstance(this).requestConfig();
    }

    @Override
    public void updateContainerAndMissionProgress(String containers, String missions, String action, String containerTitle, String entityId, String amount)
    {
        java.lang.reflect.Type containerProgressType = new com.google.gson.reflect.TypeToken<ArrayList<ContainerProgress>>()
        {
        }.getType();
        java.lang.reflect.Type missionProgressType = new com.google.gson.reflect.TypeToken<ArrayList<MissionProgress>>()
        {
        }.getType();
        // Both lists are parsed before the SDK is called. Malformed JSON in either one throws
        // before any progress is updated.
        ArrayList<ContainerProgress> containerProgressList = PelradexSDK.getInstance(this).getGson().fromJson(containers, containerProgressType);
        ArrayList<MissionProgress> missionProgressList = PelradexSDK.getInstance(this).getGson().fromJson(missions, missionProgressType);
        PelradexSDK.getInstance(this).updateContainerAndMissionProgress(containerProgressList, missionProgressList, action, containerTitle, entityId, amount);
    }

    @Override
    public void registerDevice(String deviceId)
    {
        PelradexSDK.getInstance(this).registerDevice(deviceId);
    }

    @Override
    public void requestBannerAd(String position, String size)
    {
        PelradexSDK.getInstance(this).requestBannerAd(position, size);
    }

    @Override
    public void showMergeFailedDialog(String title, String message, String muiText, String leftMuiText, String rightMuiText)
    {
        PelradexSDK.getInstance(this).showMergeFailedDialog(title, message, muiText, leftMuiText, rightMuiText);
    }

    /**
     * This method is not part of the interface. It switches the live SDK at once and stores the
     * name, so the check in onCreate picks production again on the next launch.
     */
    public void setProductionEnvironment()
    {
        PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
        // This stores the same name that onCreate compares against, so the two must keep using the
        // same key and getName().
        PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName());
    }

    @Override
    public void showPromotionScreen(int promotionId)
    {
        PelradexSDK.getInstance(this).showPromotionScreen(promotionId);
    }

    @Override
    public void startAdMob(String appId, String testAdDevice)
    {
        LoggingUtil.d("Manually starting DFP should only be done in DEBUG Mode!!!");
    }

    @Override
    public void init(boolean autoUserLogin, boolean userIdRequired)
    {
        PelradexSDK.getInstance(this).init(autoUserLogin, userIdRequired);
    }

    @Override
    public void showTieredEventProgress(int id)
    {
        // The bridge name showTieredEventProgress maps to the SDK's showTierProgress.
        PelradexSDK.getInstance(this).showTierProgress(id);
    }

    @Override
    public void userLogout(boolean withReset)
    {
        PelradexSDK.getInstance(this).userLogout(withReset);
    }

    @Override
    public void resetWallet()
    {
        PelradexSDK.getInstance(this).resetWallet();
    }

    @Override
    public String getWallet()
    {
        return PelradexSDK.getInstance(this).getWallet();
    }

    @Override
    public String getMissionsConfiguration()
    {
        // The configuration is fetched with a null argument and turned into JSON by Gson. A null
        // result comes back as the text "null".
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getMissionsConfiguration(null));
    }

    @Override
    public void resetData()
    {
        PelradexSDK.getInstance(this).resetData();
    }

    @Override
    public void requestServerTime()
    {
        PelradexSDK.getInstance(this).requestServerTime();
    }

    @Override
    public String getBundlePromotion(int bundleId)
    {
        return PelradexSDK.getInstance(this).getBundlePromotion(bundleId);
    }

    @Override
    public void showSyncErrorDialog(String title, String message, String text)
    {
        PelradexSDK.getInstance(this).showSyncErrorDialog(title, message, text);
    }

    @Override
    public void recordFPSValue(double fps)
    {
        PelradexSDK.getInstance(this).recordFPSValue(fps);
    }

    @Override
    public void setUserId(String userIdentifier, String userProvider)
    {
        PelradexSDK.getInstance(this).setUserId(userIdentifier, userProvider);
    }

    @Override
    public void requestSplashScreen(String type)
    {
        PelradexSDK.getInstance(this).requestSplashScreen(type);
    }

    @Override
    public String getLog()
    {
        return PelradexSDK.getInstance(this).getLog();
    }

    @Override
    public void requestTieredEvents()
    {
        PelradexSDK.getInstance(this).requestTieredEvents();
    }

    @Override
    public String getContainersConfiguration()
    {
        // The SDK returns an object, and Gson turns it into JSON for Unity. A null result becomes
        // "null".
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getContainersConfiguration());
    }

    @Override
    public void playMoreApps()
    {
        PelradexSDK.getInstance(this).playMoreApps();
    }

    @Override
    public void mergeUserData(String newEPId, String oldEPId)
    {
        PelradexSDK.getInstance(this).mergeUserData(newEPId, oldEPId);
    }

    @Override
    public String getConfigValue(String key)
    {
        return PelradexSDK.getInstance(this).getConfigValue(key);
    }

    @Override
    public void collectDailyBonus()
    {
        PelradexSDK.getInstance(this).collectDailyBonus();
    }

    @Override
    public void enableNotifications()
    {
        PelradexSDK.getInstance(this).enableNotifications();
    }

    @Override
    public void resetPlayerData()
    {
        PelradexSDK.getInstance(this).resetPlayerData();
    }

    @Override
    public void requestAssetBundles()
    {
        PelradexSDK.getInstance(this).requestAssetBundles();
    }

    @Override
    public void setCurrencyLimit(int currencyId, int limit)
    {
        PelradexSDK.getInstance(this).setCurrencyLimit(currencyId, limit);
    }

    @Override
    public void showZendeskWebViewHelpCenter(String articleId, String email)
    {
        PelradexSDK.getInstance(this).showZendeskWebViewHelpCenter(articleId, email);
    }

    @Override
    public String isLoggedIn()
    {
        // A boolean login state reaches Unity as "true" or "false".
        return String.valueOf(PelradexSDK.getInstance(this).isLoggedIn());
    }

    @Override
    public void processUserDataTransactions(String jsonData, String userUID, String source, String uniqueId, String planId)
    {
        // This is the same TypeToken approach as above, so each element becomes a
        // UserDataTransaction.Transaction.
        java.lang.reflect.Type transactionSequenceType = new com.google.gson.reflect.TypeToken<ArrayList<UserDataTransaction.Transaction>>()
        {
        }.getType();
        // jsonData must be a JSON array. Parsing happens before the sequence is begun, so
        // malformed JSON throws before any transaction starts.
        ArrayList<UserDataTransaction.Transaction> transactions = PelradexSDK.getInstance(this).getGson().fromJson(jsonData, transactionSequenceType);

        // Each matched entry adds one step to this sequence. Nothing is sent until submit at the
        // end of the method.
        UserDataTransaction.TransactionSequence transactionSequence = PelradexSDK.getInstance(this).beginUserDataTransaction();
        for (UserDataTransaction.Transaction transaction : transactions)
        {
            // source, operation and type must not be null, because a switch on a null String
            // throws NullPointerException. Values that match no case add nothing; for example,
            // source "Shop" is skipped.
            switch (transaction.source)
            {
                // For a Wallet entry, entityId is passed as the currency and amount as the
                // quantity. Only "Add" and "Subtract" operations are handled.
                case "Wallet":
                    switch (transaction.operation)
                    {
                        case "Add":
                            transactionSequence.addCurrency(transaction.entityId, transaction.amount);
                            break;
                        case "Subtract":
                            transactionSequence.subtractCurrency(transaction.entityId, transaction.amount);
                            break;
                    }
                    break;
                // An Inventory entry is dispatched first on type and then, for Item and
                // UniqueItem, on operation.
                case "Inventory":
                    switch (transaction.type)
                    {
                        case "Item":
                            switch (transaction.operation)
                            {
                                case "Add":
                                    transactionSequence.addItem(transaction.entityId, transaction.amount);
                                    break;
                                case "Subtract":
                                    transactionSequence.subtractItem(transaction.entityId, transaction.amount);
                                    break;
                            }
                            break;
                        // A UniqueItem entry uses its embedded uniquePlayerItem instead of
                        // entityId and amount. "Subtract" maps to removeUniqueItem.
                        case "UniqueItem":
                            switch (transaction.operation)
                            {
                                case "Add":
                                    transactionSequence.addUniqueItem(transaction.uniquePlayerItem);
                                    break;
                                case "Subtract":
                                    transactionSequence.removeUniqueItem(transaction.uniquePlayerItem);
                                    break;
                                case "Update":
                                    transactionSequence.updateUniqueItem(transaction.uniquePlayerItem);
                                    break;
                            }
                            break;
                        // A Gacha entry uses only entityId, whatever its operation and amount.
                        case "Gacha":
                            transactionSequence.openGacha(transaction.entityId);
                            break;
                    }
                    break;
            }
        }
        // Every collected step goes in one submit. For example, an array with a Wallet Add and an
        // Item Subtract becomes two steps in a single call. The SDK takes uniqueId before source,
        // the reverse of this method's parameters.
        transactionSequence.submit(this, userUID, uniqueId, source, planId);
    }

    @Override
    public void requestImage(final String assetName, final int cacheTime, final String imageName)
    {
        // The SDK's fourth argument is fixed at null.
        PelradexSDK.getInstance(this).requestImage(assetName, cacheTime, imageName, null);
    }

    @Override
    public void requestPromotions()
    {
        PelradexSDK.getInstance(this).requestPromotions();
    }

    @Override
    public String getDailyBonusConfig()
    {
        return PelradexSDK.getInstance(this).getDailyBonusConfig();
    }

    @Override
    public void resetMissionData()
    {
        PelradexSDK.getInstance(this).resetMissionData();
    }

    @Override
    public void requestDailyBonus()
    {
        PelradexSDK.getInstance(this).requestDailyBonus();
    }

    @Override
    public void showDailyBonus()
    {
        PelradexSDK.getInstance(this).showDailyBonus();
    }

    @Override
    public String getPelradexGameData()
    {
        return PelradexSDK.getInstance(this).getPelradexGameData();
    }

    @Override
    public String getPackage(String packageId)
    {
        return PelradexSDK.getInstance(this).getPackage(packageId);
    }

    @Override
    public void addExternalId(String provider, String externalId)
    {
        PelradexSDK.getInstance(this).addExternalId(provider, externalId);
    }

    @Override
    public void addUniqueItemToInventory(String item, String source, String transactionId, String uniqueId, String uniqueServerId)
    {
        // This is the same parse as updateUniqueItemFromInventory. A null item string becomes a
        // null UniquePlayerItem, and malformed JSON throws first.
        UniquePlayerItem uniquePlayerItem = PelradexSDK.getInstance(this).getGson().fromJson(item, UniquePlayerItem.class);
        // uniqueId and transactionId are swapped into the SDK's order, and false is added.
        PelradexSDK.getInstance(this).addUniqueItemToInventory(uniquePlayerItem, source, uniqueId, transactionId, uniqueServerId, false);
    }

    @Override
    public void removeUniqueItemFromInventory(String item, String source, String transactionId, String uniqueId, String uniqueServerId)
    {
        UniquePlayerItem uniquePlayerItem = PelradexSDK.getInstance(this).getGson().fromJson(item, UniquePlayerItem.class);
        // The argument order and the fixed false match the add and update variants.
        PelradexSDK.getInstance(this).removeUniqueItemFromInventory(uniquePlayerItem, source, uniqueId, transactionId, uniqueServerId, false);
    }

    @Override
    public void showAppRatePopup(String title, String message, String rateNowText, String remindMeLaterText, int maxLevelCount, int daysUntilPrompt)
    {
        PelradexSDK.getInstance(this).showAppRatePopup(title, message, rateNowText, remindMeLaterText, maxLevelCount, daysUntilPrompt);
    }

    @Override
    public void trackEvent(String eventName, String eventData)
    {
        try
        {
            // A null eventData and the literal text "null" are treated the same way and send an
            // empty JSONObject. For example, "null" sends {}, while "{\"lvl\":3}" sends an object
            // with one key.
            if (eventData != null && !eventData.equals("null"))
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, new JSONObject(eventData), null);
            else
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, new JSONObject(), null);
        }
        catch (JSONException e)
        {
            // Malformed eventData makes the JSONObject constructor throw. The trace is printed and
            // the event is not tracked.
            e.printStackTrace();
        }
    }

    @Override
    public void updateMissionProgress(String jsonData, String action, String missionTitle, String entityId, String amount)
    {
        java.lang.reflect.Type missionProgressType = new com.google.gson.reflect.TypeToken<ArrayList<MissionProgress>>()
        {
        }.getType();
        // Gson parses the text as a JSON array of MissionProgress. A null string gives a null
        // list, which is forwarded as is.
        ArrayList<MissionProgress> missionProgressList = PelradexSDK.getInstance(this).getGson().fromJson(jsonData, missionProgressType);
        PelradexSDK.getInstance(this).updateMissionProgress(missionProgressList, action, missionTitle, entityId, amount);
    }

    @Override
    public String getInventory()
    {
        return PelradexSDK.getInstance(this).getInventory();
    }

    @Override
    public void buyBundle(int bundleId, String priceId, String currency, String description, String purchaseData, String items)
    {
        java.lang.reflect.Type perkItemListType = new com.google.gson.reflect.TypeToken<ArrayList<PerkItem>>()
        {
        }.getType();

        ArrayList<PerkItem> extraItems = null;
        // A null items string forwards a null list. Otherwise it must be a JSON array of PerkItem.
        if (items != null)
        {
            extraItems = PelradexSDK.getInstance(this).getGson().fromJson(items, perkItemListType);
        }

        // description and currency trade places in the SDK call. purchaseData is passed as raw
        // text without parsing.
        PelradexSDK.getInstance(this).buyBundle(bundleId, priceId, description, currency, purchaseData, extraItems);
    }

    @Override
    public String getPackagePromotion(String packageId)
    {
        return PelradexSDK.getInstance(this).getPackagePromotion(packageId);
    }

    @Override
    public void setItemLimit(int itemId, int limit)
    {
        PelradexSDK.getInstance(this).setItemLimit(itemId, limit);
    }

    @Override
    public String getPublicGameState()
    {
        return PelradexSDK.getInstance(this).getPublicGameState();
    }

    @Override
    public String getPrivateGameState()
    {
        return PelradexSDK.getInstance(this).getPrivateGameState();
    }

    @Override
    public void updatePlayerData()
    {
        PelradexSDK.getInstance(this).updatePlayerData();
    }

    @Override
    public void requestDangerousPermission(String permission, String title, String message)
    {
        // The bridge name requestDangerousPermission maps to the SDK's requestPermission. The
        // answer returns through onRequestPermissionsResult.
        PelradexSDK.getInstance(this).requestPermission(permission, title, message);
    }

    @Override
    public String getDeviceId_2()
    {
        return PelradexSDK.getInstance(this).getDeviceId();
    }

    @Override
    public String getUserAllMissionProgress()
    {
        // The SDK's mission progress is turned into JSON by Gson. A null result becomes "null".
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllMissionProgress());
    }

    /**
     * This method is not part of the interface. It mirrors setProductionEnvironment, and any
     * stored value other than production's name makes onCreate choose STAGING.
     */
    public void setStagingEnvironment()
    {
        PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
        PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", PelradexEnvironment.STAGING.getName());
    }

    @Override
    public void init(boolean autoUserLogin, boolean userIdRequired, final String dynamicLinkPrefix)
    {
        java.lang.reflect.Type stringMapType = new com.google.gson.reflect.TypeToken<HashMap<String, String>>()
        {
        }.getType();
        // A null prefix argument leaves this map empty instead of null. Otherwise the argument
        // must be a JSON object with string values, e.g. {"a":"b"} gives one entry.
        HashMap<String, String> dynamicLinkMap = new HashMap<>();
        if (dynamicLinkPrefix != null)
            dynamicLinkMap = PelradexSDK.getInstance(this).getGson().fromJson(dynamicLinkPrefix, stringMapType);
        // This overload differs from the two-argument init only in passing the parsed map on.
        PelradexSDK.getInstance(this).init(autoUserLogin, userIdRequired, dynamicLinkMap);
    }

    @Override
    public void confirmUserIdChange()
    {
        PelradexSDK.getInstance(this).confirmUserIdChange();
    }

    @Override
    public String getUserAllContainerProgress()
    {
        // The SDK's container progress is turned into JSON by Gson. A null result becomes "null".
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllContainerProgress());
    }

    @Override
    public void userPlayAsGuest()
    {
        PelradexSDK.getInstance(this).userPlayAsGuest();
    }

    @Override
    public void addItemToInventory(int quantity, int itemId, String source, String item, String uniqueId, String transactionId)
    {
        // uniqueId and item are swapped into the SDK's order, and the fixed false is added, as for
        // the wallet methods.
        PelradexSDK.getInstance(this).addItemToInventory(quantity, itemId, source, uniqueId, item, transactionId, false);
    }

    @Override
    public String getUserProvider()
    {
        return PelradexSDK.getInstance(this).getUserProvider();
    }

    @Override
    public void showUnauthorizedDialog(String title, String message, String secondaryButtonText, String buttonText)
    {
        PelradexSDK.getInstance(this).showUnauthorizedDialog(title, message, secondaryButtonText, buttonText);
    }

    @Override
    public String getAllTieredEvents()
    {
        return PelradexSDK.getInstance(this).getAllTieredEvents();
    }

    @Override
    public void setPluginInformation(String engine, String pluginVersion)
    {
        PelradexSDK.getInstance(this).setPluginInformation(engine, pluginVersion);
    }

    @Override
    public void requestRewardVideo(String location, String reward)
    {
        PelradexSDK.getInstance(this).requestRewardVideo(location, reward);
    }

    @Override
    public void claimContainersReward(String containers, String currencyItemKeys, String action, String containerTitle, String entityId)
    {
        java.lang.reflect.Type containerProgressType = new com.google.gson.reflect.TypeToken<ArrayList<ContainerProgress>>()
        {
        }.getType();
        ArrayList<ContainerProgress> containerProgressList = PelradexSDK.getInstance(this).getGson().fromJson(containers, containerProgressType);
        // The containers are parsed as a ContainerProgress array. currencyItemKeys goes on as raw
        // text without parsing.
        PelradexSDK.getInstance(this).claimContainersReward(containerProgressList, currencyItemKeys, action, containerTitle, entityId);
    }

    @Override
    public void claimMissionsReward(String missions, String currencyItemKeys, String action, String missionTitle, String entityId)
    {
        java.lang.reflect.Type missionProgressType = new com.google.gson.reflect.TypeToken<ArrayList<MissionProgress>>()
        {
        }.getType();
        ArrayList<MissionProgress> missionProgressList = PelradexSDK.getInstance(this).getGson().fromJson(missions, missionProgressType);
        // This is the mission counterpart of claimContainersReward, and currencyItemKeys again
        // stays unparsed.
        PelradexSDK.getInstance(this).claimMissionsReward(missionProgressList, currencyItemKeys, action, missionTitle, entityId);
    }

    @Override
    public void showSplashScreen()
    {
        PelradexSDK.getInstance(this).showSplashScreen();
    }

    @Override
    public void subtractItemFromInventory(int quantity, int itemId, String source, String item, String uniqueId, String transactionId)
    {
        // uniqueId and item are swapped into the SDK's order, and false is added, as in
        // addItemToInventory.
        PelradexSDK.getInstance(this).subtractItemFromInventory(quantity, itemId, source, uniqueId, item, transactionId, false);
    }

    @Override
    public void savePrivValue(int value)
    {
        PelradexSDK.getInstance(this).savePrivValue(value);
    }

    @Override
    public void showMergeConflictDialog(String title, String message, String muiText, String leftMuiText, String rightMuiText)
    {
        PelradexSDK.getInstance(this).showMergeConflictDialog(title, message, muiText, leftMuiText, rightMuiText);
    }

    @Override
    public void requestInterstitial()
    {
        PelradexSDK.getInstance(this).requestInterstitial();
    }

    @Override
    public void requestFirebaseRemoteConfig(long cacheExpiration)
    {
        PelradexSDK.getInstance(this).requestFirebaseRemoteConfig(cacheExpiration);
    }

    @Override
    public String getLongFirebaseRemoteConfig(final String key, final String pluginNamespace)
    {
        // A long result is passed back as decimal text, e.g. 42 becomes "42".
        return String.valueOf(PelradexSDK.getInstance(this).getLongFirebaseRemoteConfig(key, pluginNamespace));
    }

    @Override
    public String getFeatureVersionId(String featureName)
    {
        // The feature version is turned into text with String.valueOf before it crosses the
        // bridge.
        return String.valueOf(PelradexSDK.getInstance(this).getFeatureVersionId(featureName));
    }

    @Override
    public String getAllPackages()
    {
        return PelradexSDK.getInstance(this).getAllPackages();
    }

    @Override
    public void updateContainerProgress(String jsonData, String action, String event, String entityId, String amount)
    {
        java.lang.reflect.Type containerProgressType = new com.google.gson.reflect.TypeToken<ArrayList<ContainerProgress>>()
        {
        }.getType();
        ArrayList<ContainerProgress> containerProgressList = PelradexSDK.getInstance(this).getGson().fromJson(jsonData, containerProgressType);
        // event goes to the SDK in the same position that the mission and container variants use
        // for their title argument.
        PelradexSDK.getInstance(this).updateContainerProgress(containerProgressList, action, event, entityId, amount);
    }

    @Override
    public void userLogin(String userId, String password, String userIdentifier, String userProvider)
    {
        PelradexSDK.getInstance(this).userLogin(userId, password, userIdentifier, userProvider);
    }

    @Override
    public void showInterstitial(String zone)
    {
        // This calls the SDK's playInterstitial, which takes no arguments.
        PelradexSDK.getInstance(this).playInterstitial();
    }

    @Override
    public String getAllPromotions()
    {
        return PelradexSDK.getInstance(this).getAllPromotions();
    }

    @Override
    public String getPrivValue()
    {
        // The stored value is turned into text, e.g. 5 becomes "5".
        return String.valueOf(PelradexSDK.getInstance(this).getPrivValue());
    }

    @Override
    public String createUniqueItem(int itemId, String infoUrl)
    {
        // The created item is turned into a JSON string by Gson before it is returned to Unity.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).createUniqueItem(itemId, infoUrl));
    }

    @Override
    public void hideBannerAd()
    {
        PelradexSDK.getInstance(this).hideBannerAd();
    }

    @Override
    public void clearLog()
    {
        PelradexSDK.getInstance(this).clearLog();
    }

    @Override
    public void claimToken(String tokenId, String tokenType)
    {
        PelradexSDK.getInstance(this).claimToken(tokenId, tokenType);
    }

    @Override
    public void showBannerAd()
    {
        PelradexSDK.getInstance(this).showBannerAd();
    }

    @Override
    public void recordCustomException(String type, String message, String lineNumber)
    {
        PelradexSDK.getInstance(this).recordCustomException(type, message, lineNumber);
    }

    @Override
    public void showPrivacyPolicySettings()
    {
        PelradexSDK.getInstance(this).showPrivacyPolicySettings();
    }

    @Override
    public void checkPrivacyPolicy()
    {
        // The SDK call gets a fixed argument of true.
        PelradexSDK.getInstance(this).checkPrivacyPolicy(true);
    }

    @Override
    public String getUserId_2()
    {
        // The bridge name getUserId_2 maps to the SDK's getUserId.
        return PelradexSDK.getInstance(this).getUserId();
    }

    @Override
    public String getPelradexUserId()
    {
        // The bridge name getPelradexUserId maps to the SDK's getPelradexUID.
        return PelradexSDK.getInstance(this).getPelradexUID();
    }
}
