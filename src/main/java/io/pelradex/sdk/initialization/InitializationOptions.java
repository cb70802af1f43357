/*
 * Holds everything a game chooses before init: the callback object for each SDK feature, the age
 * gate and privacy policy screens and whether each is processed automatically, the COPPA switch,
 * the server environment, partner ids, the store and plugin details. Instances come only from
 * Builder, whose setters write straight into one options object and return the builder for
 * chaining. Any option never set keeps its default: null callbacks, false flags, PRODUCTION, an
 * empty id map and GooglePlay.
 */
package io.pelradex.sdk.initialization;

import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.ads.AdCallbacks;
import io.pelradex.sdk.assetbundles.AssetBundlesCallbacks;
import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.dailybonus.DailyBonusCallbacks;
import io.pelradex.sdk.gamedata.PelradexGameDataCallbacks;
import io.pelradex.sdk.gamedata.packages.PackagesCallbacks;
import io.pelradex.sdk.gamedata.promotions.PromotionsCallbacks;
import io.pelradex.sdk.google.dynamiclinks.DeepLinkCallbacks;
import io.pelradex.sdk.mission.MissionConfigurationCallbacks;
import io.pelradex.sdk.reward.RewardCallbacks;
import io.pelradex.sdk.social.SocialCallbacks;
import io.pelradex.sdk.splashscreen.SplashScreenCallbacks;
import io.pelradex.sdk.tier.TieredEventsCallbacks;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.utils.IAP.IAPCallbacks;
import io.pelradex.sdk.utils.agegate.AgeGateCallbacks;
import io.pelradex.sdk.utils.images.ImageLoadCallbacks;
import io.pelradex.sdk.utils.permissions.PermissionCallbacks;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyCallbacks;
import io.pelradex.sdk.utils.server.ServerDataCallbacks;
import java.util.HashMap;
import java.util.Map;

/**
 * What a game asks of init: the consent screens, the environment, partner ids and the callbacks
 * it listens to. Built with {@link Builder}.
 */
public class InitializationOptions {

    /**
     * Each callback field stays null unless its Builder setter is called; nothing here supplies a
     * default callback object.
     */
    private InitializationDataCallbacks initializationDataCallbacks;
    private AdCallbacks adCallbacks;
    private PelradexGameDataCallbacks pelradexGameDataCallbacks;
    private UserDataCallbacks userDataCallbacks;
    private MissionConfigurationCallbacks missionConfigurationCallbacks;
    private RewardCallbacks rewardCallbacks;
    private ConfigDataCallbacks configDataCallbacks;
    private SplashScreenCallbacks splashScreenCallbacks;
    private DailyBonusCallbacks dailyBonusCallbacks;
    private ImageLoadCallbacks imageLoadCallbacks;
    private IAPCallbacks iapCallbacks;
    private ServerDataCallbacks serverDataCallbacks;
    private PermissionCallbacks permissionCallbacks;
    private SocialCallbacks socialCallbacks;
    private AgeGateCallbacks ageGateCallbacks;
    private PrivacyPolicyCallbacks privacyPolicyCallbacks;
    private PackagesCallbacks packagesCallbacks;
    private PromotionsCallbacks promotionsCallbacks;
    private TieredEventsCallbacks tieredEventsCallbacks;
    private AssetBundlesCallbacks assetBundlesCallbacks;
    private DeepLinkCallbacks deepLinkCallbacks;
    /**
     * Stored apart from ageGateOptions, so the age gate can be on with null options or off with
     * options set; nothing here checks that the two agree.
     */
    private boolean withAgeGate;
    private AgeGateOptions ageGateOptions;
    /**
     * False by default and set only by setAutoProcessAgeGate.
     */
    private boolean withAutoProcessAgeGate;
    private boolean withPrivacyPolicy;
    /**
     * Like the age gate pair, the privacy policy switch and its auto-process flag are set by
     * separate setters and both default to false.
     */
    private boolean withAutoProcessPrivacyPolicy;
    /**
     * False unless setCoppaEnabled(true) is called.
     */
    private boolean coppaEnabled;
    /**
     * PRODUCTION unless setEnvironment overrides it; setEnvironment(null) leaves this null.
     */
    private PelradexEnvironment environment = PelradexEnvironment.PRODUCTION;
    /**
     * Starts empty and setExternalIds never stores null, so getExternalIds never returns null.
     */
    private HashMap<String, String> externalIds = new HashMap<>();
    /**
     * Default store name, replaced as given by setStore, null included.
     */
    private String store = "GooglePlay";
    /**
     * Both plugin fields stay null until setPluginInformation sets them together.
     */
    private String pluginName;
    private String pluginVersion;

    /**
     * Private so that Builder is the only way to get an instance.
     */
    private InitializationOptions() {
    }

