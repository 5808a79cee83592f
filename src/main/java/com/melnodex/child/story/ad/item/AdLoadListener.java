/*
 * Receives each ad AdLoader dispatches, and load failure codes.
 */
package com.melnodex.child.story.ad.item;

public interface AdLoadListener {
    void onLoadError(int errCode);

    void onItemReady(AdData item);
}
