package com.melnodex.core.callback;

/**
 * Tells whether an item is taken.
 */
public interface Filter<T> {

    /**
     * True keeps the item, false drops it.
     */
    boolean accept(T item);
}
