/*
 * Holds the settings of one request as CacheableRequest reads them. url is the cache key, and
 * baseUrl is the address actually fetched. It also carries the expiry, cache type, POST pairs and
 * throttle interval. getRequestKey derives the throttling key from these values.
 */
package com.melnodex.child.story.api;

import android.text.TextUtils;

import com.melnodex.child.story.net.util.HashUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class RequestParams {
    private String url;
    private String baseUrl;
    /**
     * Defaults to one day: 24 * 3600 = 86400 seconds.
     */
    private int cacheExpireSeconds = 24 * 3600;
    private int cacheTypeValue = 1;
    private HashMap<String, String> headers = null;
    private List<NameValuePair> params;
    /**
     * Zero or less turns off the throttle check in CacheableRequest.
     */
    private int intervalSeconds = 0;
    private String requestBody;

    public String getUrl() {
        return url;
    }

    public int getCacheExpire() {
        return cacheExpireSeconds;
    }

    public int getCacheType() {
        return cacheTypeValue;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public int getIntervalSeconds() {
        return intervalSeconds;
    }

    /**
     * 考虑到防重复点击，利用url或者参数作为一个key.
     */
    public String getRequestKey() {
        // With a url, the key is the url itself. Otherwise the base URL and every name and value
        // are concatenated in list order and hashed, e.g. base "b" with pair (a, 1) hashes "ba1",
        // so requests that differ only in their params are throttled separately.
        String k = getUrl();
        if (!TextUtils.isEmpty(k)) {
            return k;
        }
        StringBuilder builder = new StringBuilder(getBaseUrl());
        if (null != getParams()) {
            for (NameValuePair p : getParams()) {
                builder.append(p.getName());
                builder.append(p.getValue());
            }
        }
        return HashUtil.hash(builder.toString());
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCacheExpire(int expireValue) {
        this.cacheExpireSeconds = expireValue;
    }

    public void setCacheType(int typeValue) {
        this.cacheTypeValue = typeValue;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setIntervalSeconds(int intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

}
