/*
 * Runs one HTTP request for a parser-typed result, checking the cache first. An entry point stores
 * the URL, listeners and flags in fields, then call() runs either on a NET pool thread or, for
 * syncPost, on the caller's thread. call() first tries the stored "HTTP_CACHE" bytes and reports a
 * hit or miss. It then fetches with retries, parses through the parser, reports the remote result
 * or an error, and writes fresh successes back to the cache. Each listener callback goes through a
 * helper that either posts to the main handler or calls directly, depending on
 * _callbackInMainThread, and because request state lives in fields, an instance serves one request
 * at a time.
 */
package com.melnodex.child.story.base.network;

import android.os.Handler;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.App;
import com.melnodex.child.story.cache.CacheStore;
import com.melnodex.child.story.base.http.HttpHelper;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.http.HttpSession;
import com.melnodex.child.story.data.parser.Parser;
import com.melnodex.child.story.api.CacheUtil;
import com.melnodex.child.story.data.parser.ParseResult;
import com.melnodex.child.story.data.mgr.ProxyManager;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.core.thread.DuoThreadPool;

/**
 * T is the parsed result type; V is the parser type given to the constructor, which also
 * serializes results for storing in the cache.
 */
public class DuoHttpRequest<T, V extends Parser<T>> extends MessageManager.Runner {
    private static String TAG = "DuoHttpRequest";
    HttpCallbacks.CacheListener<T> _cacheListener;
    HttpCallbacks.RemoteListener<T> _remoteListener;
    HttpCallbacks.ErrorListener _errorListener;
    private Parser<T> _translater;
    private RequestUrl _url;
    private Object _parameter;
    private boolean _cancelRequest = false;
    private boolean _isGet = true;
    /**
     * When true, listeners run on the main thread through _handler; syncPost forces it false so
     * callbacks run on the calling thread.
     */
    private boolean _callbackInMainThread = true;
    private Handler _handler = App.getMainHandler();

    /**
     * When set and a valid cache hit has been delivered, call() stops before any network work.
     */
    private boolean _cacheReturn;
    private boolean _skipCache; // 跳过cache

    /**
     * Counts total attempts, not extra retries: the loop in call() stops once four requests have
     * been made.
     */
    private final static int RETRY_TIMES_LIMITE = 4;
    private final static String DATA_PARSE_ERROR = "数据解析错误";

    public DuoHttpRequest(V t) {
        _translater = t;
    }

    /**
     * Only checked after the retry loop, so an in-flight request still makes its attempts;
     * afterwards a cancelled request takes the error path instead of being parsed.
     */
    public void CancelRequest() {
        _cancelRequest = true;
    }

    public void asyncGet(RequestUrl reqUrl, HttpCallbacks.RemoteListener<T> rrl, HttpCallbacks.ErrorListener el) {
        asyncGet(reqUrl, null, rrl, el);
    }

    public void asyncGet(RequestUrl reqUrl, Object parameter, HttpCallbacks.RemoteListener<T> rrl, HttpCallbacks.ErrorListener el) {
        asyncGet(reqUrl, parameter, null, rrl, el);
    }

    public void asyncGet(RequestUrl reqUrl, Object parameter, HttpCallbacks.CacheListener<T> cl, HttpCallbacks.RemoteListener<T> rrl, HttpCallbacks.ErrorListener el) {
        asyncGet(reqUrl, parameter, cl, false, rrl, el);
    }

    public void asyncGet(RequestUrl reqUrl, HttpCallbacks.CacheListener<T> cl, HttpCallbacks.RemoteListener<T> rrl, HttpCallbacks.ErrorListener el) {
        asyncGet(reqUrl, null, cl, false, rrl, el);
    }

    public void asyncGet(RequestUrl reqUrl, HttpCallbacks.CacheListener<T> cl, boolean cacheReturn, HttpCallbacks.RemoteListener<T> rrl, HttpCallbacks.ErrorListener el) {
        asyncGet(reqUrl, null, cl, cacheReturn, rrl, el);
    }

