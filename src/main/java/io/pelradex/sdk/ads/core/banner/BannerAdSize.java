package io.pelradex.sdk.ads.core.banner;

import android.content.Context;

import io.pelradex.sdk.ads.utils.device.DensityUtil;
import io.pelradex.sdk.ads.utils.device.DeviceInfo;

/**
 * Banner ad size
 *
 * The following sizes are supported:
 * <ul>
 * <li>{@link BannerAdSize#SMART_BANNER}
 * <li>{@link BannerAdSize#LEADERBOARD}
 * <li>{@link BannerAdSize#MEDIUM_RECTANGLE}
 * <li>{@link BannerAdSize#BANNER}
 * <li>{@link BannerAdSize#LARGE_BANNER}
 * <li>{@link BannerAdSize#FULL_BANNER}
 * </ul>
 */
@SuppressWarnings("WeakerAccess")
public class BannerAdSize {

    /**
     * Mobile Marketing Association (MMA) banner ad size (320x50 density-independent pixels).
     */
    public final static BannerAdSize BANNER = new BannerAdSize(320, 50, "320x50_mb");
    /**
     * Interactive Advertising Bureau (IAB) full banner ad size (468x60 density-independent pixels).
     */
    public final static BannerAdSize FULL_BANNER = new BannerAdSize(468, 60, "468x60_as");
    /**
     * Interactive Advertising Bureau (IAB) large banner ad size (320x100 density-independent
     * pixels).
     */
    public final static BannerAdSize LARGE_BANNER = new BannerAdSize(320, 100, "320x100_as");
    /**
     * Interactive Advertising Bureau (IAB) leaderboard ad size (728x90 density-independent pixels).
     */
    public final static BannerAdSize LEADERBOARD = new BannerAdSize(728, 90, "728x90_as");
    /**
     * Interactive Advertising Bureau (IAB) medium rectangle ad size (300x250 density-independent
     * pixels).
     */
    public final static BannerAdSize MEDIUM_RECTANGLE = new BannerAdSize(300, 250, "300x250_as");

    /**
     * Represents a dynamically sized banner that is full-width (-1) and auto-height (-2).
     */
    public static final BannerAdSize SMART_BANNER = new BannerAdSize(-1, -2, "smart_banner");

    /**
     * Candidate widths for full-width banners; the first entry, 300, is the fallback when no
     * smaller width fits.
     */
    private static int[] bannerAcceptedWidthDps = {300, 320, 468, 728};

    /**
     * The ad size form
     */
    private String size;

    /**
     * The banner width, in dp
     */
    private int width;

    /**
     * The banner height, in dp
     */
    private int height;

    /**
     * Creates a new ad size with the given width and height in density-independent pixels.
     *
     * @param width  the ad width in density-independent pixels
     * @param height the ad height in density-independent pixels
     */
    public BannerAdSize(int width, int height) {
        // Sentinel sizes get readable names, so -1 by -2 becomes "FULLxAUTO_as" and 320 by 50
        // becomes "320x50_as".
        this(width, height, (width == -1 ? "FULL": String.valueOf(width)) + "x" + (height == -2 ? "AUTO": height) + "_as");
    }

    /**
     * Constructor for predefined {@code BannerAdSize} options.
     */
    BannerAdSize(int width, int height, String size) {
        // Negative widths allowed: -1 (full width) and -3; negative heights allowed: -2 (auto height) and -4
        if (width < 0 && width != -1 && width != -3) {
            throw new IllegalArgumentException("Invalid width for AdSize: " + width);
        }
        if (height < 0 && height != -2 && height != -4) {
            throw new IllegalArgumentException("Invalid height for AdSize: " + height);
        }
        this.width = width;
        this.height = height;
        this.size = size;
    }

    /**
     * Returns a valid dp value, based on a list of accepted values, that is closer to the input width
     * @param widthDp The width in DP that we want get the closest value to available ones
     * @return The widthDp value close to the widthDp entered
     */
    public int getClosestWidthDpToAccepted (int widthDp) {
        // Only widths strictly below the input can replace the start value, so the result never
        // exceeds the screen unless the screen is under 300 dp. For example, 400 dp gives 320, 728
        // dp gives 468 and 1000 dp gives 728.
        int closest = bannerAcceptedWidthDps[0];
        int difference = Math.abs(closest - widthDp);
        for (int validWidthDp : bannerAcceptedWidthDps) {
            final int currentDifference = Math.abs(validWidthDp - widthDp);
            if (currentDifference < difference && validWidthDp < widthDp) {
                difference = currentDifference;
                closest = validWidthDp;
            }
        }
        return closest;
    }

    /**
     * Gets the height in dips of this BannerAdSize
     */
    public int getHeight(Context context) {
        if (height == -2) { // auto height
            int deviceHeight = DensityUtil.pxToDp(context, DeviceInfo.getDeviceHeight());
            // Auto height picks a standard banner height from screen height: up to 400 dp gives
            // 32, up to 720 dp gives 50, anything taller gives 90.
            return deviceHeight <= 400 ? 32 : deviceHeight <= 720 ? 50 : 90;
        }
        return height;
    }

    /**
     * Gets the current height in pixels for the current screen resolution
     */
    public final int getHeightInPixels(Context context) {
        if (height == -2) { // auto height
            int deviceHeightDps = DensityUtil.pxToDp(context, DeviceInfo.getDeviceHeight());
            // This must use the same thresholds as getHeight so that the pixel and dp heights
            // agree.
            float adHeight = deviceHeightDps <= 400 ? 32 : deviceHeightDps <= 720 ? 50 : 90;
            return DensityUtil.dpToPx(context, adHeight);
        }
        return DensityUtil.dpToPx(context, height);
    }

    /**
     * Returns the size string for current ad
     */
    public String getSize() {
        return size;
    }

    /**
     * Gets the width in dips of this BannerAdSize
     */
    public int getWidth(Context context) {
        if (width == -1) { // full width
            // A full-width banner snaps to an accepted width rather than the exact device width.
            return getClosestWidthDpToAccepted(DensityUtil.pxToDp(context, DeviceInfo.getDeviceWidth()));
        }
        return width;
    }

    /**
     * Gets the current width in pixels for the current screen resolution
     */
    public final int getWidthInPixels(Context context) {
        int dpWidth = width == -1 ? getClosestWidthDpToAccepted(DensityUtil.pxToDp(context, DeviceInfo.getDeviceWidth())) : width;
        return DensityUtil.dpToPx(context, dpWidth);
    }

}
