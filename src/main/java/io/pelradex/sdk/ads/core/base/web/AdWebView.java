package io.pelradex.sdk.ads.core.base.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Custom WebView that takes ad banner html code and loads it into the activity view
 *
 */
public class AdWebView extends WebView {

    /**
     * Only set by the constructor that takes a parent view group; the other constructors leave it
     * null, and no code here reads it.
     */
    private ViewGroup viewGroup;

    public AdWebView(Context context) {
        super(context);
    }

    public AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Custom WebView that keeps a reference to its parent view group
     * @param context Activity context
     */
    public AdWebView(Context context, ViewGroup viewGroup) {
        super(context);
        this.viewGroup = viewGroup;
    }

    /**
     * Ignore any scroll events
     */
    @Override
    public void computeScroll() {
    }

    /**
     * Ignore any over scroll events
     */
    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Returning false reports that no over-scroll happened, so the banner never shows an edge
        // glow or moves past its content.
        return false;
    }

    /**
     * Ignore any scroll events
     */
    @Override
    public void scrollTo(int x, int y) {
    }
}
