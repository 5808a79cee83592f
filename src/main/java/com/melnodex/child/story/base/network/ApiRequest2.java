package com.melnodex.child.story.base.network;

import network.NetworkError;

/**
 * Callbacks of HttpClient.request: the cached answer, the network answer, the error.
 */
public class ApiRequest2 {

    /**
     * The cached answer (onCache) or that none was usable.
     */
    public static abstract class CacheCallback<T> {
        /**
         * Both methods are empty, so a subclass overrides only the ones it needs.
         */
        public void onCache(T data) {
        }

        public void onCacheFailed() {
        }
    }

    /**
     * A cache callback that is also told the network answer (onSuccess).
     */
    public static abstract class SuccessCallback<T> extends CacheCallback<T> {
        /**
         * Because it is also a CacheCallback, one object can take both roles, as HttpClient.send
         * does.
         */
        public void onSuccess(T data) {
        }
    }

    public interface RemoteCallback<T> {
        void onRemoteStart();

        void onRemoteResult(T data);
    }

    public interface ErrorCallback {
        void onError(NetworkError error);
    }
}
