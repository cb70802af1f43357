/* Stand-in for ExoPlayer 2.12: "plays" a source by reading it through, then reports its states and errors. */
package com.google.android.exoplayer2.source;

public final class MediaLoadData {
    public final int dataType;

    public MediaLoadData(int dataType) {
        this.dataType = dataType;
    }
}
