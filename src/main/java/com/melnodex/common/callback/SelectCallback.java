package com.melnodex.common.callback;

/**
 * Receives the item the user picked.
 */
public interface SelectCallback<T> {

    void onSelected(T item);
}
