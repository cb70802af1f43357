/*
 * Shows one banner ad inside a custom view group. loadAd sizes and places the view from the ad
 * size and position, then creates or empties a single RelativeLayout container. It fills that
 * container with either a Picasso-loaded image or a web view holding the ad markup, then overlays
 * a small privacy badge in the bottom-left corner. The container is the only direct child, so
 * onMeasure and onLayout look only at child 0. The image click handler uses the listener that
 * loadAd stores, so loadAd must run first.
 */
package io.pelradex.sdk.ads.core.banner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.pelradex.sdk.ads.PelradexAds;
import io.pelradex.sdk.ads.R;
import io.pelradex.sdk.ads.core.base.web.AdWebChromeClient;
import io.pelradex.sdk.ads.core.base.web.AdWebView;
import io.pelradex.sdk.ads.core.base.web.AdWebViewClient;
import io.pelradex.sdk.ads.core.base.web.AdWebViewPreparer;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.utils.device.DensityUtil;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.config.internal.PelradexConfigManager;

public class BannerAdView extends ViewGroup {

    private Context context;
    protected BannerAdListener adListener;
    protected AdWebView adWebView;

    /**
     * Created on the first loadAd and reused afterwards; later loads empty it instead of adding
     * another child, which keeps getChildAt(0) pointing at it.
     */
    private RelativeLayout viewLayout;

    private RelativeLayout privacyPolicy;
    private ImageView privacyPolicyImage;
    private TextView privacyPolicyText;

    /**
     * Set by setAdSize or loadAd; onMeasure reads it only while there is no visible child.
     */
    protected BannerAdSize adSize;
    protected BannerAdPosition adPosition;

    protected ImageView staticImageView;

