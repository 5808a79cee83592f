/*
 * A process-wide singleton that runs blocking GET and POST calls through a new HttpSession each
 * time and wraps each HttpResult as an ApiError. It also adapts the ApiRequest2 callbacks to
 * RequestCallbacks, so requests run through RequestFactory's JSON object request. The public
 * request overloads funnel into one private method. send always asks that method to ignore the
 * cache. The timeout set on the singleton applies to every later get and post.
 */
package com.melnodex.child.story.base.network;

import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.http.HttpSession;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import network.NetworkError;

import java.util.List;

/**
 * Blocking GET/POST over HttpSession, answering with ApiError (success flag, code, body).
 */
public class HttpClient {
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static HttpClient instance;

    /**
     * Zero or less keeps HttpSession's own timeout, because newSession applies it only when it is
     * positive.
     */
    private long timeout;

    /**
     * synchronized so two threads that call it first cannot create two instances.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public ApiError get(String url) {
        return ApiError.from(newSession().get(url));
    }

    public ApiError post(String url, List<NameValuePair> params) {
        return ApiError.from(newSession().post(url, params));
    }

    /**
     * A fresh session per call means that concurrent get and post calls share no session state.
     */
    private HttpSession newSession() {
        HttpSession session = new HttpSession();
        if (timeout > 0) {
            session.setTimeout(timeout);
        }
        return session;
    }

    /**
     * GETs the request's full url on the calling thread; the body, or null on failure.
     */
    public static String syncRequest(RequestParams params) {
        // Reads getBaseUrl, not getUrl, and ignores the request's params, headers and body.
        HttpResult result = new HttpSession().get(params.getBaseUrl());
        // A failed request, a null result or a missing body all give null, so callers cannot tell
        // them apart.
        return result != null && result.isSuccess() ? result.getDataString("UTF-8") : null;
    }

    /**
     * Loads the request: the cached answer goes to cache, then the network answer to remote.
     */
    public void request(ApiRequest request, final ApiRequest2.CacheCallback<JSONObject> cache, boolean cacheReturn,
                        final ApiRequest2.RemoteCallback<JSONObject> remote, ApiRequest2.ErrorCallback error) {
        request(request, cache, cacheReturn, remote, error, false);
    }

    private void request(ApiRequest request, final ApiRequest2.CacheCallback<JSONObject> cache, boolean cacheReturn,
                         final ApiRequest2.RemoteCallback<JSONObject> remote, ApiRequest2.ErrorCallback error, boolean ignoreCache) {
        // The cache callback is called directly, so cache must not be null. The remote callback
        // may be null, in which case no remote adapter is made.
        RequestFactory.newJsonObjectRequest().executeIgnoringCache(request, new RequestCallbacks.ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                cache.onCache(result);
            }

            @Override
            public void onNoResult() {
                cache.onCacheFailed();
            }
        }, cacheReturn, remote == null ? null : new RequestCallbacks.RemoteCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                remote.onRemoteResult(result);
            }

            @Override
            public void onNoResult() {
                remote.onRemoteStart();
            }
        }, errorCallback(error), ignoreCache);
    }

    public void request(ApiRequest request, ApiRequest2.SuccessCallback<JSONObject> success, boolean cacheReturn,
                        ApiRequest2.CacheCallback<JSONObject> cache, ApiRequest2.ErrorCallback error) {
        request(request, success, cacheReturn, cache, error, false);
    }

    /**
     * Loads the request: the network answer goes to success, a cached one to cache; with
     * ignoreCache the cached answer is not used.
     */
    public void request(ApiRequest request, final ApiRequest2.SuccessCallback<JSONObject> success, boolean cacheReturn,
                        final ApiRequest2.CacheCallback<JSONObject> cache, ApiRequest2.ErrorCallback error, boolean ignoreCache) {
        // Adapts a SuccessCallback to RemoteCallback: only the network result reaches onSuccess,
        // and the start notification is dropped.
        request(request, cache, cacheReturn, new ApiRequest2.RemoteCallback<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(JSONObject data) {
                success.onSuccess(data);
            }
        }, error, ignoreCache);
    }

    /**
     * Sends the request past the cache: its answer goes to success, a failure to error.
     */
    public void send(ApiRequest request, ApiRequest2.SuccessCallback<JSONObject> success, ApiRequest2.ErrorCallback error) {
        // Passes the same object as success and cache with cacheReturn false and ignoreCache true.
        request(request, success, false, success, error, true);
    }

    /**
     * A null error callback gives null, so RequestFactory receives no error handler.
     */
    private static RequestCallbacks.ErrorCallback errorCallback(final ApiRequest2.ErrorCallback error) {
        if (error == null) {
            return null;
        }
        return new RequestCallbacks.ErrorCallback() {
            @Override
            public void onError(ApiError e) {
                // Carries only the code and message over; the detail and body of the ApiError are
                // dropped.
                error.onError(new NetworkError(e.code, e.message));
            }
        };
    }

    public static String buildUrl(String url) {
        return url;
    }
}
