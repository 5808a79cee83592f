package com.melnodex.child.story.base.http;

/**
 * Plain GET requests through a fresh HttpSession.
 */
public class HttpHelper {

    /**
     * Each call builds its own session, so no state is shared between calls.
     */
    public static HttpResult get(String url) {
        return new HttpSession().get(url);
    }
}
