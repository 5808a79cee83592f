package com.melnodex.child.story.ui.controller.ad.base;

/**
 * One ad slot of the play screen.
 */
public interface AdView {
    /**
     * true starts showing (and refreshing) ads, false stops and hides them.
     */
    void setVisible(boolean visible);

    /**
     * Frees the ad and its views and stops any refresh of this slot.
     */
    void release();
}
