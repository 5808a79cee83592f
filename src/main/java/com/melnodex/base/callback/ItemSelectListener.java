package com.melnodex.base.callback;

/**
 * Receives the item the user picked.
 */
public interface ItemSelectListener<T> {

    /**
     * Called once for each pick, with that item.
     */
    void onItemSelected(T item);
}
