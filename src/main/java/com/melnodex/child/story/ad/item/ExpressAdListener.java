package com.melnodex.child.story.ad.item;

/**
 * Adds start and finish notices, which AdLoader does not call itself, and the click and close
 * notices of express ads.
 */
public interface ExpressAdListener extends AdLoadListener {
    void onLoadStart();

    void onLoadFinish();

    void onAdClicked();

    void onAdClosed();
}
