/*
 * Lists the bridge's methods. Every parameter is a primitive or a String, and every return is void
 * or a String. Structured data such as event parameters therefore travels as JSON text, and
 * answers such as ad availability come back as text that the script must parse. Requests that
 * return void report their outcome separately; in the Unity example, the bridge's
 * requestServerTime call is followed by a ServerTimeRequestSuccess message under the Unity log
 * tag.
 */
package io.pelradex.sdk.activities.interfaces;

/**
 * The calls a Unity game's scripts make on the SDK's bridge activity.
 */
public interface PelradexActivityInterface {

    String getImagePath(String imageName);

    /**
     * Answers with a String rather than a boolean, as isLoggedIn does too, so the script converts
     * the text itself.
     */
    String isAdAvailable(String adType);

    void setPrivateGameState(String privateGameState);

    String getFirebaseInstanceId();

    void removeExternalId(String provider);

    void playVideo(final String adType, final String placement);

    void setApplicationPackageName(String name);

    void checkAgeGate(boolean enforceAdults, int extraAge);

    /**
     * Wallet changes take amount and currencyId first, then source, item, uniqueId and
     * transactionId; subtractCurrencyFromWallet keeps the same order.
     */
    void addCurrencyToWallet(int amount, int currencyId, String source, String item, String uniqueId, String transactionId);

    void requestAd(String adType, String placement, boolean allowLoading);

    void disableNotification();

    String getConfigAll(boolean sorted);

    /**
     * Each typed remote config getter (double, boolean, string and long) returns a String and
     * takes the key before the plugin namespace.
     */
    String getDoubleFirebaseRemoteConfig(final String key, final String pluginNamespace);

    String getBooleanFirebaseRemoteConfig(final String key, final String pluginNamespace);

    /**
     * Unique item calls put transactionId before uniqueId, the reverse of the wallet and quantity
     * inventory calls, and end with uniqueServerId; addUniqueItemToInventory and
     * removeUniqueItemFromInventory share this order.
     */
    void updateUniqueItemFromInventory(String item, String source, String transactionId, String uniqueId, String uniqueServerId);

    void openGacha(int gachaId, String extraId, String type, String source, String purchaseData);

    void resetInventory();

    void requestUserData();

    void subtractCurrencyFromWallet(int amount, int currencyId, String source, String item, String uniqueId, String transactionId);

    void getOtherUsersGameState(String userId, String callbackName);

    String getStringFirebaseRemoteConfig(String key, String pluginNamespace);

    void setFirebaseRemoteConfigDefaults(String defaults);

    void setPublicGameState(String publicGameState);

    void requestMoreApps();

    void showNativeDialog(String title, String message, String okText);

    void setAdTestDevice(String deviceId);

    String getAssetBundles();

    void clearDiskCache();

    void claimTierReward(int eventId, int tierLevel);

    void preloadItemAndBundleImages();

    String getTieredEventProgress(int id);

    void validateSubscription(String productId, String purchaseJson, String purchaseSignature);

    void requestGameConfig();

    void updateContainerAndMissionProgress(String containers, String missions, String action, String containerTitle, String entityId, String amount);

    void registerDevice(String deviceId);

    void requestBannerAd(String position, String size);

    void showMergeFailedDialog(String title, String message, String muiText, String leftMuiText, String rightMuiText);

    void showPromotionScreen(int promotionId);

    void startAdMob(String appId, String testAdDevice);

    /**
     * Overloaded by a three-argument init that also takes a dynamic link prefix.
     */
    void init(boolean autoUserLogin, boolean userIdRequired);

    void showTieredEventProgress(int id);

    void userLogout(boolean withReset);

    void resetWallet();

    String getWallet();

    String getMissionsConfiguration();

    void resetData();

    void requestServerTime();

    String getBundlePromotion(int bundleId);

    void showSyncErrorDialog(String title, String message, String text);

    void recordFPSValue(double fps);

    void setUserId(String userIdentifier, String userProvider);

    void requestSplashScreen(String type);

    String getLog();

    void requestTieredEvents();

    String getContainersConfiguration();

    void playMoreApps();

    void mergeUserData(String newEPId, String oldEPId);

    String getConfigValue(String key);

    void collectDailyBonus();

    void enableNotifications();

    void resetPlayerData();

    void requestAssetBundles();

