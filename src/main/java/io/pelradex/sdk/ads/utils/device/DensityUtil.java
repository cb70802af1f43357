/*
 * Converts between density-independent pixels and screen pixels using the display density,
 * rounding to the nearest whole pixel. For example, 9 dp at density 1.5 is 13.5, which rounds to
 * 14 px.
 */
package io.pelradex.sdk.ads.utils.device;

import android.content.Context;

public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
