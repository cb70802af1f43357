/* Stand-in for ExoPlayer 2.12: "plays" a source by reading it through, then reports its states and errors. */
package com.google.android.exoplayer2;

public interface Player {
    int STATE_READY = 3;
    int STATE_ENDED = 4;
}
