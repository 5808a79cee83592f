/*
 * Groups the listener interfaces for cache hits and misses, the start and result of the remote
 * load, and errors carrying the HttpResult.
 */
package com.melnodex.child.story.base.network;

import com.melnodex.child.story.base.http.HttpResult;

/**
 * Callbacks of DuoHttpRequest.
 */
public class HttpCallbacks {

    public interface CacheListener<T> {
        void onCacheHit(T data);

        void onCacheMiss();
    }

    public interface RemoteListener<T> {
        void onRemoteStart();

        void onRemoteResult(T data);
    }

    public interface ErrorListener {
        void onError(HttpResult result);
    }
}
