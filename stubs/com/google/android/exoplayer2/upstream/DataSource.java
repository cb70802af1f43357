/* Stand-in for ExoPlayer 2.12: "plays" a source by reading it through, then reports its states and errors. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    /**
     * ExoPlayer's open takes a DataSpec and returns a length, not a stream.
     */
    InputStream open(Uri uri) throws IOException;
}
