package io.pelradex.sdk.models.ads.internal;

/**
 * An ad unit to try before the default one, for one ad type: which network serves it, its ids,
 * how many impressions it has left and whether it still has fill. A config without the hasFill
 * key has fill.
 */
public class PriorityAdConfig {
    private String provider;
    private String network;
    private String adType;
    private String adUnitId;
    private String videoPlacementId;
    private String staticPlacementId;
    /**
     * Impressions left for this unit, written back through setImpressions.
     */
    private int impressions;
    /**
     * Boxed so an absent key stays null, which hasFill reads as true.
     */
    private Boolean hasFill;

    public String getProvider() {
        return provider;
    }

    public String getNetwork() {
        return network;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getVideoPlacementId() {
        return videoPlacementId;
    }

    public String getStaticPlacementId() {
        return staticPlacementId;
    }

    public int getImpressions() {
        return impressions;
    }

    public void setImpressions(int impressions) {
        this.impressions = impressions;
    }

    public boolean hasFill() {
        return hasFill == null || hasFill;
    }

    /**
     * Once set, the value is no longer null, so false then reports no fill.
     */
    public void setHasFill(boolean hasFill) {
        this.hasFill = hasFill;
    }
}
