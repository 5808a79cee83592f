package com.melnodex.child.story.ui.controller.ad.base;

/**
 * Callbacks of an ad view of the play screen; both are optional.
 */
public abstract class AdListener {
    /**
     * The ad was closed through its own close button.
     */
    public void onBannerClose() {
    }

    /**
     * The ad is on screen. closeAbility is true when the ad brings its own close button.
     */
    public void onVisibilityChanged(boolean closeAbility) {
    }
}
