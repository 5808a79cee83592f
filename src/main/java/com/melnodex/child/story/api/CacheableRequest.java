/*
 * Runs one HTTP request with a local byte cache in front of it. call() first parses any cached
 * bytes stored under the url and may hand them to the result callback, then checks connectivity
 * and an optional throttle, fetches with retries, parses the reply and writes it back to the
 * cache. The execute methods fill the instance fields and either queue the instance on the NET
 * thread pool or run call() on the caller's thread. Failure paths deliver any kept cached value
 * again before reporting the error.
 */
package com.melnodex.child.story.api;

import android.os.Handler;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.parser.ParseResult;
import com.melnodex.child.story.data.parser.Parser;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.cache.CacheStore;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.base.network.HttpClient;
import com.melnodex.child.story.base.http.HttpHelper;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.util.ClickDebouncer;
import com.melnodex.child.story.util.NetworkStateUtil;

import java.util.HashMap;

import lib.common.base.log.Logger;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.base.utils.StringUtils;

/**
 * T is the parsed result type; the parser V turns cached or downloaded bytes into T and serializes
 * T back for storage. One instance holds one request's state, and a later execute call overwrites
 * the params and callbacks that call() reads.
 */
public class CacheableRequest<T, V extends Parser<T>> extends EventCenter.HubTask {
    /**
     * 有缓存数据时进行回调.
     */
    private RequestCallbacks.ResultCallback<T> resultCallback;
    /**
     * 远端数据请求并解析成功后回调.
     */
    private RequestCallbacks.RemoteCallback<T> remoteCallback;
    /**
     * 请求失败时回调.
     */
    private RequestCallbacks.ErrorCallback errorCallback;
    /**
     * Set by cancel(); call() checks it only after the network reply, so a cancelled request still
     * runs but then takes the error path instead of parsing and caching.
     */
    private boolean cancelled = false;

    /**
     * 命中缓存后是否直接返回，不再请求网络.
     */
    private boolean returnCache;
    /**
     * 是否不使用缓存数据，即直接请求新数据，避免由于本地数据导致返回相应内容给界面.
     **/
    private boolean ignoreCache;
    /**
     * With 2, a failing request makes at most three attempts (see the loop in call()).
     */
    private static final int MAX_RETRY_COUNT = 2;
    private static HashMap<String, Long> lastRequestTimes = new HashMap<String, Long>();
    /**
     * Only executePost and executeSync set this to false, and no method sets it back to true, so
     * later calls on the same instance also post.
     */
    private boolean isGet = true;
    private RequestParams params;
    /**
     * When true, callbacks are posted to the main handler and run after the notify method returns;
     * when false they run on the thread that runs call().
     */
    private boolean callbackOnMainThread = true;
    /**
     * 解析错误提示信息.
     */
    private static final String parseErrorMessage = "\u6570\u636e\u89e3\u6790\u9519\u8bef";
    private static String LOG_TAG = "DuoHttpRequest";

    private Handler mainHandler = App.getHandler();
    private V parser;

    public CacheableRequest(V parser) {
        this.parser = parser;
    }

    /**
     * Appends the signature saved for the url to the base URL, e.g. base "...?id=1" with stored
     * "abc" becomes "...?id=1&sig=abc". If the cache entry for the url has expired, the stored
     * signature is removed and the base URL stays unchanged.
     */
    private void applySignature() {
        String baseUrl = params.getBaseUrl();
        String url = params.getUrl();
        if (StringUtils.isEmpty(url) || CacheStore.getInstance().isExpired("HTTP_CACHE", url)) {
            // 需要把之前的缓存删除
            CacheUtil.removeCache(params.getUrl());
        } else {
            String oldSig = CacheUtil.computeSignature(params.getUrl());
            if (!StringUtils.isEmpty(oldSig)) {
                baseUrl += "&sig=" + oldSig;
            }
        }
        params.setBaseUrl(baseUrl);
    }