    void setCurrencyLimit(int currencyId, int limit);

    void showZendeskWebViewHelpCenter(String articleId, String email);

    String isLoggedIn();

    void processUserDataTransactions(String jsonData, String userUID, String source, String uniqueId, String planId);

    void requestImage(final String assetName, final int cacheTime, final String imageName);

    void requestPromotions();

    String getDailyBonusConfig();

    void resetMissionData();

    void requestDailyBonus();

    void showDailyBonus();

    String getPelradexGameData();

    String getPackage(String packageId);

    void addExternalId(String provider, String externalId);

    void addUniqueItemToInventory(String item, String source, String transactionId, String uniqueId, String uniqueServerId);

    void removeUniqueItemFromInventory(String item, String source, String transactionId, String uniqueId, String uniqueServerId);

    void showAppRatePopup(String title, String message, String rateNowText, String remindMeLaterText, int maxLevelCount, int daysUntilPrompt);

    /**
     * eventData is JSON text, as the Unity example passes {"level":1}, rather than a parsed
     * object.
     */
    void trackEvent(String eventName, String eventData);

    /**
     * Mission progress takes the JSON data first, then the action, title, entity id and amount;
     * updateContainerProgress has the same shape, with an event name in place of the title.
     */
    void updateMissionProgress(String jsonData, String action, String missionTitle, String entityId, String amount);

    String getInventory();

    void buyBundle(int bundleId, String priceId, String currency, String description, String purchaseData, String items);

    String getPackagePromotion(String packageId);

    void setItemLimit(int itemId, int limit);

    String getPublicGameState();

    String getPrivateGameState();

    void updatePlayerData();

    void requestDangerousPermission(String permission, String title, String message);

    String getDeviceId_2();

    String getUserAllMissionProgress();

    void init(boolean autoUserLogin, boolean userIdRequired, final String dynamicLinkPrefix);

    void confirmUserIdChange();

    String getUserAllContainerProgress();

    void userPlayAsGuest();

    /**
     * Quantity-based inventory calls mirror the wallet calls, with quantity and itemId in place of
     * amount and currencyId; subtractItemFromInventory follows the same order.
     */
    void addItemToInventory(int quantity, int itemId, String source, String item, String uniqueId, String transactionId);

    String getUserProvider();

    void showUnauthorizedDialog(String title, String message, String secondaryButtonText, String buttonText);

    String getAllTieredEvents();

    /**
     * Takes the engine name where PelradexSDKBase.setPluginInformation takes a plugin name,
     * alongside the version.
     */
    void setPluginInformation(String engine, String pluginVersion);

    void requestRewardVideo(String location, String reward);

    void claimContainersReward(String containers, String currencyItemKeys, String action, String containerTitle, String entityId);

    /**
     * Matches claimContainersReward, with missions and a mission title in place of containers and
     * a container title.
     */
    void claimMissionsReward(String missions, String currencyItemKeys, String action, String missionTitle, String entityId);

    void showSplashScreen();

    void subtractItemFromInventory(int quantity, int itemId, String source, String item, String uniqueId, String transactionId);

    void savePrivValue(int value);

    /**
     * Has the same parameter list as showMergeFailedDialog.
     */
    void showMergeConflictDialog(String title, String message, String muiText, String leftMuiText, String rightMuiText);

    void requestInterstitial();

    void requestFirebaseRemoteConfig(long cacheExpiration);

    String getLongFirebaseRemoteConfig(final String key, final String pluginNamespace);

    /**
     * Returns a String, while PelradexSDKBase.getFeatureVersionId returns a long for the same
     * feature name.
     */
    String getFeatureVersionId(String featureName);

    String getAllPackages();

    void updateContainerProgress(String jsonData, String action, String event, String entityId, String amount);

    void userLogin(String userId, String password, String userIdentifier, String userProvider);

    void showInterstitial(String zone);

    String getAllPromotions();

    String getPrivValue();

    String createUniqueItem(int itemId, String infoUrl);

    void hideBannerAd();

    void clearLog();

    void claimToken(String tokenId, String tokenType);

    void showBannerAd();

    void recordCustomException(String type, String message, String lineNumber);

    void showPrivacyPolicySettings();

    void checkPrivacyPolicy();

    String getUserId_2();

    String getPelradexUserId();
}