    /**
     * The age gate's settings: whether a player under the required age is kept out of the game.
     */
    public static class AgeGateOptions {
        /**
         * Both values are public and mutable and stored as given, with no check on the range of
         * requiredAge.
         */
        public boolean shouldBlock;
        public int requiredAge;

        public AgeGateOptions(boolean shouldBlock, int requiredAge) {
            this.shouldBlock = shouldBlock;
            this.requiredAge = requiredAge;
        }
    }

    /**
     * Each getter returns the stored value as it is, including null for a callback that was never
     * set.
     */
    public InitializationDataCallbacks getInitializationDataCallbacks() {
        return initializationDataCallbacks;
    }

    public AdCallbacks getAdCallbacks() {
        return adCallbacks;
    }

    public PelradexGameDataCallbacks getPelradexGameDataCallbacks() {
        return pelradexGameDataCallbacks;
    }

    public UserDataCallbacks getUserDataCallbacks() {
        return userDataCallbacks;
    }

    public MissionConfigurationCallbacks getMissionConfigurationCallbacks() {
        return missionConfigurationCallbacks;
    }

    public RewardCallbacks getRewardCallbacks() {
        return rewardCallbacks;
    }

    public ConfigDataCallbacks getConfigDataCallbacks() {
        return configDataCallbacks;
    }

    public SplashScreenCallbacks getSplashScreenCallbacks() {
        return splashScreenCallbacks;
    }

    public DailyBonusCallbacks getDailyBonusCallbacks() {
        return dailyBonusCallbacks;
    }

    public ImageLoadCallbacks getImageLoadCallbacks() {
        return imageLoadCallbacks;
    }

    public IAPCallbacks getIapCallbacks() {
        return iapCallbacks;
    }

    public ServerDataCallbacks getServerDataCallbacks() {
        return serverDataCallbacks;
    }

    public PermissionCallbacks getPermissionCallbacks() {
        return permissionCallbacks;
    }

    public SocialCallbacks getSocialCallbacks() {
        return socialCallbacks;
    }

    public AgeGateCallbacks getAgeGateCallbacks() {
        return ageGateCallbacks;
    }

    public PrivacyPolicyCallbacks getPrivacyPolicyCallbacks() {
        return privacyPolicyCallbacks;
    }

    public PackagesCallbacks getPackagesCallbacks() {
        return packagesCallbacks;
    }

    public PromotionsCallbacks getPromotionsCallbacks() {
        return promotionsCallbacks;
    }

    public TieredEventsCallbacks getTieredEventsCallbacks() {
        return tieredEventsCallbacks;
    }

    public AssetBundlesCallbacks getAssetBundlesCallbacks() {
        return assetBundlesCallbacks;
    }

    public DeepLinkCallbacks getDeepLinkCallbacks() {
        return deepLinkCallbacks;
    }

    /**
     * True only after setWithAgeGate(true, ...); read it together with getAgeGateOptions, which
     * may be null either way.
     */
    public boolean isWithAgeGate() {
        return withAgeGate;
    }

    public AgeGateOptions getAgeGateOptions() {
        return ageGateOptions;
    }

    public boolean isWithAutoProcessAgeGate() {
        return withAutoProcessAgeGate;
    }

    public boolean isWithPrivacyPolicy() {
        return withPrivacyPolicy;
    }

    public boolean isWithAutoProcessPrivacyPolicy() {
        return withAutoProcessPrivacyPolicy;
    }

    public boolean isCoppaEnabled() {
        return coppaEnabled;
    }

    public PelradexEnvironment getEnvironment() {
        return environment;
    }

    /**
     * Returns the stored map itself, typed as Map, so changes made through it change these
     * options.
     */
    public Map<String, String> getExternalIds() {
        return externalIds;
    }

