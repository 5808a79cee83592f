/*
 * A RequestParams subclass that ApiRequestFactory fills by copying every setting from one that
 * BabyApi built.
 */
package com.melnodex.child.story.base.network;

import com.melnodex.child.story.api.RequestParams;

/**
 * A request made by ApiRequestFactory: the api's RequestParams.
 */
public class ApiRequest extends RequestParams {

    /**
     * Package-private, so only this package creates these.
     */
    ApiRequest(RequestParams p) {
        setUrl(p.getUrl());
        setBaseUrl(p.getBaseUrl());
        setCacheExpire(p.getCacheExpire());
        setCacheType(p.getCacheType());
        setHeaders(p.getHeaders());
        setIntervalSeconds(p.getIntervalSeconds());
        setParams(p.getParams());
        setRequestBody(p.getRequestBody());
    }
}