    /**
     * All shorter asyncGet overloads end here, passing null or false for what they omit; the
     * fields set here are read later by call() on a NET pool thread.
     */
    public void asyncGet(RequestUrl reqUrl, Object parameter, HttpCallbacks.CacheListener<T> cl, boolean cacheReturn, HttpCallbacks.RemoteListener<T> rrl, HttpCallbacks.ErrorListener el) {
        _url = reqUrl;
        _parameter = parameter;
        _cacheListener = cl;
        _remoteListener = rrl;
        _errorListener = el;
        _cacheReturn = cacheReturn;

        DuoThreadPool.execute(DuoThreadPool.JobType.NET, this);
    }

    /**
     * Unlike the six-argument form, this leaves _parameter as it was and also sets _skipCache.
     */
    public void asyncGet(RequestUrl reqUrl, HttpCallbacks.CacheListener<T> cl, boolean cacheReturn, HttpCallbacks.RemoteListener<T> rrl, HttpCallbacks.ErrorListener el, boolean skipCache) {
        _url = reqUrl;
        _cacheListener = cl;
        _remoteListener = rrl;
        _errorListener = el;
        _cacheReturn = cacheReturn;
        _skipCache = skipCache;

        DuoThreadPool.execute(DuoThreadPool.JobType.NET, this);
    }

    public void asyncPost(RequestUrl reqUrl, HttpCallbacks.CacheListener<T> cl, boolean cacheReturn, HttpCallbacks.RemoteListener<T> rrl, HttpCallbacks.ErrorListener el, boolean skipCache, boolean callbackInMain) {
        _url = reqUrl;

        _cacheListener = cl;
        _remoteListener = rrl;
        _errorListener = el;
        _cacheReturn = cacheReturn;
        _skipCache = skipCache;
        _isGet = false;
        _callbackInMainThread = callbackInMain;

        DuoThreadPool.execute(DuoThreadPool.JobType.NET, this);
    }

    /**
     * Runs call() on the current thread and returns when it finishes, with every listener invoked
     * directly on this thread.
     */
    public void syncPost(RequestUrl reqUrl, HttpCallbacks.CacheListener<T> cl, boolean cacheReturn, HttpCallbacks.RemoteListener<T> rrl, HttpCallbacks.ErrorListener el, boolean skipCache) {
        _url = reqUrl;

        _cacheListener = cl;
        _remoteListener = rrl;
        _errorListener = el;
        _cacheReturn = cacheReturn;
        _skipCache = skipCache;
        _isGet = false;
        _callbackInMainThread = false;

        call();
    }

    /**
     * Cache-only lookup that runs on the caller's thread, calls the listener directly and never
     * touches the network. A hit needs stored bytes that parse to non-null, are not expired and
     * _skipCache unset; any other case ends in onCacheMiss.
     */
    public void getUrlCache(RequestUrl reqUrl, HttpCallbacks.CacheListener<T> cl) {
        _url = reqUrl;
        _cacheListener = cl;
        boolean cacheHandled = false;
        byte[] cacheBytes = null;
        String urlKey = _url.getCacheKey();
        if (null == _cacheListener || StringUtils.isEmpty(urlKey)) {
            cacheHandled = true;
        }
        if (!cacheHandled && null == cacheBytes) {
            cacheBytes = CacheStore.getInstance().getBytes("HTTP_CACHE", urlKey);
        }
        if (cacheBytes == null) {
            cacheHandled = false;
        } else {
            T cacheObj = _translater.parse(cacheBytes);
            if (_skipCache || cacheObj == null
                    || CacheStore.getInstance().isExpired("HTTP_CACHE", urlKey)) {
                cacheHandled = false;
            } else {
                _cacheListener.onCacheHit(cacheObj);
                cacheHandled = true;
            }
        }

        if (!cacheHandled) {
            _cacheListener.onCacheMiss();
        }
    }

