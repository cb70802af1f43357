/*
 * Lists the failure reasons for the SDK's own ads, each with a fixed numeric id and a readable
 * message. getName returns the constant's name, for example NoFill, which the rewarded video puts
 * into its load-failure log line. getId returns the number, for example 11 for NoFill.
 */
package io.pelradex.sdk.ads.utils.error;

/**
 * Errors of the SDK's own ads, reported to the ad listeners.
 */
public enum ErrorCodes {
    NullContext(1, "The context is null"),
    ViewDestroyed(2, "The ad view was destroyed"),
    NotInitialized(3, "PelradexAds is not initialised"),
    NullPlacementId(4, "The placement id is null"),
    UnknownProvider(5, "The ad provider is unknown"),
    NotLoaded(6, "The ad is not loaded"),
    PlayerError(7, "The video player failed"),
    AssetDownload(8, "The ad's assets could not be downloaded"),
    ConnectionError(9, "The ad request could not reach the server"),
    InvalidResponse(10, "The ad response is invalid"),
    NoFill(11, "No ad is available"),
    EmptyAdData(12, "The ad holds no content");

    /**
     * Ids run from 1 to 12 in declaration order, and each is unique.
     */
    private final int id;
    private final String message;

    ErrorCodes(int id, String message) {
        this.id = id;
        this.message = message;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name();
    }

    public String getMessage() {
        return message;
    }
}
