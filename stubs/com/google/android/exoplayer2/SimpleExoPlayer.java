/* Stand-in for ExoPlayer 2.12: "plays" a source by reading it through, then reports its states and errors. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Reads the media on a worker thread; states and errors reach the listeners on the main thread. */
public class SimpleExoPlayer implements Player {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady, ready, released;

    private SimpleExoPlayer() { }

    public static final class Builder {
        public Builder(Context context) { }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    /**
     * Real ExoPlayer buffers and renders the media. This stub only reads the source's bytes to the
     * end on a new thread, then reports ready.
     */
    public void prepare(final MediaSource mediaSource) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(mediaSource);
            }
        }).start();
    }

    public void setPlayWhenReady(final boolean playWhenReady) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SimpleExoPlayer.this.playWhenReady = playWhenReady;
                if (ready)
                    playToEnd();
            }
        });
    }

    /**
     * Only sets a flag that stops later callbacks. Unlike ExoPlayer, nothing is freed and a
     * running load thread goes on.
     */
    public void release() {
        released = true;
    }

    private void load(MediaSource mediaSource) {
        try {
            if (mediaSource instanceof AdsMediaSource) {
                final AdsMediaSource adsMediaSource = (AdsMediaSource) mediaSource;
                final ImaAdsLoader adsLoader = (ImaAdsLoader) adsMediaSource.adsLoader;
                try {
                    adsLoader.loadAds(adsMediaSource.dataSourceFactory);
                    readThrough((ProgressiveMediaSource) adsMediaSource.contentMediaSource);
                } catch (final IOException e) {
                    android.util.Log.w("ExoPlayer", "The ads could not be loaded", e);
                    if (adsMediaSource.eventListener != null) {
                        adsMediaSource.eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!released)
                                    adsMediaSource.eventListener.onLoadError(0, new MediaSource.MediaPeriodId(adsMediaSource), new LoadEventInfo(null), new MediaLoadData(1), e, false);
                            }
                        });
                    }
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released)
                            adsLoader.playAds();
                    }
                });
            } else {
                readThrough((ProgressiveMediaSource) mediaSource);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ready = true;
                    changeState(STATE_READY);
                    if (playWhenReady)
                        playToEnd();
                }
            });
        } catch (final IOException e) {
            android.util.Log.w("ExoPlayer", "The media could not be loaded", e);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AnalyticsListener listener : analyticsListeners) {
                        if (released)
                            return;
                        AnalyticsListener.EventTime now = new AnalyticsListener.EventTime(SystemClock.elapsedRealtime());
                        listener.onLoadError(now, new LoadEventInfo(((ProgressiveMediaSource) mediaSource).uri), new MediaLoadData(1), e, false);
                        listener.onPlayerError(now, new ExoPlaybackException(e));
                    }
                }
            });
        }
    }

    private static void readThrough(ProgressiveMediaSource source) throws IOException {
        try (InputStream in = source.dataSourceFactory.createDataSource().open(source.uri)) {
            byte[] buffer = new byte[8192];
            while (in.read(buffer) != -1) {
                // the whole media is read, as playback would
            }
        }
    }

    /**
     * Ending is reported at once when the player is ready and set to play, with no playback time
     * passing, unlike real playback.
     */
    private void playToEnd() {
        ready = false;
        changeState(STATE_ENDED);
    }

    private void changeState(int state) {
        for (AnalyticsListener listener : analyticsListeners) {
            if (released)
                return;
            listener.onPlaybackStateChanged(new AnalyticsListener.EventTime(SystemClock.elapsedRealtime()), state);
        }
    }
}