    @Override
    public void call() {
        boolean cacheHandled = false;
        String urlKey = _url.getCacheKey();
        byte[] cacheBytes = null;
        T cacheObj = null;
        // With no cache listener or no cache key the lookup is skipped, but cacheBytes stays null,
        // so the next check resets cacheHandled to false and a miss goes through cacheFailed(),
        // which does nothing without a listener.
        if (null == _cacheListener || StringUtils.isEmpty(urlKey)) {
            cacheHandled = true;
        }
        if (!cacheHandled && null == cacheBytes) {
            cacheBytes = CacheStore.getInstance().getBytes("HTTP_CACHE", urlKey);
        }
        if (cacheBytes == null) {
            cacheHandled = false;
        } else {
            // cacheObj is kept even when expired or skipped, so it can be offered as a fallback on
            // every error path below.
            cacheObj = _translater.parse(cacheBytes);
            if (_skipCache || cacheObj == null
                    || CacheStore.getInstance().isExpired("HTTP_CACHE", urlKey)) {
                cacheHandled = false;
            } else {
                cacheHandled = cacheHandler(cacheObj);
            }
        }
        // Only a delivered hit returns here, since cacheHandled is true at this point only when
        // cacheHandler found a listener.
        if (_cacheReturn && cacheHandled) {
            AppLog.d(TAG, "CACHE_RETURN");
            return;
        }

        if (!cacheHandled) {
            cacheFailed();
        }

        // Sent before the connectivity check, so onRemoteStart comes before both the offline error
        // and any remote result.
        remoteStart();

        boolean netAvailable = NetworkStateUtil.isConnected2();
        // Offline: the parsed cache object, fresh or not, goes to onCacheHit before the error, a
        // second time if it was already delivered above.
        if (!netAvailable) {
            HttpResult result = new HttpResult();
            result.errorMessage = "Network is not avaliable";
            if (null != cacheObj) {
                cacheHandler(cacheObj);
            }
            errorHandler(result);
            return;
        }

        // set proxy
        Boolean isOverSea = ProxyManager.getInstance().isProxyEnabled();

        HttpResult result = null;
        int i = 0;
        // Trace for a GET with no proxy: attempts 1 to 3 use HttpHelper.get, and attempt 4 (i ==
        // 3) switches to an HttpSession with a 10 second timeout. A POST uses HttpSession on every
        // attempt.
        do {
            if (isOverSea || i >= 3 || !_isGet) {
                HttpSession session = new HttpSession();
                session.setTimeout(1000 * 10);
                if (isOverSea) {
                    session = ProxyManager.getInstance().applyProxy(session,_url.getUrl());
                }


                if (_isGet) {
                    AppLog.d(TAG, "get :" + _url.getUrl());
                    result = session.get(_url.getUrl());
                } else {
                    AppLog.d(TAG, "post :" + _url.getUrl());
                    AppLog.d(TAG, "post :" + _url.getParams());

                    result = session.post(_url.getUrl(), _url.getParams());
                }
            } else {
                result = HttpHelper.get(_url.getUrl());
            }
            i = i + 1;

            AppLog.d(TAG, "No." + i + " return:" + _url.getUrl());

            // With a proxy, shouldRetry decides from the response body whether to keep using it;
            // after the third attempt it is forced off, so a fourth attempt goes through a plain
            // HttpSession.
            if (isOverSea) {
                isOverSea = ProxyManager.getInstance().shouldRetry(result.getDataString("UTF-8"));
                if (i == 3) {
                    isOverSea = false;
                }
            }
            //retry until it succeeds or retries 4 times
        } while ((result == null || !result.isSuccess()) && i < RETRY_TIMES_LIMITE);

        AppLog.d(TAG, result.getSummary());
        // A cancelled request skips parsing and falls into the else branch, so it reports an error
        // rather than a result.
        if (result.isSuccess() && result.data != null && !_cancelRequest) {
            ParseResult<T> parseResult = _translater.parseResult(result.data);
            // A null ParseResult or null data counts as a failure even after a successful HTTP
            // exchange, and the error message is replaced with DATA_PARSE_ERROR.
            if (parseResult == null || parseResult.data == null) {
                AppLog.d(TAG, "失败：" + result.detail);
                result.errorMessage = DATA_PARSE_ERROR;
                if (null != cacheObj) {
                    cacheHandler(cacheObj);
                }
                errorHandler(result);
                return;
            }
            remoteHandler(parseResult.data);
            // Only a server code of 200 with a cache key is written back, using the URL's cache
            // time and mode; a non-empty message is also saved as that key's signature.
            if (parseResult.code == 200 && !StringUtils.isEmpty(urlKey)) {
                byte value[] = _translater.serialize(parseResult.data);
                if (value != null) {
                    CacheStore.getInstance().putBytes(
                            "HTTP_CACHE", _url.getCacheTime(),
                            _url.getCacheMode(), _url.getCacheKey(), value);
                    if(!StringUtils.isEmpty(parseResult.message)){
                        CacheUtil.saveSignature(_url.getCacheKey(), parseResult.message);
                    }
                }
            }
        } else {
            AppLog.d(TAG, _url.getUrl() + "\r\n" + result.getDataString("UTF-8") + "\r\r" + result.errorMessage);
            // Same fallback as the offline case: any parsed cache object is redelivered before the
            // error.
            if (null != cacheObj) {
                cacheHandler(cacheObj);
            }
            errorHandler(result);
        }

    }

