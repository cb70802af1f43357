/* Stand-in for the Ogury (Presage) ads SDK: loads nothing from anywhere. */
package com.ogury.ed;

import android.content.Context;
import android.widget.FrameLayout;

public class OguryBannerAdView extends FrameLayout {
    public OguryBannerAdView(Context context) {
        super(context);
    }
}
