package com.melnodex.child.story.base.network;

import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.http.HttpSession;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Blocking GET/POST over HttpSession, answering with ApiError (success flag, code, body).
 */
public class HttpClient {
    private static HttpClient instance;

    private long timeout;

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
        HttpResult result = new HttpSession().get(params.getBaseUrl());
        return result != null && result.isSuccess() ? result.getDataString("UTF-8") : null;
    }

    public static String buildUrl(String url) {
        return url;
    }
}
