/*
 * Shared base for ad types. It keeps the provider and placement ids given at construction, the ad
 * data read by the views, and loading and loaded flags, while subclasses implement load and show.
 */
package io.pelradex.sdk.ads.core.base;

import io.pelradex.sdk.ads.providers.AdProvider;

public abstract class BaseAd {

    protected AdProvider provider;
    public AdData adData;
    public String[] placementIds;
    /**
     * These flags are public and also have setters; BannerAdView's image path changes both from
     * its Picasso callback.
     */
    public boolean isLoaded;
    public boolean isLoading;

    abstract public void load();
    abstract public void show();

    public BaseAd(AdProvider provider, String[] placementIds){
        this.placementIds = placementIds;
        this.provider = provider;
    }

    public AdData getAdData() {
        return adData;
    }

    public String[] getPlacementIds() {
        return placementIds;
    }

    public AdProvider getProvider() {
        return provider;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setPlacementIds(String[] placementIds) {
        this.placementIds = placementIds;
    }
}
