package io.pelradex.sdk.ads.core.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.pelradex.sdk.ads.PelradexAds;
import io.pelradex.sdk.ads.R;
import io.pelradex.sdk.ads.core.base.AdData;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.ads.core.base.BaseAdListener;
import io.pelradex.sdk.ads.core.base.web.AdWebChromeClient;
import io.pelradex.sdk.ads.core.base.web.AdWebView;
import io.pelradex.sdk.ads.core.base.web.AdWebViewClient;
import io.pelradex.sdk.ads.core.base.web.AdWebViewPreparer;
import io.pelradex.sdk.ads.core.interstitial.InterstitialAd;
import io.pelradex.sdk.ads.core.rewarded.RewardedVideoAd;
import io.pelradex.sdk.ads.core.rewarded.RewardedVideoAdListener;
import io.pelradex.sdk.ads.core.tracking.TrackingRequest;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.ads.utils.error.ErrorCodes;
import io.pelradex.sdk.ads.utils.logging.LoggingUtilAds;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

/**
 * <pre>
 * Activity Class to handle the creation of Interstitial and Rewarded Video ads.
 * </pre>
 */

public class PelradexAdsActivity extends Activity {

    // Reference to interstitial ad to be shown
    private static InterstitialAd interstitialAd;

    // Reference to rewarded video ad to be shown
    private static RewardedVideoAd rewardedVideoAd;

    // Handler to post and remove runnable
    private Handler handler = new Handler(Looper.getMainLooper());

    // Runnable stored to be removed
    private Runnable runnable;

    // Variables to control enabled ad types
    private boolean shouldRenderVideo;
    private boolean shouldRenderVAST;

    // Check if user should receive reward at the end of ad
    private boolean shouldGiveReward;

    // burl to track impression
    private String burl;

    // Variable to hold vast content
    private String vastContent;

    // Variables related to ad type
    private String adType;
    private AdProvider provider;

    // Reference to activity to end it
    private PelradexAdsActivity activity;

    // Layouts and views to handle static images
    private RelativeLayout staticImageLayout;
    private ImageButton staticImageCloseButton;
    private ImageView staticImageView;

    // Layouts and views to handle html
    private RelativeLayout htmlLayout;
    private ImageButton htmlCloseButton;
    private AdWebView adWebView;

    // Layouts and views to handle VAST
    private PlayerView vastPlayer;
    private SimpleExoPlayer simpleVastPlayer;
    private RelativeLayout vastLayout;
    private ImaAdsLoader adsLoader;

    // Layouts and views to handle video
    private RelativeLayout videoLayout;
    private PlayerView videoPlayer;
    private SimpleExoPlayer simpleVideoPlayer;
    private CacheListener videoPlayerCacheListener;
    private Button videoPlayerClickButton;
    private ImageButton videoCloseButton;

    // Layouts and views related to privacy policy
    private RelativeLayout privacyPolicy;
    private ImageView privacyPolicyImage;
    private TextView privacyPolicyText;

