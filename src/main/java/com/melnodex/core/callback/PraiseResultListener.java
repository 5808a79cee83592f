package com.melnodex.core.callback;

/**
 * Receives the result code of a praise (like) request.
 */
public interface PraiseResultListener {

    /**
     * result is the code the praise request gave.
     */
    void onResult(int result);
}
