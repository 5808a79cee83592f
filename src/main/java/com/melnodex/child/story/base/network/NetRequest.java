package com.melnodex.child.story.base.network;

import com.melnodex.child.story.api.RequestParams;

/**
 * A list request of the older screens, made from the api's RequestParams.
 */
public class NetRequest extends RequestUrl {

    public NetRequest(RequestParams params) {
        // The base url becomes RequestUrl's url, and the request's url becomes its cache key.
        super(params.getBaseUrl(), params.getUrl(), params.getCacheExpire(), params.getCacheType());
    }
}