    /**
     * Called when a new activity instance is being created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pelradex_ads);

        // Override pending transition to change animations
        try {
            // The transition override is best effort, and any failure is ignored so the ad still
            // shows.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } catch (Exception ignored) { }

        // Store this activity reference to be finished later
        activity = this;

        // Verify if activity has valid parameters to show an add
        if (verifyActivityParameters(getIntent().getExtras())) {

            // Link views from layout
            staticImageLayout = findViewById(R.id.staticImageLayout);
            staticImageView = findViewById(R.id.staticImageView);
            staticImageCloseButton = findViewById(R.id.staticImageCloseButton);

            htmlLayout = findViewById(R.id.htmlLayout);
            adWebView = findViewById(R.id.htmlWebView);
            htmlCloseButton = findViewById(R.id.htmlCloseButton);

            vastLayout = findViewById(R.id.vastLayout);
            vastPlayer = findViewById(R.id.vastPlayer);

            videoLayout = findViewById(R.id.videoLayout);
            videoPlayer = findViewById(R.id.videoPlayer);
            videoPlayerClickButton = findViewById(R.id.videoPlayerClickButton);
            videoCloseButton = findViewById(R.id.videoCloseButton);

            privacyPolicy = findViewById(R.id.privacyPolicy);
            privacyPolicyImage = findViewById(R.id.privacyPolicyImage);
            privacyPolicyText = findViewById(R.id.privacyPolicyText);

            // Configure privacy policy
            configurePrivacyPolicy();

            // Handle ad depending on ad type parameter
            switch (adType) {

                // Handle interstitial ads
                case "interstitial":

                    // Verify if interstitial ad exists
                    if (interstitialAd != null) {

                        // Get ad data to chose how to render ad
                        AdData adData = interstitialAd.getAdData();

                        // Save burl value
                        burl = adData.getBurl();

                        // Interstitials accept image, html, video and vast. Any other type is
                        // reported as a load failure and closes the activity.
                        switch (adData.getType()) {

                            case "image":
                                renderStaticImage(adData);
                                break;

                            case "html":
                                renderHTML(adData);
                                break;

                            case "video":
                                // The flag must be set before the call, because renderVideo
                                // returns at once without it.
                                shouldRenderVideo = true;
                                renderVideo(adData);
                                break;

                            case "vast":
                                vastContent = adData.getAdm();
                                // VAST is not rendered here. The flag and the stored markup let
                                // the lifecycle callbacks build the player, so it can be torn down
                                // and rebuilt as the activity is stopped and restarted.
                                shouldRenderVAST = true;
                                break;

                            default:
                                interstitialAd.getAdListener().onAdFailedToLoad(ErrorCodes.InvalidResponse);
                                activity.finish();
                                break;

                        }

                    } else {
                        LoggingUtilAds.e("Interstitial ad is null when showing ad");
                        activity.finish();
                    }
                    break;

                case "rewardedVideo":

                    // Verify if rewarded video ad exists
                    if (rewardedVideoAd != null) {

                        // Get ad data to chose how to render ad
                        AdData adData = rewardedVideoAd.getAdData();

                        // Save burl value
                        burl = adData.getBurl();

                        // Rewarded ads accept only video and vast. Image and html are rejected as
                        // invalid responses.
                        switch (adData.getType()) {

                            case "video":
                                shouldRenderVideo = true;
                                renderVideo(adData);
                                break;

                            case "vast":
                                vastContent = adData.getAdm();
                                shouldRenderVAST = true;
                                break;

                            default:
                                rewardedVideoAd.getAdListener().onAdFailedToLoad(ErrorCodes.InvalidResponse);
                                activity.finish();
                                break;

                        }

                    } else {
                        LoggingUtilAds.e("Rewarded Video ad is null when showing ad");
                        activity.finish();
                    }
                    break;

            }

        } else {
            LoggingUtilAds.e("Activity parameters are null when showing ad");
            activity.finish();
        }

    }

    /**
     * Verify if parameters from activity are valid
     * @param bundle extras bundle from activity
     * @return if activity parameters are valid and can be shown
     */
    private boolean verifyActivityParameters(Bundle bundle) {

        // Verify if parameters are null
        if (bundle != null) {

            // Get parameters and save necessary parameters
            adType = bundle.getString("adType", null);
            // valueOf throws IllegalArgumentException for a name that is not a constant. The
            // provider defaults to PELRADEX only when the extra is absent.
            provider = AdProvider.valueOf(bundle.getString("provider", "PELRADEX"));

            // Verify if ad type is valid
            if (adType == null) {

                // Invalid ad type, send error response to whichever ad is set
                if (interstitialAd != null) {
                    interstitialAd.getAdListener().onAdFailedToDisplay(ErrorCodes.EmptyAdData);
                } else if (rewardedVideoAd != null) {
                    rewardedVideoAd.getAdListener().onAdFailedToDisplay(ErrorCodes.EmptyAdData);
                }

                // Return that parameters are invalid
                return false;

            }

            // Return that parameters are valid
            return true;

        }


        // Bundle is null, send error response
        if (adType != null) {
            // This only runs when adType was already set before the bundle turned out to be null.
            switch (adType) {

                case "interstitial":
                    interstitialAd.getAdListener().onAdFailedToDisplay(ErrorCodes.EmptyAdData);
                    break;

                case "rewardedVideo":
                    rewardedVideoAd.getAdListener().onAdFailedToDisplay(ErrorCodes.EmptyAdData);
                    break;

                default:
                    break;
            }
        }

        // Return that parameters are invalid
        return false;

    }