    public BannerAdView(Context context) {
        super(context);
        // Every constructor stores the context; loading and measuring by size depend on it.
        this.context = context;
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Builds the privacy badge: a 16dp icon with a text view to its end, 5dp from the container's
     * bottom-left corner. The provider picks both the icon and the page opened on click, and every
     * provider other than the listed one takes the default branch.
     */
    private void configurePrivacyPolicy(final AdProvider adProvider, RelativeLayout viewLayout){
        String url;
        Drawable privacyIcon;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = DensityUtil.dpToPx(context, 5);
        layoutParams.bottomMargin = DensityUtil.dpToPx(context, 5);

        privacyPolicy = new RelativeLayout(context);
        privacyPolicy.setLayoutParams(layoutParams);

        // The generated id gives the text's END_OF rule an anchor; without it the text could not
        // be placed after the icon.
        int id = View.generateViewId();
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 16) , DensityUtil.dpToPx(context, 16) );
        privacyPolicyImage = new ImageView(context);
        privacyPolicyImage.setId(id);
        privacyPolicyImage.setLayoutParams(imageParams);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.END_OF, id);
        textParams.leftMargin = DensityUtil.dpToPx(context, 5);
        privacyPolicyText = new TextView(context);
        privacyPolicyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
        privacyPolicyText.setTextColor(Color.WHITE);
        privacyPolicyText.setShadowLayer(2f, 1.5f, 1.3f, Color.BLACK);
        privacyPolicyText.setGravity(Gravity.CENTER_VERTICAL);
        privacyPolicyText.setLayoutParams(textParams);

        // Drawables are loaded through the SDK-wide context cast to Activity, so that context must
        // be an Activity here.
        Activity activity = (Activity)PelradexAds.getInstance().getContext();

        switch (adProvider) {
            case IMPROVE_DIGITAL:
                {
                    privacyIcon = activity.getResources().getDrawable(R.drawable.ic_improve_digital);
                    url = "https://www.improvedigital.com/privacy-policy/";
                }
                break;
            default:
                {
                    privacyIcon = activity.getResources().getDrawable(R.drawable.ic_close);
                    url = "https://publisher.example/business/mobile-apps-privacy-policy.html";
                }
                break;
        }

        privacyPolicyText.setText("");
        privacyPolicyImage.setBackground(privacyIcon);

        // A click opens the chosen page with an ACTION_VIEW intent; if no app can handle it, the
        // ActivityNotFoundException is printed and nothing else happens.
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        privacyPolicy.addView(privacyPolicyImage);
        privacyPolicy.addView(privacyPolicyText);
        // Added last and brought to the front so the badge draws over the image or web view added
        // before it.
        viewLayout.addView(privacyPolicy);
        privacyPolicy.bringToFront();
    }

    /**
     * The adm string is wrapped by AdWebViewPreparer and loaded with the configured ads base URL
     * as its base, so relative resources in the markup resolve against that URL.
     */
    private void loadHTML(final BannerAd bannerAd, RelativeLayout viewLayout){
        adWebView = new AdWebView(this.context, this);
        adWebView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        adWebView.requestLayout();
        viewLayout.addView(adWebView);
        String wrapAdm = AdWebViewPreparer.prepareWebViewUrl(bannerAd.getAdData().getAdm());

        // The view's context is cast to Activity here, so this path needs the view to be created
        // with an Activity context.
        adWebView.setWebViewClient(new AdWebViewClient((Activity) context, true, null, bannerAd));
        adWebView.setWebChromeClient(new AdWebChromeClient());
        adWebView.setHorizontalScrollBarEnabled(false);
        adWebView.setVerticalScrollBarEnabled(false);
        adWebView.loadDataWithBaseURL(PelradexConfigManager.getInstance(getContext()).spil.adsBaseUrl, wrapAdm, "text/html", "UTF-8", null);

    }

    /**
     * Treats adm as an image URL: Picasso downloads it into a full-size ImageView, and its
     * callback updates the ad's flags and tells the listener.
     */
    private void loadStaticImage(final BannerAd bannerAd, RelativeLayout viewLayout) {
        staticImageView = new ImageView(context);
        staticImageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        viewLayout.addView(staticImageView);

        // onAdClicked fires before the click URL is opened, so the click is reported even when no
        // app can open it.
        staticImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    adListener.onAdClicked();
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerAd.getAdData().getClickUrl()));
                    context.startActivity(intent);
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        Picasso.get().load(Uri.parse(bannerAd.getAdData().getAdm())).into(staticImageView, new Callback(){
            @Override
            public void onSuccess() {
                // Loading ends and loaded becomes true before onAdLoaded, so a listener that
                // checks isLoaded sees true.
                bannerAd.setLoading(false);
                bannerAd.setLoaded(true);
                adListener.onAdLoaded();
            }

            @Override
            public void onError(Exception e) {
                // Only the loading flag is cleared; loaded keeps its earlier value, and the
                // listener gets the AssetDownload code.
                bannerAd.setLoading(false);
                adListener.onAdFailedToLoad(ErrorCodes.AssetDownload);
            }
        });
    }

    protected void loadAd(BannerAd bannerAd, BannerAdSize adSize, BannerAdPosition adPosition, BannerAdListener adListener) {
        this.adSize = adSize;
        this.adPosition = adPosition;
        this.adListener = adListener;

        // Any position other than TOP goes to the bottom, and the view is always centered
        // horizontally; for example, TOP gives TOP|CENTER_HORIZONTAL for a FrameLayout parent.
        int gravity = adPosition == BannerAdPosition.TOP ? Gravity.TOP : Gravity.BOTTOM;
        int horizontalGravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(new FrameLayout.LayoutParams(adSize.getWidthInPixels(context), adSize.getHeightInPixels(context), gravity | horizontalGravity));

        if(viewLayout == null) {
            viewLayout = new RelativeLayout(context);
            viewLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            this.addView(viewLayout);
        }else{
            try{
                viewLayout.removeAllViews();
            }catch(NullPointerException npe){}
        }

        // The type string picks the renderer; a type other than image or html adds no content,
        // though the privacy badge below is still added.
        switch(bannerAd.getAdData().getType()) {
            case "image":
                loadStaticImage(bannerAd, viewLayout);
                break;
            case "html":
                loadHTML(bannerAd, viewLayout);
                break;
        }

        configurePrivacyPolicy(bannerAd.getProvider(), viewLayout);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Centers the single child; for example, a width of 320 with a child 300 wide gives
        // childLeft (320 - 300) / 2 = 10.
        final View child = getChildAt(0);

        if(child != null && child.getVisibility() != GONE) {
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            final int childLeft = (right - left - width) / 2;
            final int childTop = (bottom - top - height) / 2;
            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        // With a visible child the view takes the child's measured size; otherwise it falls back
        // to adSize, or 0 by 0 if no size was set.
        View child = getChildAt(0);
        if(child != null && child.getVisibility() != GONE) {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        }else{
            if(adSize != null) {
                width = adSize.getWidthInPixels(context);
                height = adSize.getHeightInPixels(context);
            }
        }

        // The suggested minimums can only raise the size, and resolveSize then fits it to the
        // parent's specs; for example, 320 under AT_MOST 300 becomes 300, and under EXACTLY 400 it
        // becomes 400.
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());

        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }
}
