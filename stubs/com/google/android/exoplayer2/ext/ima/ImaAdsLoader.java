/* Stand-in for ExoPlayer 2.12: "plays" a source by reading it through, then reports its states and errors. */
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Takes a VAST response, fetches its media file and reports the ad's events as it plays. */
public final class ImaAdsLoader implements AdsLoader {
    /**
     * Only the first MediaFile element's text is used, whereas the IMA SDK parses the VAST itself
     * and chooses among media files.
     */
    private static final Pattern MEDIA_FILE = Pattern.compile("<MediaFile(?:\\s[^>]*)?>\\s*(?:<!\\[CDATA\\[)?\\s*(.*?)\\s*(?:\\]\\]>)?\\s*</MediaFile>", Pattern.DOTALL);

    private final String adsResponse;
    private final AdEvent.AdEventListener adEventListener;
    private Player player;

    private ImaAdsLoader(String adsResponse, AdEvent.AdEventListener adEventListener) {
        this.adsResponse = adsResponse;
        this.adEventListener = adEventListener;
    }

    public static final class Builder {
        private AdEvent.AdEventListener adEventListener;

        public Builder(Context context) { }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public ImaAdsLoader buildForAdsResponse(String adsResponse) {
            return new ImaAdsLoader(adsResponse, adEventListener);
        }
    }

    /** Runs on the player's loading thread: a response without a readable media file fails. */
    public void loadAds(DataSource.Factory dataSourceFactory) throws IOException {
        String response = adsResponse == null ? "" : adsResponse;
        Matcher matcher = MEDIA_FILE.matcher(response);
        if (!response.contains("<VAST") || !matcher.find())
            throw new IOException("The ads response holds no VAST media file");
        try (InputStream in = dataSourceFactory.createDataSource().open(Uri.parse(matcher.group(1)))) {
            byte[] buffer = new byte[8192];
            while (in.read(buffer) != -1) {
                // the whole ad is read, as playback would
            }
        }
    }

    /**
     * All ad events fire in one burst and CLICKED is never sent, rather than each arriving as
     * playback reaches its point.
     */
    public void playAds() {
        if (player == null || adEventListener == null)
            return;
        for (final AdEvent.AdEventType type : new AdEvent.AdEventType[]{AdEvent.AdEventType.LOADED, AdEvent.AdEventType.STARTED,
                AdEvent.AdEventType.FIRST_QUARTILE, AdEvent.AdEventType.MIDPOINT, AdEvent.AdEventType.THIRD_QUARTILE,
                AdEvent.AdEventType.COMPLETED, AdEvent.AdEventType.ALL_ADS_COMPLETED}) {
            adEventListener.onAdEvent(new AdEvent() {
                @Override
                public AdEventType getType() {
                    return type;
                }
            });
        }
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    public void release() {
        player = null;
    }
}
