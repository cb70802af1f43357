/* Replacement for AndroidVideoCache (com.danikula:videocache, not served): downloads each address once to a cache file in the app cache folder. */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A cached address is handed back as the local cache file. An address that is not cached yet
 * starts its download and is handed back as it is, so playback can stream it meanwhile.
 */
public class HttpProxyCacheServer {
    private final File cacheDir;
    private final Map<String, CopyOnWriteArrayList<CacheListener>> listeners = new HashMap<>();
    private final Set<String> downloading = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    /**
     * An uncached address comes back unchanged, whereas AndroidVideoCache returns a local proxy
     * address that serves and caches the stream.
     */
    public String getProxyUrl(String url) {
        File cacheFile = cacheFile(url);
        if (cacheFile.exists())
            return Uri.fromFile(cacheFile).toString();
        startDownload(url);
        return url;
    }

    public synchronized void registerCacheListener(CacheListener listener, String url) {
        if (!listeners.containsKey(url))
            listeners.put(url, new CopyOnWriteArrayList<CacheListener>());
        listeners.get(url).add(listener);
    }

    public synchronized void unregisterCacheListener(CacheListener listener) {
        for (CopyOnWriteArrayList<CacheListener> list : listeners.values())
            list.remove(listener);
    }

    private File cacheFile(String url) {
        // Names come from the address's hash code and length, not the MD5-based name the library
        // uses.
        return new File(cacheDir, Integer.toHexString(url.hashCode()) + "-" + url.length());
    }

    private synchronized void startDownload(final String url) {
        if (!downloading.add(url))
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File cacheFile = cacheFile(url);
                File partFile = new File(cacheFile.getPath() + ".download");
                try {
                    cacheDir.mkdirs();
                    try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(partFile)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1)
                            out.write(buffer, 0, read);
                    }
                    if (!partFile.renameTo(cacheFile))
                        throw new IOException("Could not store " + cacheFile);
                    notifyListeners(url, cacheFile);
                } catch (IOException e) {
                    partFile.delete();
                } finally {
                    synchronized (HttpProxyCacheServer.this) {
                        downloading.remove(url);
                    }
                }
            }
        }).start();
    }

    private void notifyListeners(final String url, final File cacheFile) {
        final CopyOnWriteArrayList<CacheListener> urlListeners;
        synchronized (this) {
            urlListeners = listeners.get(url);
        }
        if (urlListeners == null)
            return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Listeners hear only once, at 100 percent, when the download ends, whereas the
                // library reports progress as it caches.
                for (CacheListener listener : urlListeners)
                    listener.onCacheAvailable(cacheFile, url, 100);
            }
        });
    }
}
