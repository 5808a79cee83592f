package com.melnodex.child.story.base.http;

/**
 * Progress of an asynchronous HttpSession request, called on the session's handler thread.
 */
public interface HttpSessionCallback {
    void onStart(HttpSession session, int totalLength, HttpResult result);

    void onProgress(HttpSession session, int total, int current, byte[] data, int length);

    void onFinish(HttpSession session, HttpResult result);

    /**
     * onFailed is the failure end of a request; its result carries the code and error message.
     */
    void onFailed(HttpSession session, HttpResult result);
}
