/*
 * Holds everything one HttpSession request produced: the success flag and code, the body bytes,
 * the requested and redirect urls, and millisecond timings. getDataString decodes the body and
 * getSummary formats a one-line description for logs.
 */
package com.melnodex.child.story.base.http;

import java.io.UnsupportedEncodingException;

/**
 * The outcome of one HttpSession request: status, body and timings (milliseconds).
 */
public class HttpResult {
    public boolean success;
    public int code;
    public String errorMessage;
    public String detail;
    public byte[] data;
    public String url;
    public String redirectUrl;
    /**
     * Set when the object is constructed, not when the request starts.
     */
    public long createTime = System.currentTimeMillis();
    public long startTime;
    public long connectTime;
    public long readTime;
    public long totalTime;

    public boolean isSuccess() {
        return success;
    }

    public String getDataString(String charset) {
        if (data == null) {
            return null;
        }
        try {
            // An unknown charset name falls back to the platform's default charset instead of
            // failing.
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    /**
     * Example: with no body and a 200 code the line ends with "size=0".
     */
    public String getSummary() {
        return "url=" + url + " success=" + success + " code=" + code + " error=" + errorMessage
                + " connect=" + connectTime + "ms read=" + readTime + "ms total=" + totalTime + "ms size="
                + (data == null ? 0 : data.length);
    }
}