    private void addSig() {
        String newUrl = _url.getUrl();

        String key = _url.getCacheKey();
        if(StringUtils.isEmpty(key) || CacheStore.getInstance().isExpired("HTTP_CACHE", key)){
            CacheUtil.removeCache(_url.getCacheKey());
        } else {
            String sig = CacheUtil.computeSignature(_url.getCacheKey());
            if(!StringUtils.isEmpty(sig)){
                newUrl += "&sig=" + sig;
            }
        }
        _url.setUrl(newUrl);
    }

    /**
     * Returns true whenever a listener exists, meaning the hit was delivered or queued, not that
     * it has already run.
     */
    private boolean cacheHandler(final T data) {
        if (_cacheListener != null) {
            if (_callbackInMainThread) {
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _cacheListener.onCacheHit(data);
                    }
                });
            } else {
                _cacheListener.onCacheHit(data);
            }
            return true;
        }

        return false;
    }

    /**
     * Mirrors cacheHandler for misses; call() ignores the return value.
     */
    private boolean cacheFailed() {
        if (_cacheListener != null) {
            if (_callbackInMainThread) {
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _cacheListener.onCacheMiss();
                    }
                });
            } else {
                _cacheListener.onCacheMiss();
            }
            return true;
        }

        return false;
    }

    private void remoteHandler(final T data) {
        AppLog.d(TAG, "remote Handler");
        if (_remoteListener != null) {
            if (_callbackInMainThread) {
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _remoteListener.onRemoteResult(data);
                    }
                });
            } else {
                _remoteListener.onRemoteResult(data);
            }
        }
    }

    private void remoteStart() {
        if (_remoteListener != null) {
            if (_callbackInMainThread) {
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _remoteListener.onRemoteStart();
                    }
                });
            } else {
                _remoteListener.onRemoteStart();
            }
        }
    }

    /**
     * Receives the HttpResult itself, carrying either the server's failure or an errorMessage set
     * locally for offline or parse failures.
     */
    private void errorHandler(final HttpResult result) {
        if (_errorListener != null) {
            if (_callbackInMainThread) {
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _errorListener.onError(result);
                    }
                });
            } else {
                _errorListener.onError(result);
            }
        }
    }

}
