package com.admob.mobileads.utils;

/**
 * Callback with the purpose of being triggered when Ads containers get attached to their windows.
 */
public interface ViewAttachedCustomCallback {

    /**
     * Called from onAttachedToWindow, after the view's own attach handling.
     */
    public void onViewAttached();
}
