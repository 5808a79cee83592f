/*
 * Describes a request for the older request code: its url, optional POST parameters, and a cache
 * key, a time and a mode that callers interpret. The url can be changed after construction, as
 * NetworkConfig does to append query text.
 */
package com.melnodex.child.story.base.network;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * The address of a request, its POST parameters and how its answer is cached (key, time, mode).
 */
public class RequestUrl {
    private String url;
    private List<NameValuePair> params;
    private String cacheKey;
    private int cacheTime;
    private int cacheMode;

    /**
     * The cache values are stored as given; this class does not check them.
     */
    public RequestUrl(String url, String cacheKey, int cacheTime, int cacheMode) {
        this.url = url;
        this.cacheKey = cacheKey;
        this.cacheTime = cacheTime;
        this.cacheMode = cacheMode;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The only field besides params that can change after construction.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public int getCacheTime() {
        return cacheTime;
    }

    public int getCacheMode() {
        return cacheMode;
    }
}
