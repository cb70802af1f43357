/*
 * Plain holder for the AdMob part of an advertisement reply, filled through its constructor; every
 * field stays public and mutable afterwards.
 */
package io.pelradex.sdk.models.ads.admob;

import io.pelradex.sdk.models.ads.internal.PriorityAdConfig;

import java.util.ArrayList;
import java.util.Map;

/**
 * What an advertisement reply says about AdMob: its units and targeting ("init"), or the ad to
 * show ("show").
 */
public class AdMobObject {
    public String appId;
    public String bannerAdUnitId;
    public String interstitialAdUnitId;
    public String rewardVideoAdUnitId;
    /**
     * adType and conditionId are stored as given; nothing here limits them to known values.
     */
    public String adType;
    public int conditionId;
    /**
     * The targeting maps and priority configs are kept by reference, not copied, so changes made
     * through the caller's objects show here too; any of them may be null.
     */
    public Map<String, String> interstitialCustomTargeting;
    public Map<String, String> rewardVideoCustomTargeting;
    public AdMobMediationNetworks adMobMediationNetworks;
    /**
     * Per-ad-type units to try before the default ones; a config without a hasFill value counts as
     * having fill.
     */
    public ArrayList<PriorityAdConfig> priorityAdConfigs;

    public AdMobObject(String appId, String bannerAdUnitId, String interstitialAdUnitId, String rewardVideoAdUnitId, String adType, int conditionId,
                       Map<String, String> interstitialCustomTargeting, Map<String, String> rewardVideoCustomTargeting,
                       AdMobMediationNetworks adMobMediationNetworks, ArrayList<PriorityAdConfig> priorityAdConfigs) {
        this.appId = appId;
        this.bannerAdUnitId = bannerAdUnitId;
        this.interstitialAdUnitId = interstitialAdUnitId;
        this.rewardVideoAdUnitId = rewardVideoAdUnitId;
        this.adType = adType;
        this.conditionId = conditionId;
        this.interstitialCustomTargeting = interstitialCustomTargeting;
        this.rewardVideoCustomTargeting = rewardVideoCustomTargeting;
        this.adMobMediationNetworks = adMobMediationNetworks;
        this.priorityAdConfigs = priorityAdConfigs;
    }
}
