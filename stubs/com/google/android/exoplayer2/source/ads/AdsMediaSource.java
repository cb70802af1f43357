/* Stand-in for ExoPlayer 2.12: "plays" a source by reading it through, then reports its states and errors. */
package com.google.android.exoplayer2.source.ads;

import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

/** Content with ads around it: the player plays the loader's ads, then the content. */
public final class AdsMediaSource implements MediaSource {
    public final MediaSource contentMediaSource;
    public final DataSource.Factory dataSourceFactory;
    public final AdsLoader adsLoader;
    public Handler eventHandler;
    public MediaSourceEventListener eventListener;

    /**
     * adViewProvider is ignored here; ExoPlayer passes it to the ads loader.
     */
    public AdsMediaSource(MediaSource contentMediaSource, DataSource.Factory dataSourceFactory, AdsLoader adsLoader, AdsLoader.AdViewProvider adViewProvider) {
        this.contentMediaSource = contentMediaSource;
        this.dataSourceFactory = dataSourceFactory;
        this.adsLoader = adsLoader;
    }

    public void addEventListener(Handler handler, MediaSourceEventListener listener) {
        this.eventHandler = handler;
        this.eventListener = listener;
    }
}
