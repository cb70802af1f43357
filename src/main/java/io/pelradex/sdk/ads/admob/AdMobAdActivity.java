/*
 * A full-screen activity, dimmed and showing a spinner, that displays one already-loaded ad chosen
 * by the intent extras "adType" and, for interstitials, "adProvider". It is either an AdMob
 * interstitial, an Ad Manager interstitial or a rewarded ad, all taken from AdMobManager. If the
 * ad is missing or not loaded, the activity reports that the ad did not display, marks the
 * selected priority config as having no fill, and finishes. A cancel button appears after a delay
 * so the user can leave a stalled ad. The static activity handle is shared by the click listener,
 * the reveal runnable and onDestroy.
 */
package io.pelradex.sdk.ads.admob;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

public class AdMobAdActivity extends Activity {
    /**
     * Static handle read by the click listener and the cancel-button runnable. It is set in
     * onCreate and cleared in onDestroy unless a newer screen has taken it, so both check it
     * before use.
     */
    public static Activity activity;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Button cancelButton;
    private Runnable runnable;

    /**
     * Restarts the countdown that reveals the cancel button: it drops any pending reveal, hides
     * the button and posts the runnable again. So a second call replaces the first; after 5000
     * then 40000, the button shows 40 s after the second call. runnable and cancelButton must
     * already be assigned.
     */
    private void scheduleCancelButton(long delayMillis) {
        handler.removeCallbacks(runnable);
        cancelButton.setVisibility(View.INVISIBLE);
        handler.postDelayed(runnable, delayMillis);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Immersive sticky mode hides the status and navigation bars. The LAYOUT_* flags keep the
        // content laid out as if the bars were gone, so it does not shift when they reappear
        // briefly.
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flags);

        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.hide();
        }

        activity = this;

        RelativeLayout rootLayout = new RelativeLayout(this);
        // ARGB colour with alpha 0xb3 (179 of 255), so the app behind shows through a roughly 70%
        // black overlay.
        rootLayout.setBackgroundColor(0xb3000000);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        rootParams.setMargins(0, 0, 0, 0);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // Without an ad type there is nothing to show, so the screen closes at once.
            final String adType = extras.getString("adType", null);
            if (adType == null) {
                finish();
                return;
            } else {
                // Uses the custom spinner when AdManager supplies one and falls back to the basic
                // spinner when it returns null.
                View advanceSpinner = AdManager.getInstance().showAdvanceSpinner(this);
                if (advanceSpinner == null) {
                    advanceSpinner = AdManager.getInstance().showBasicSpinner(this);
                }
                rootLayout.addView(advanceSpinner);

                // Sizes are raw pixels: 500 wide and 120 high, with a 48 px gap from the bottom
                // edge.
                RelativeLayout.LayoutParams cancelButtonParams = new RelativeLayout.LayoutParams(
                        500,
                        120);

                // Place the button at the bottom of the parent, centered horizontally
                cancelButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                cancelButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                cancelButtonParams.bottomMargin = 48;

                cancelButton = new Button(this);
                cancelButton.setText("Cancel ad");
                cancelButton.setTextColor(Color.WHITE);
                cancelButton.setBackgroundColor(0xFF33A7FF);

                // Cancelling counts as a failed display. It sends the matching did-not-display
                // event, clears the fill flag and reports AdFinished with "dismiss" for rewarded
                // ads or "close" for interstitials. For any other type it only closes the screen.
                cancelButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        LoggingUtil.d("Canceled playing ad by user.");

                        if (adType.equals("rewardVideo"))
                        {
                            AdEvents.rewardVideoDidNotDisplay(AdMobAdActivity.activity);

                            if (AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig() != null)
                            {
                                AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig().setHasFill(false);
                            }

                            PelradexSDK.getInstance(activity).getAdCallbacks().AdFinished("AdMob", "rewardVideo", "dismiss");
                        }
                        else if (adType.equals("interstitial"))
                        {
                            AdEvents.interstitialDidNotDisplay(AdMobAdActivity.activity, AdMobManager.getInstance().getAdMobInterstitial().getConditionId());

                            if (AdMobManager.getInstance().getSelectedInterstitialPriorityConfig() != null)
                            {
                                AdMobManager.getInstance().getSelectedInterstitialPriorityConfig().setHasFill(false);
                            }

                            PelradexSDK.getInstance(activity).getAdCallbacks().AdFinished("AdMob", "interstitial", "close");
                        }

                        // Reads the static handle rather than this, so a handle already cleared in
                        // onDestroy skips the finish call.
                        if (activity != null)
                        {
                            activity.finish();
                        }
                    }
                });

                // Initialize the Runnable
                runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Skips the reveal once the handle has been cleared, so a runnable that
                        // fires late does not touch a closed screen.
                        if (activity != null && cancelButton != null)
                        cancelButton.setVisibility(View.VISIBLE);
                    }
                };

                // Starts with a short 5 s wait. It is raised to 40 s below once a loaded ad is
                // actually shown.
                scheduleCancelButton(5000L);

                rootLayout.addView(cancelButton, cancelButtonParams);

                setContentView(rootLayout, rootParams);

                // The content view is set first, so the spinner and button sit behind the ad and
                // remain if it fails to appear.
                if (adType.equals("interstitial"))
                {
                    // Only "AdMob" and "AdManager" are handled. A missing or other provider closes
                    // the screen without reporting a failure event.
                    String adProvider = extras.getString("adProvider", null);
                    if (adProvider == null)
                    {
                        activity.finish();
                        return;
                    }
                    else if (adProvider.equals("AdMob"))
                    {
                        displayAdMobInterstitial();
                    }
                    else if (adProvider.equals("AdManager"))
                    {
                        displayAdManagerInterstitial();
                    }
                    else
                    {
                        activity.finish();
                    }
                }
                else if (adType.equals("rewardVideo"))
                {
                    // A null or unloaded rewarded ad is treated as no fill, so the selected
                    // priority config is marked and the screen closes.
                    RewardedAd rewardedAd = AdMobManager.getInstance().getRewardedVideoAd();
                    if (rewardedAd == null)
                    {
                        LoggingUtil.d("Could not play AdMob reward video, rewardedVideoAdView was null");
                        AdEvents.rewardVideoDidNotDisplay(this);
                        if (AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig() != null) {
                            AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig().setHasFill(false);
                        }

                        activity.finish();
                    }
                    else if (rewardedAd.isLoaded())
                    {
                        // Gives a playing video 40 s before the user can cancel, instead of the
                        // initial 5 s.
                        scheduleCancelButton(40000L);
                        LoggingUtil.d("Displaying AdMob Reward Video");

                        // Rewards and close events go to the listener held by AdMobManager, not to
                        // this activity.
                        rewardedAd.show(this, AdMobManager.getInstance().getAdMobRewardedVideo().getRewardedVideoAdListener());
                    }
                    else
                    {
                        LoggingUtil.d("Could not play AdMob reward video, rewardedVideoAdView was not loaded");
                        AdEvents.rewardVideoDidNotDisplay(this);
                        if (AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig() != null)
                        {
                            AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig().setHasFill(false);
                        }

                        activity.finish();
                    }

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoggingUtil.d("Closing AdMob Activity");
        // Stops a pending reveal so the runnable does not fire after the screen is gone.
        handler.removeCallbacks(runnable);
        // A screen opened for the next ad may already have taken the handle; its ad is showing.
        if (activity == this) {
            // Only the screen that still owns the handle resets the full-screen flag, so a newer
            // ad screen keeps its state.
            AdManager.getInstance().isFullScreenAdShowing = false;
            activity = null;
        }
    }

    /**
     * Shows the plain AdMob interstitial if it exists and is loaded. Otherwise it reports the
     * failure with the interstitial's condition id, clears the fill flag and closes the screen.
     */
    private void displayAdMobInterstitial() {
        final InterstitialAd interstitialAd = AdMobManager.getInstance().getInterstitialAd();
        if (interstitialAd == null) {
            LoggingUtil.d("Could not play AdMob interstitial, interstitialAdView was null");
            AdEvents.interstitialDidNotDisplay(this, AdMobManager.getInstance().getAdMobInterstitial().getConditionId());
            if (AdMobManager.getInstance().getSelectedInterstitialPriorityConfig() != null) {
                AdMobManager.getInstance().getSelectedInterstitialPriorityConfig().setHasFill(false);
            }
            activity.finish();
        } else if (interstitialAd.isLoaded()) {
            // A loaded interstitial gets the longer 40 s delay before the cancel button shows.
            scheduleCancelButton(40000L);
            LoggingUtil.d("Displaying AdMob Interstitial");
            interstitialAd.show();
        } else {
            LoggingUtil.d("Could not play AdMob interstitial, interstitialAdView was not loaded");
            AdEvents.interstitialDidNotDisplay(this, AdMobManager.getInstance().getAdMobInterstitial().getConditionId());
            if (AdMobManager.getInstance().getSelectedInterstitialPriorityConfig() != null) {
                AdMobManager.getInstance().getSelectedInterstitialPriorityConfig().setHasFill(false);
            }
            activity.finish();
        }
    }

    /**
     * Does the same as displayAdMobInterstitial, but for the Ad Manager publisher interstitial.
     * Failures still report the condition id from the AdMob interstitial object.
     */
    private void displayAdManagerInterstitial() {
        final PublisherInterstitialAd publisherInterstitialAd = AdMobManager.getInstance().getPublisherInterstitialAd();
        if (publisherInterstitialAd == null) {
            LoggingUtil.d("Could not play AdMob interstitial, publisherInterstitialAd was null");
            AdEvents.interstitialDidNotDisplay(this, AdMobManager.getInstance().getAdMobInterstitial().getConditionId());
            if (AdMobManager.getInstance().getSelectedInterstitialPriorityConfig() != null) {
                AdMobManager.getInstance().getSelectedInterstitialPriorityConfig().setHasFill(false);
            }
            activity.finish();
        } else if (publisherInterstitialAd.isLoaded()) {
            scheduleCancelButton(40000L);
            LoggingUtil.d("Displaying AdManager Interstitial");
            publisherInterstitialAd.show();
        } else {
            LoggingUtil.d("Could not play AdMob interstitial, publisherInterstitialAd was not loaded");
            AdEvents.interstitialDidNotDisplay(this, AdMobManager.getInstance().getAdMobInterstitial().getConditionId());
            if (AdMobManager.getInstance().getSelectedInterstitialPriorityConfig() != null) {
                AdMobManager.getInstance().getSelectedInterstitialPriorityConfig().setHasFill(false);
            }
            activity.finish();
        }
    }
}
