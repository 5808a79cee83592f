package com.melnodex.base.callback;

/**
 * Works on a data item, with an optional extra argument.
 */
public interface DataProcessor<T> {

    /**
     * What extra holds, and whether it may be null, is up to each caller.
     */
    void onProcess(T data, Object extra);
}