    /**
     * Called after onCreate
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Hide status and navigation bars
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Lock the requested orientation to the current one
        try {

            // Allow portrait and landscape orientations and chose adequate one depending on current orientation
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Render player here on SDK 23 and below, or if it was not created yet
        if (Util.SDK_INT <= Build.VERSION_CODES.M || simpleVastPlayer == null) {

            // Render vast players
            renderVastPlayer();

            // Call onResume on player views
            if (vastPlayer != null)
                vastPlayer.onResume();

            if (Util.SDK_INT <= Build.VERSION_CODES.M && simpleVideoPlayer != null)
                simpleVideoPlayer.setPlayWhenReady(true);

        }

    }

    /**
     * Called after activity can be seen by user
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Check if satisfies sdk version
        if (Util.SDK_INT > Build.VERSION_CODES.M) {

            // Render player here instead of onResume
            renderVastPlayer();

            // Resume player views for this SDK version here instead of onResume
            if (vastPlayer != null)
                vastPlayer.onResume();

            if (simpleVideoPlayer != null)
                simpleVideoPlayer.setPlayWhenReady(true);

        }

    }

    /**
     * Called when user can´t see this activity anymore
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Check if satisfies sdk version
        if (Util.SDK_INT > Build.VERSION_CODES.M) {

            // Pause player views for this SDK version here instead of onPause
            if (vastPlayer != null)
                vastPlayer.onPause();

            if (simpleVideoPlayer != null)
                simpleVideoPlayer.setPlayWhenReady(false);

            // Release player views for this SDK version here instead of onPause
            releaseVastPlayer();

        }

    }

    /**
     * Called when another activity take the focus
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Check if satisfies sdk version
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {

            // Pause player views for this SDK version here instead of onStop
            if (vastPlayer != null)
                vastPlayer.onPause();

            if (simpleVideoPlayer != null)
                simpleVideoPlayer.setPlayWhenReady(false);

            // Release player views for this SDK version here instead of onStop
            releaseVastPlayer();

        }

    }

    /**
     * Called before activity is destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Reset ad variables
        interstitialAd = null;
        rewardedVideoAd = null;

        adType = null;
        vastContent = null;
        shouldRenderVAST = false;

        // Remove pending close button runnable
        if (handler != null)
            handler.removeCallbacks(runnable);

        // Release imaAdsLoader to save memory
        if (adsLoader != null)
            adsLoader.release();

        // Release players to save memory
        if (simpleVastPlayer != null)
            simpleVastPlayer.release();

        if (simpleVideoPlayer != null)
            simpleVideoPlayer.release();

        // Unregister cache listener from server
        if (videoPlayerCacheListener != null)
            PelradexAds.getInstance().getProxy().unregisterCacheListener(videoPlayerCacheListener);

    }

    /**
     * Render VAST normally using the default ima player
     */
    private void renderVastPlayer() {

        // This function should only be called if should render ad
        if (!shouldRenderVAST)
            return;

        // Create listener
        BaseAdListener baseAdListener = null;

        // The listener follows adType, not whichever static ad happens to be set.
        switch (adType) {

            case "interstitial":
                if (interstitialAd != null)
                    baseAdListener = interstitialAd.getAdListener();
                break;

            case "rewardedVideo":
                if (rewardedVideoAd != null)
                    baseAdListener = rewardedVideoAd.getAdListener();
                break;

        }

        // Verify if listener is null
        if (baseAdListener == null)
            return;

        // Store listener as final to be used on the nested class
        final BaseAdListener finalBaseAdListener = baseAdListener;

        // Verify if vast content is null
        if (vastContent == null) {
            baseAdListener.onAdFailedToDisplay(ErrorCodes.EmptyAdData);
            activity.finish();
            return;
        }

        try {

            // Create ima ad loader builder
            ImaAdsLoader.Builder loaderBuilder = new ImaAdsLoader.Builder(activity);

            // Set only one listener to all ad events
            loaderBuilder.setAdEventListener(new AdEvent.AdEventListener() {

                /**
                 * Called when an ad event happens
                 * @param adEvent ad event to catch
                 */
                @Override
                public void onAdEvent(AdEvent adEvent) {

                    // Verify ad state to call adequate listener call
                    switch (adEvent.getType()) {

                        // The impression URL is fired on the STARTED event. Each STARTED event
                        // sends one request, and the request runs on the computation scheduler
                        // while its result is observed on the main thread.
                        case STARTED:
                            finalBaseAdListener.onAdDisplayed();

                            // Track impression when the vast ad starts
                            trackImpression();

                            break;

                        case THIRD_QUARTILE:
                            // The reward is granted only once the third quartile has been reached.
                            // If the ads complete before this event, the close happens with no
                            // reward.
                            shouldGiveReward = true;
                            break;

                        case CLICKED:
                            finalBaseAdListener.onAdClicked();
                            break;

                        // This event ends the VAST flow. It hides the player, then grants the
                        // reward only for a RewardedVideoAdListener, then reports the close and
                        // finishes the activity, in that order.
                        case ALL_ADS_COMPLETED:

                            // Hide player view
                            vastPlayer.setVisibility(View.INVISIBLE);

                            // Give reward to user if listener is from rewarded video ad
                            if (shouldGiveReward) {

                                if (finalBaseAdListener instanceof RewardedVideoAdListener)
                                    ((RewardedVideoAdListener) finalBaseAdListener).onAdRewardEarned();

                            }

                            // Call onAdClosed() listener
                            finalBaseAdListener.onAdClosed();

                            // End activity
                            activity.finish();

                            break;

                        default:
                            break;

                    }

                }

            });

            // Build the loader once; a restarted player resumes the ad it holds.
            if (adsLoader == null)
                adsLoader = loaderBuilder.buildForAdsResponse(vastContent);

            // Set player visible
            vastLayout.setVisibility(View.VISIBLE);
            // Controls are hidden so the ad cannot be skipped or scrubbed.
            vastPlayer.setUseController(false);

            // Create simple video player
            simpleVastPlayer = new SimpleExoPlayer.Builder(this).build();

            // Set player to playback view and loader
            vastPlayer.setPlayer(simpleVastPlayer);
            adsLoader.setPlayer(simpleVastPlayer);

            // Create data source factories
            DataSource.Factory mediaDataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, "SampleAdsInfo"));

