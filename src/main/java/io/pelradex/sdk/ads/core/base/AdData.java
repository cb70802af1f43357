package io.pelradex.sdk.ads.core.base;

import io.pelradex.sdk.ads.providers.improvedigital.ImproveDigitalResponse;

/**
 * Holds the data of an ad response, for all ad supported requests
 */
public class AdData {
    /**
     * All fields are copied from the provider response; nothing is validated or defaulted here.
     */
    private String type;
    private String clickUrl;
    private String cid;
    private String crid;
    private String currency;
    /**
     * Tracker URL supplied by the provider, kept for whoever fires it.
     */
    private String burl;
    private int width;
    private int height;
    /**
     * Image dimensions are kept apart from the ad slot width and height.
     */
    private int imageHeight;
    private int imageWidth;
    /**
     * Price is only meaningful together with currency.
     */
    private float price;
    /**
     * For "html" ads this is markup; for "image" ads the view treats it as the image URL.
     */
    private String adm;

    public AdData(){
    }

    /**
     * Overwrites every field with the response's values, including nulls and zeros, so earlier
     * data is not merged.
     */
    public void populateWithImproveDigitalResponse(ImproveDigitalResponse response) {
        setType(response.getType());
        setClickUrl(response.getClickUrl());
        setAdm(response.getAdm());
        setImageHeight(response.getImageHeight());
        setImageWidth(response.getImageWidth());
        setHeight(response.getHeight());
        setWidth(response.getWidth());
        setBurl(response.getBurl());
        setPrice(response.getPrice());
        setCurrency(response.getCurrency());
        setCid(response.getCid());
        setCrid(response.getCrid());
    }

    /**
     * Returns the ad markup entity
     */
    public String getAdm() {
        return adm;
    }

    /**
     * Return the ad burl tracker
     */
    public String getBurl() {
        return burl;
    }

    /**
     * Returns the ad cid impression meta data
     */
    public String getCid() {
        return cid;
    }

    /**
     * Returns the click url
     */
    public String getClickUrl() {
        return clickUrl;
    }

    /**
     * Returns the ad crid impression meta data
     */
    public String getCrid() {
        return crid;
    }

    /**
     * Returns the currency of the price
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * Returns the height of the ad
     */
    public int getHeight() {
        return height;
    }

    /**
     * Returns the height of an integrated image
     */
    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Returns the width of an integrated image
     */
    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * Returns the defined price of the ad
     */
    public float getPrice() {
        return price;
    }

    /**
     * Returns the type of the ad, (html, image)
     */
    public String getType() {
        return type;
    }

    /**
     * Returns the width of the ad
     */
    public int getWidth() {
        return width;
    }

    public void setAdm(String adm) {
        this.adm = adm;
    }

    public void setBurl(String burl) {
        this.burl = burl;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setCrid(String crid) {
        this.crid = crid;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }


}
