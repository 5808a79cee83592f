package com.melnodex.child.story.ad.item;

/**
 * Adds start and finish notices, which AdLoader does not call itself.
 */
public interface ExpressAdListener extends AdLoadListener {
    void onLoadStart();

    void onLoadFinish();
}