    private boolean notifyEmpty() {
        if (resultCallback != null) {
            if (callbackOnMainThread) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultCallback.onNoResult();
                    }
                });
            } else {
                resultCallback.onNoResult();
            }
            return true;
        }
        return false;
    }

    private boolean notifyResult(final T result) {
        if (resultCallback != null) {
            if (callbackOnMainThread) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultCallback.onResult(result);
                    }
                });
            } else {
                resultCallback.onResult(result);
            }
            return true;
        }
        return false;
    }

    private void notifyError(final ApiError error) {
        if (errorCallback != null) {
            if (callbackOnMainThread) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        errorCallback.onError(error);
                    }
                });
            } else {
                errorCallback.onError(error);
            }
        }
    }

    private void notifyRemote(final T result) {
        Logger.debug(LOG_TAG, "remote Handler");
        if (remoteCallback != null) {
            if (callbackOnMainThread) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        remoteCallback.onResult(result);
                    }
                });
            } else {
                remoteCallback.onResult(result);
            }
        }
    }

    /**
     * call() uses this as the signal that a network request is about to start, not as a failure
     * report.
     */
    private void notifyRemoteFailure() {
        if (remoteCallback != null) {
            if (callbackOnMainThread) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        remoteCallback.onNoResult();
                    }
                });
            } else {
                remoteCallback.onNoResult();
            }
        }
    }

    /**
     * 取消当前请求.
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void call() {
        // resultFromCache is kept so that the failure paths below can fall back to it.
        boolean notified = false;
        T resultFromCache = null;
        String url = params.getUrl();

        // Without a result callback (as in executeRemoteOnly) the cache is not read, though the
        // cache write at the end still runs.
        if (resultCallback != null && !StringUtils.isEmpty(url)) {
            byte[] cached = CacheStore.getInstance().getBytes("HTTP_CACHE", url);
            if (null != cached) {
                resultFromCache = parser.parse(cached);
                // 如果是不忽略缓存的情况，同时缓存结果不为空，那就回调
                if (!ignoreCache && resultFromCache != null && !CacheStore.getInstance().isExpired("HTTP_CACHE", url)) {
                    notifyResult(resultFromCache);
                    notified = true;
                    // A fresh hit with returnCache ends the request here, with no remote callback
                    // and no network call.
                    if (this.returnCache) {
                        Logger.debug(LOG_TAG, "CACHE_RETURN");
                        return;
                    }
                } else if (ignoreCache) {
                    // Under ignoreCache the parsed value is dropped so failures never fall back to
                    // it. Without ignoreCache an expired entry stays here: not delivered now, but
                    // delivered if the request fails.
                    resultFromCache = null;
                }
            }
        }

        if (!notified) {
            this.notifyEmpty();
        }

        // Sent before the connectivity and throttle checks, so the remote callback hears it even
        // when no attempt is made.
        this.notifyRemoteFailure();

        if (!NetworkStateUtil.isConnected2()) {
            ApiError error = new ApiError();
            error.message = "Network is not avaliable";
            if (null != resultFromCache) {
                notifyResult(resultFromCache);
            }
            notifyError(error);
            return;
        }

        // Requests sharing a request key are throttled; the interval goes in as milliseconds, e.g.
        // 3 seconds becomes 3000. An exception from the check is ignored and the request goes
        // ahead.
        if (params.getIntervalSeconds() > 0) {
            try {
                boolean isOk = ClickDebouncer.isAllowedWithin(params.getRequestKey(), params.getIntervalSeconds() * 1000);
                if (!isOk) {
                    ApiError error = new ApiError();
                    error.message = "\u8bf7\u6c42\u8fc7\u4e8e\u9891\u7e41\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
                    if (null != resultFromCache) {
                        notifyResult(resultFromCache);
                    }
                    notifyError(error);
                    return;
                }
            } catch (Exception e) {
            }
        }

        // GET 请求前两次走 HttpDispatcher，之后改用 HttpClient；
        // POST 请求直接用 HttpClient
        ApiError result;
        // For a failing GET: counts 0 and 1 use HttpHelper, count 2 reaches MAX_RETRY_COUNT and
        // uses HttpClient, then the count becomes 3 and the loop ends. A POST uses HttpClient on
        // every attempt. Success ends the loop at once.
        int requestCount = 0;
        while (true) {
            // 优先从 HttpDispatcher 取数据
            if (requestCount >= MAX_RETRY_COUNT || !this.isGet) {
                HttpClient client = new HttpClient();
                client.setTimeout(1000 * 10);
                if (isGet) {
                    Logger.debug(LOG_TAG, "get :" + params.getBaseUrl());
                    result = client.get(params.getBaseUrl());
                } else {
                    Logger.debug(LOG_TAG, "post :" + params.getBaseUrl());
                    Logger.debug(LOG_TAG, "post :" + params.getParams());
                    result = client.post(params.getBaseUrl(), params.getParams());
                }
            } else {
                result = ApiError.from(HttpHelper.get(params.getBaseUrl()));
            }
            requestCount++;
            Logger.debug(LOG_TAG, "No." + requestCount + " return:" + params.getBaseUrl());
            if (result != null && result.isSuccess()) {
                break;
            }
            if (requestCount > MAX_RETRY_COUNT) {
                break;
            }
        }
        Logger.debug(LOG_TAG, result.describe());

        // On success the event records the number of attempts; on failure it records the last code
        // and message.
        HashMap<String, String> eventMap = new HashMap<String, String>();

        if (result.isSuccess()) {
            eventMap.put("times", "" + requestCount);
        } else {
            eventMap.put("times", "failc:" + result.code + "des:" + result.message);
        }
        ShareHelper.onEventWithMap("request_ok_times_fail", eventMap);
        // 返回结果不为空，而且请求无被取消
        if (!result.isSuccess() || result.data == null || cancelled) {
            // The error callback receives the last attempt's ApiError, even when the reply itself
            // succeeded but the request was cancelled.
            Logger.debug(LOG_TAG, params.getBaseUrl() + "\r\n" + result.code + "\r\r" + result.message);
            if (null != resultFromCache) {
                notifyResult(resultFromCache);
            }
            notifyError(result);
            return;
        }

        // Missing parsed data counts as failure; the ApiError's message is replaced with the parse
        // error text before reporting.
        ParseResult<T> dataResult = parser.parseResult(result.data);
        if (null == dataResult || null == dataResult.data) {
            Logger.debug(LOG_TAG, "\u5931\u8d25\uff1a" + result.detail);
            result.message = parseErrorMessage;
            if (null != resultFromCache) {
                notifyResult(resultFromCache);
            }
            notifyError(result);
            return;
        }
        // 回调远端数据到来通知.
        notifyRemote(dataResult.data);

        // 请求成功且有更新数据时，需要存入缓存
        if (dataResult.code == 200 && !StringUtils.isEmpty(url)) {
            // The remote callback has already been notified, so if serialize returns null, only
            // caching is skipped. The reply's message, when present, is kept as the url's
            // signature for applySignature.
            byte[] data = parser.serialize(dataResult.data);
            if (null != data) {
                CacheStore.getInstance().putBytes("HTTP_CACHE", params.getCacheExpire(), params.getCacheType(),
                        params.getUrl(), data);
                if (!StringUtils.isEmpty(dataResult.message)) {
                    CacheUtil.saveSignature(params.getUrl(), dataResult.message);
                }
            }
        }
    }

    /**
     * 执行请求.，允许以空的结果回调.
     *
     * @param params         请求的相关参数，见{@link RequestParams}
     * @param resultCallback 请求如果有结果，会回调(包括缓存数据). 如果为空，没有结果也不回调.
     * @param returnCache    命中缓存后是否直接返回，不再请求网络
     * @param remoteCallback 服务端数据解析成功后回调；resultCallback为空时和{@link #executeRemoteOnly(RequestParams, RequestCallbacks.RemoteCallback,
     *                       RequestCallbacks.ErrorCallback)} 等价
     * @param errorCallback  如果失败，会调用此回调方法. 如果参数为空，不回调.
     */
    public void execute(RequestParams params, RequestCallbacks.ResultCallback<T> resultCallback, boolean returnCache,
                        RequestCallbacks.RemoteCallback<T> remoteCallback, RequestCallbacks.ErrorCallback errorCallback) {
        // ignoreCache, isGet and callbackOnMainThread keep earlier values (false, true and true on
        // a new instance).
        this.params = params;
        this.resultCallback = resultCallback;
        this.remoteCallback = remoteCallback;
        this.errorCallback = errorCallback;
        this.returnCache = returnCache;
        ThreadPool.execute(ThreadPool.ThreadPriority.NET, this);
    }

    public void executeIgnoringCache(RequestParams params, RequestCallbacks.ResultCallback<T> resultCallback, boolean returnCache,
                                     RequestCallbacks.RemoteCallback<T> remoteCallback, RequestCallbacks.ErrorCallback errorCallback, boolean ignoreCache) {
        this.params = params;
        this.resultCallback = resultCallback;
        this.remoteCallback = remoteCallback;
        this.errorCallback = errorCallback;
        this.returnCache = returnCache;
        this.ignoreCache = ignoreCache;
        ThreadPool.execute(ThreadPool.ThreadPriority.NET, this);
    }

    /**
     * 执行请求.，不使用缓存，不允许以空的结果回调，只有在成功的情况下才允许回调成功.
     *
     * @param params         请求的相关参数，见{@link RequestParams}
     * @param remoteCallback 服务端数据解析成功后回调，result不会为null
     * @param errorCallback  当访问发生错误时(包括数据解析错误)
     *                       ，回调此参数提供的回调方法；错误信息会封装在{@link ApiError}
     */
    public void executeRemoteOnly(RequestParams params, RequestCallbacks.RemoteCallback<T> remoteCallback, RequestCallbacks.ErrorCallback errorCallback) {
        execute(params, null, false, remoteCallback, errorCallback);
    }


    public void executePost(RequestParams params, RequestCallbacks.ResultCallback<T> resultCallback, boolean returnCache,
                            RequestCallbacks.RemoteCallback<T> remoteCallback, RequestCallbacks.ErrorCallback errorCallback, boolean ignoreCache,
                            boolean callbackOnMainThread) {
        this.params = params;
        this.resultCallback = resultCallback;
        this.remoteCallback = remoteCallback;
        this.errorCallback = errorCallback;
        this.returnCache = returnCache;
        this.ignoreCache = ignoreCache;
        isGet = false;
        this.callbackOnMainThread = callbackOnMainThread;
        ThreadPool.execute(ThreadPool.ThreadPriority.NET, this);
    }

    /**
     * 从缓存中获取最近一次的成功结果，不进行网络请求.
     *
     * @param params         请求的相关参数，见{@link RequestParams}
     * @param resultCallback 请求如果有结果(缓存数据)，会回调出来. 如果本地为空，resultCallback.{@link RequestCallbacks.ResultCallback#onNoResult()}会被回调.
     */
    public void loadFromCache(RequestParams params, RequestCallbacks.ResultCallback<T> resultCallback) {
        // Runs on the caller's thread and calls resultCallback directly. A result is delivered
        // only if the bytes parse, the entry has not expired and ignoreCache, left by an earlier
        // call, is off; otherwise onNoResult is called.
        this.params = params;
        this.resultCallback = resultCallback;

        String cacheKey = params.getUrl();
        boolean notified = false;

        if (resultCallback != null && !StringUtils.isEmpty(cacheKey)) {
            byte[] data = CacheStore.getInstance().getBytes("HTTP_CACHE", cacheKey);
            if (null != data) {
                T result = parser.parse(data);
                if (!ignoreCache && result != null && !CacheStore.getInstance().isExpired("HTTP_CACHE", cacheKey)) {
                    resultCallback.onResult(result);
                    notified = true;
                }
            }
        }
        if (!notified) {
            resultCallback.onNoResult();
        }
    }

    public void executeSync(RequestParams params, RequestCallbacks.ResultCallback<T> resultCallback, boolean returnCache,
                            RequestCallbacks.RemoteCallback<T> remoteCallback, RequestCallbacks.ErrorCallback errorCallback, boolean ignoreCache) {
        // Blocks the calling thread until every network attempt finishes, as a POST whose
        // callbacks run directly on that thread.
        this.params = params;
        this.resultCallback = resultCallback;
        this.remoteCallback = remoteCallback;
        this.errorCallback = errorCallback;
        this.returnCache = returnCache;
        this.ignoreCache = ignoreCache;
        isGet = false;
        callbackOnMainThread = false;
        call();
    }
}