            // Create progressive data source
            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(mediaDataSourceFactory);
            // AdsMediaSource needs a content source to wrap. This bundled asset only serves as
            // that content, and the ads from the loader play around it.
            ProgressiveMediaSource source = factory.createMediaSource(Uri.parse("asset:///placeholder.mp4"));

            // Create ad source with media and factory and add event listener
            AdsMediaSource adsMediaSource = new AdsMediaSource(source, mediaDataSourceFactory, adsLoader, vastPlayer);
            // The handler is bound to the main looper, so this listener runs on the UI thread and
            // may finish the activity directly.
            adsMediaSource.addEventListener(handler, new MediaSourceEventListener() {

                /**
                 * Called when media fails to load
                 * @param windowIndex current window index
                 * @param mediaPeriodId media period id
                 * @param loadEventInfo load event info
                 * @param mediaLoadData media load data
                 * @param e exception thrown
                 * @param wasCanceled whether the load was canceled
                 */
                @Override
                public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException e, boolean wasCanceled) {
                    // Any media load error, in an ad or in the content, reports a display failure
                    // and closes the activity.
                    finalBaseAdListener.onAdFailedToDisplay(ErrorCodes.PlayerError);
                    activity.finish();
                }

            });

            // Prepare ad source and set to play
            simpleVastPlayer.prepare(adsMediaSource);
            simpleVastPlayer.setPlayWhenReady(true);

        } catch (Exception e) {

            // Print exception on console to help debugging
            e.printStackTrace();

            // Call onAdFailedToDisplay() and close activity
            baseAdListener.onAdFailedToDisplay(ErrorCodes.EmptyAdData);
            activity.finish();

        }

    }

    /**
     * Release vast players to save memory
     */
    private void releaseVastPlayer() {

        // This should only be done if should try to render vast to release player
        if (!shouldRenderVAST)
            return;

        // Release loader and player
        if (adsLoader != null)
            adsLoader.setPlayer(null);
        vastPlayer.setPlayer(null);

        if (simpleVastPlayer != null) {
            simpleVastPlayer.release();
            // The field is cleared so the null check in onResume will rebuild the player.
            simpleVastPlayer = null;
        }

    }

    /**
     * Render video normally
     */
    private void renderVideo(AdData adData) {

        // This function should only be called if should render ad
        if (!shouldRenderVideo)
            return;

        // Make layout visible
        videoLayout.setVisibility(View.VISIBLE);

        // Setup close button runnable to show after 5 seconds
        runnable = new Runnable() {
            @Override
            public void run() {
                videoCloseButton.setVisibility(View.VISIBLE);
            }
        };
        // The close button appears 5000 ms after rendering starts, whether or not the video has
        // loaded.
        handler.postDelayed(runnable, 5000);

        // Create listener
        BaseAdListener baseAdListener = null;

        switch (adType) {

            case "interstitial":
                if (interstitialAd != null)
                    baseAdListener = interstitialAd.getAdListener();
                break;

            case "rewardedVideo":
                if (rewardedVideoAd != null)
                    baseAdListener = rewardedVideoAd.getAdListener();
                break;

        }

        // Verify if listener is null
        if (baseAdListener == null)
            return;

        // Store listener as final to be used on the nested class
        final BaseAdListener finalBaseAdListener = baseAdListener;

        // Set video player to show without controller
        videoPlayer.setUseController(false);

        // Register listener on ad url to be cached
        HttpProxyCacheServer proxy = PelradexAds.getInstance().getProxy();
        videoPlayerCacheListener = new CacheListener() {

            @Override public void onCacheAvailable(File file, String url, int percentsAvailable) { }

        };
        // The listener is keyed by the ad's media URL. It must be unregistered with the same proxy
        // in onDestroy.
        proxy.registerCacheListener(videoPlayerCacheListener, adData.getAdm());

        // Get cached url and prepare video player for playback
        String cachedUrl = proxy.getProxyUrl(adData.getAdm());

        // Create simple video player and listener
        simpleVideoPlayer = new SimpleExoPlayer.Builder(activity).build();
        simpleVideoPlayer.addAnalyticsListener(new AnalyticsListener() {

            // The first time the video is ready it counts as displayed.
            private boolean displayed;

            /**
             * Called when a load error occurs
             * @param time the event time
             * @param loadEventInfo the informations of the load
             * @param mediaLoadData the media load data
             * @param e exception thrown
             * @param wasCanceled if the load was canceled
             */
            @Override
            public void onLoadError(EventTime time, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException e, boolean wasCanceled) {
                // A load error is reported as a display failure, but the activity is left open,
                // and the close button stays the only way out.
                finalBaseAdListener.onAdFailedToDisplay(ErrorCodes.AssetDownload);
            }

            /**
             * Called when playback state is changed
             * @param eventTime the event time
             * @param state playback state
             */
            @Override
            public void onPlaybackStateChanged(EventTime eventTime, int state) {

                // Track impression once, when the video is first ready to play
                if (state == Player.STATE_READY && !displayed) {
                    displayed = true;
                    finalBaseAdListener.onAdDisplayed();
                    trackImpression();
                }

                // Verify if playback has ended
                if (state == Player.STATE_ENDED) {

                    // A video played to its end earns the reward
                    shouldGiveReward = true;

                    // Give reward to user if listener is from rewarded video ad
                    if (shouldGiveReward) {

                        if (finalBaseAdListener instanceof RewardedVideoAdListener)
                            ((RewardedVideoAdListener) finalBaseAdListener).onAdRewardEarned();

                    }

                    // Call onAdClosed() listener
                    finalBaseAdListener.onAdClosed();

                    activity.finish();

                }

            }

            /**
             * Called when player error occurs
             * @param eventTime the events time
             * @param error exception thrown
             */
            @Override
            public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
                // A playback error is reported but does not close the activity.
                finalBaseAdListener.onAdFailedToDisplay(ErrorCodes.PlayerError);
            }

        });

        videoPlayer.setPlayer(simpleVideoPlayer);

        // Create data source factories
        DataSource.Factory mediaDataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "SampleAdsInfo"));

        // Create progressive media source
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(mediaDataSourceFactory);
        ProgressiveMediaSource mediaSource = factory.createMediaSource(Uri.parse(cachedUrl));

        // Set button onclick listener
        videoPlayerClickButton.setOnClickListener(new View.OnClickListener() {

            /**
             * Invoked when clicked
             * @param v cliked view
             */
            @Override
            public void onClick(View v) {

                try {

                    // Create intent to open web on ad website (clickUrl)
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData.getClickUrl()));
                    activity.startActivity(intent);

                    // Call onAdClicked() listener
                    finalBaseAdListener.onAdClicked();

                } catch (NullPointerException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }

        });

        videoCloseButton.setOnClickListener(new View.OnClickListener() {

            /**
             * Called when clicked
             * @param v clicked view
             */
            @Override
            public void onClick(View v) {
                // Closing early reports only onAdClosed, with no reward.
                finalBaseAdListener.onAdClosed();
                activity.finish();
            }

        });

        // Start playing video when ready
        simpleVideoPlayer.prepare(mediaSource);
        simpleVideoPlayer.setPlayWhenReady(true);

    }

    /**
     * Render static image normally
     */
    private void renderStaticImage(AdData adData) {

        // Make layout visible
        staticImageLayout.setVisibility(View.VISIBLE);

        // Setup close button runnable to show after 5 seconds
        runnable = new Runnable() {
            @Override
            public void run() {
                staticImageCloseButton.setVisibility(View.VISIBLE);
            }
        };
        handler.postDelayed(runnable, 5000);

        // Set setImageView click listener
        staticImageView.setOnClickListener(new View.OnClickListener() {

            /**
             * Called when clicked
             * @param v clicked view
             */
            @Override
            public void onClick(View v) {

                try {

                    // Call onAdClicked() listener
                    interstitialAd.getAdListener().onAdClicked();

                    // Create intent to open activity on user web browser (clickUrl)
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData.getClickUrl()));
                    activity.startActivity(intent);

                } catch (NullPointerException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }

        });

        // Load static image with picasso
        Picasso.get()
            .load(Uri.parse(adData.getAdm()))
            .into(staticImageView, new Callback() {

                @Override
                public void onSuccess() {
                    // The ad is gone when the screen was closed before the image arrived.
                    if (interstitialAd == null)
                        return;
                    interstitialAd.getAdListener().onAdDisplayed();

                    // Track impression once the image is displayed
                    trackImpression();

                }

                @Override
                public void onError(Exception e) {
                    // An image that fails to load ends the activity at once, before the close
                    // button shows.
                    if (interstitialAd == null)
                        return;
                    interstitialAd.getAdListener().onAdFailedToDisplay(ErrorCodes.AssetDownload);
                    activity.finish();
                }

            });

        // Set close button click listener
        staticImageCloseButton.setOnClickListener(new View.OnClickListener() {

            /**
             * Called when clicked
             * @param v clicked view
             */
            @Override
            public void onClick(View v) {
                interstitialAd.getAdListener().onAdClosed();
                activity.finish();
            }

        });

    }

    /**
     * Render html normally
     */
    private void renderHTML(AdData adData) {

        // Make layout visible
        htmlLayout.setVisibility(View.VISIBLE);

        // Prepare html content to be rendered
        String html = AdWebViewPreparer.prepareWebViewUrl(adData.getAdm());

        // Set webview´s webviewClient, webchrome client, scrollbar and load url on webview
        adWebView.setWebViewClient(new AdWebViewClient(activity, false, interstitialAd, null));
        adWebView.setWebChromeClient(new AdWebChromeClient());
        adWebView.setHorizontalScrollBarEnabled(false);
        adWebView.setVerticalScrollBarEnabled(false);
        // The HTML is given an https base origin, so relative URLs and origin checks inside the
        // creative resolve against it.
        adWebView.loadDataWithBaseURL(PelradexConfigManager.getInstance(activity).spil.adsBaseUrl, html, "text/html", "UTF-8", null);

        // Setup close button runnable to show after 5 seconds
        runnable = new Runnable() {
            @Override
            public void run() {
                htmlCloseButton.setVisibility(View.VISIBLE);
            }
        };
        handler.postDelayed(runnable, 5000);

        // Set close button click listener
        htmlCloseButton.setOnClickListener(new View.OnClickListener() {

            /**
             * Called when clicked
             * @param v clicked view
             */
            @Override
            public void onClick(View v) {
                interstitialAd.getAdListener().onAdClosed();
                activity.finish();
            }

        });

    }

    /**
     * Tracks the ad's impression at its burl, when it has one
     */
    private void trackImpression() {
        if (burl != null) {

            // Create tracking request object
            TrackingRequest request = new TrackingRequest(activity, burl);

            // Load request on background and get response on main thread
            request.loadRequest()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(request.requestObserver);

        }
    }

    /**
     * Configure privacy policy to be shown on ad dynamically
     */
    private void configurePrivacyPolicy() {

        // Variables with data to ad´s privacy policy
        String urlString;
        String privacyPolicyString;
        Drawable privacyPolicyDrawable;

        // Verify which privacy policy is needed
        switch (provider) {

            case PELRADEX:
                // The PELRADEX branding shows the close icon as its privacy image.
                privacyPolicyDrawable = activity.getResources().getDrawable(R.drawable.ic_close);
                privacyPolicyString = "Ads by Sample Studio";
                urlString = "https://studio.example/business/mobile-apps-privacy-policy.html";
                break;

            case IMPROVE_DIGITAL:
                privacyPolicyDrawable = activity.getResources().getDrawable(R.drawable.ic_improve_digital);
                privacyPolicyString = "Ads by Improve Digital";
                urlString = "https://www.improvedigital.com/privacy-policy/";
                break;

            default:
                privacyPolicyDrawable = activity.getResources().getDrawable(R.drawable.ic_close);
                privacyPolicyString = "Ads by Sample Studio";
                urlString = "https://studio.example/business/mobile-apps-privacy-policy.html";
                break;

        }

        // Set image, text and click listener for ads privacy policy
        privacyPolicyImage.setBackground(privacyPolicyDrawable);
        privacyPolicyText.setText(privacyPolicyString);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {

            /**
             * Called when privacy policy is clicked
             * @param v clicked view
             */
            @Override
            public void onClick(View v) {

                try {

                    // Create intent to open privacy policy on user web browser (url)
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                    activity.startActivity(intent);

                } catch (NullPointerException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * Public static method to set interstitial ad
     */
    public static void setInterstitialAd(InterstitialAd interstitialAd) {
        // This must be called before the activity starts. onCreate reads the static field, and
        // onDestroy clears it.
        PelradexAdsActivity.interstitialAd = interstitialAd;
    }

    /**
     * Public static method to set rewarded video ad
     */
    public static void setRewardedVideoAd(RewardedVideoAd rewardedVideoAd) {
        // This must be called before the activity starts. It is cleared again in onDestroy.
        PelradexAdsActivity.rewardedVideoAd = rewardedVideoAd;
    }

}
