/* Stand-in for ExoPlayer 2.12: "plays" a source by reading it through, then reports its states and errors. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

public final class LoadEventInfo {
    public final Uri uri;

    public LoadEventInfo(Uri uri) {
        this.uri = uri;
    }
}
