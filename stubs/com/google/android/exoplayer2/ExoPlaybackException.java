/* Stand-in for ExoPlayer 2.12: "plays" a source by reading it through, then reports its states and errors. */
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(IOException cause) {
        super(cause);
    }
}
