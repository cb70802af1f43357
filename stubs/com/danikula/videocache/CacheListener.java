/* Replacement for AndroidVideoCache (com.danikula:videocache, not served): downloads each address once to a cache file in the app cache folder. */
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
