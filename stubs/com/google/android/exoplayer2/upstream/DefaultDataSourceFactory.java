/* Stand-in for ExoPlayer 2.12: "plays" a source by reading it through, then reports its states and errors. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/** Opens asset:///, file:// and network addresses. */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                // Unlike ExoPlayer, which reads a scheme-less address as a file path, this throws.
                if (uri == null || uri.getScheme() == null)
                    throw new IOException("No address to play");
                switch (uri.getScheme()) {
                    case "asset":
                        return context.getAssets().open(uri.getPath().substring(1));
                    case "file":
                        return new FileInputStream(uri.getPath());
                    // Content addresses also go here; ExoPlayer reads them through ContentResolver
                    // instead.
                    default:
                        URLConnection connection = new URL(uri.toString()).openConnection();
                        connection.setRequestProperty("User-Agent", userAgent);
                        return connection.getInputStream();
                }
            }
        };
    }
}