    public String getStore() {
        return store;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    /**
     * All setters write into one options instance created with the builder and return this, so
     * calls chain; a later call to the same setter overwrites the earlier value.
     */
    public static class Builder {
        private final InitializationOptions options = new InitializationOptions();

        public Builder setInitializationCallbacks(InitializationDataCallbacks initializationDataCallbacks) {
            options.initializationDataCallbacks = initializationDataCallbacks;

            return this;
        }

        public Builder setAdCallbacks(AdCallbacks adCallbacks) {
            options.adCallbacks = adCallbacks;

            return this;
        }

        public Builder setPelradexGameDataCallbacks(PelradexGameDataCallbacks pelradexGameDataCallbacks) {
            options.pelradexGameDataCallbacks = pelradexGameDataCallbacks;

            return this;
        }

        public Builder setUserDataCallbacks(UserDataCallbacks userDataCallbacks) {
            options.userDataCallbacks = userDataCallbacks;

            return this;
        }

        public Builder setMissionConfigurationCallbacks(MissionConfigurationCallbacks missionConfigurationCallbacks) {
            options.missionConfigurationCallbacks = missionConfigurationCallbacks;

            return this;
        }

        public Builder setRewardCallbacks(RewardCallbacks rewardCallbacks) {
            options.rewardCallbacks = rewardCallbacks;

            return this;
        }

        public Builder setConfigDataCallbacks(ConfigDataCallbacks configDataCallbacks) {
            options.configDataCallbacks = configDataCallbacks;

            return this;
        }

        public Builder setSplashScreenCallbacks(SplashScreenCallbacks splashScreenCallbacks) {
            options.splashScreenCallbacks = splashScreenCallbacks;

            return this;
        }

        public Builder setDailyBonusCallbacks(DailyBonusCallbacks dailyBonusCallbacks) {
            options.dailyBonusCallbacks = dailyBonusCallbacks;

            return this;
        }

        public Builder setImageLoadCallbacks(ImageLoadCallbacks imageLoadCallbacks) {
            options.imageLoadCallbacks = imageLoadCallbacks;

            return this;
        }

        public Builder setIapCallbacks(IAPCallbacks iapCallbacks) {
            options.iapCallbacks = iapCallbacks;

            return this;
        }

        public Builder setServerDataCallbacks(ServerDataCallbacks serverDataCallbacks) {
            options.serverDataCallbacks = serverDataCallbacks;

            return this;
        }

        public Builder setPermissionCallbacks(PermissionCallbacks permissionCallbacks) {
            options.permissionCallbacks = permissionCallbacks;

            return this;
        }

        public Builder setSocialCallbacks(SocialCallbacks socialCallbacks) {
            options.socialCallbacks = socialCallbacks;

            return this;
        }

        public Builder setAgeGateCallbacks(AgeGateCallbacks ageGateCallbacks) {
            options.ageGateCallbacks = ageGateCallbacks;

            return this;
        }

        public Builder setPrivacyPolicyCallbacks(PrivacyPolicyCallbacks privacyPolicyCallbacks) {
            options.privacyPolicyCallbacks = privacyPolicyCallbacks;

            return this;
        }

        public Builder setPackagesCallbacks(PackagesCallbacks packagesCallbacks) {
            options.packagesCallbacks = packagesCallbacks;

            return this;
        }

        public Builder setPromotionsCallbacks(PromotionsCallbacks promotionsCallbacks) {
            options.promotionsCallbacks = promotionsCallbacks;

            return this;
        }

        public Builder setTieredEventsCallbacks(TieredEventsCallbacks tieredEventsCallbacks) {
            options.tieredEventsCallbacks = tieredEventsCallbacks;

            return this;
        }

        public Builder setAssetBundlesCallbacks(AssetBundlesCallbacks assetBundlesCallbacks) {
            options.assetBundlesCallbacks = assetBundlesCallbacks;

            return this;
        }

        public Builder setDeepLinkCallbacks(DeepLinkCallbacks deepLinkCallbacks) {
            options.deepLinkCallbacks = deepLinkCallbacks;

            return this;
        }

        /**
         * Sets both age gate values in one call; true with null options is accepted.
         */
        public Builder setWithAgeGate(boolean withAgeGate, AgeGateOptions ageGateOptions) {
            options.withAgeGate = withAgeGate;
            options.ageGateOptions = ageGateOptions;

            return this;
        }

        /**
         * The two auto-process setters only store their flag and do not turn on the matching
         * screen.
         */
        public Builder setAutoProcessAgeGate(boolean autoProcessAgeGate) {
            options.withAutoProcessAgeGate = autoProcessAgeGate;

            return this;
        }

        public Builder setWithPrivacyPolicy(boolean withPrivacyPolicy) {
            options.withPrivacyPolicy = withPrivacyPolicy;

            return this;
        }

        public Builder setAutoProcessPrivacyPolicy(boolean autoProcessPrivacyPolicy) {
            options.withAutoProcessPrivacyPolicy = autoProcessPrivacyPolicy;

            return this;
        }

        public Builder setCoppaEnabled(boolean coppaEnabled) {
            options.coppaEnabled = coppaEnabled;

            return this;
        }

        /**
         * Accepts null, which replaces the PRODUCTION default.
         */
        public Builder setEnvironment(PelradexEnvironment environment) {
            options.environment = environment;

            return this;
        }

        public Builder setExternalIds(HashMap<String, String> externalIds) {
            // A null map becomes a new empty one, keeping getExternalIds non-null; a given map is
            // kept by reference and replaces the old one rather than being merged into it.
            options.externalIds = externalIds != null ? externalIds : new HashMap<String, String>();

            return this;
        }

        public Builder setStore(String store) {
            options.store = store;

            return this;
        }

        /**
         * Name and version are always set together, so passing null for one clears it.
         */
        public Builder setPluginInformation(String pluginName, String pluginVersion) {
            options.pluginName = pluginName;
            options.pluginVersion = pluginVersion;

            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so a second build gives the same object
         * and setter calls after build still change it.
         */
        public InitializationOptions build() {
            return options;
        }
    }
}
