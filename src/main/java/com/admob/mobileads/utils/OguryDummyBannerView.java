/*
 * Empty view that runs a registered callback whenever it is attached to a window.
 */
package com.admob.mobileads.utils;

import android.content.Context;
import android.view.View;

/**
 * Placeholder view that notifies a callback when it gets attached to its window.
 */
public class OguryDummyBannerView extends View {

    private ViewAttachedCustomCallback attachedCallback;

    public OguryDummyBannerView(Context context) {
        super(context);
    }


    @Override
    protected void onAttachedToWindow() {
        // The super call runs first; a callback set after the view is already attached fires only
        // on a later attach.
        super.onAttachedToWindow();
        if (attachedCallback != null) {
            attachedCallback.onViewAttached();
        }
    }

    public void setViewAttachedCustomCallback(ViewAttachedCustomCallback attachedCallback) {
        this.attachedCallback = attachedCallback;
    }

}
