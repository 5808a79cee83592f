package lib.videocache.proxy;

import java.io.File;

/**
 * Told how much of a url the proxy cache holds.
 */
public interface CacheProgressListener {

    void onCacheFinished(File cacheFile, String url, int percentsAvailable);
}
