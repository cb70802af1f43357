/*
 * Maps the ad network's integer error codes onto AdMob's AdRequest error codes, and treats
 * anything unrecognised as an internal error.
 */
package com.admob.mobileads;

import com.google.android.gms.ads.AdRequest;

/**
 * Translates Ogury error codes to AdMob error codes.
 */
public class ErrorHandler {

    private static final int OGURY_LOAD_FAILED = 0;
    private static final int OGURY_NO_INTERNET_CONNECTION = 1;
    private static final int OGURY_AD_DISABLED = 2;
    private static final int OGURY_PROFIG_NOT_SYNCED = 3;
    private static final int OGURY_AD_EXPIRED = 4;
    private static final int OGURY_SDK_INIT_NOT_CALLED = 5;

    /**
     * For example, 1 becomes a network error, 2 and 4 both become no fill, and 5 becomes an
     * invalid request; 0, 3 or any other value such as -1 becomes an internal error.
     */
    public static int toAdMobErrorCode(int oguryErrorCode) {
        switch (oguryErrorCode) {
            case OGURY_NO_INTERNET_CONNECTION:
                return AdRequest.ERROR_CODE_NETWORK_ERROR;
            case OGURY_AD_DISABLED:
            case OGURY_AD_EXPIRED:
                return AdRequest.ERROR_CODE_NO_FILL;
            case OGURY_SDK_INIT_NOT_CALLED:
                return AdRequest.ERROR_CODE_INVALID_REQUEST;
            case OGURY_LOAD_FAILED:
            case OGURY_PROFIG_NOT_SYNCED:
            default:
                return AdRequest.ERROR_CODE_INTERNAL_ERROR;
        }
    }
}
