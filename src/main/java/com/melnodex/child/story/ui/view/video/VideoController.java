package com.melnodex.child.story.ui.view.video;

import com.melnodex.child.story.media.playlist.PlayerState;

/**
 * The controls that a VideoPlayer reports its state to.
 */
public interface VideoController {

    /**
     * Shows or hides these controls.
     */
    void setVisible(boolean visible);

    /**
     * Receives each new playing state of the player.
     */
    void updatePlayState(PlayerState state);
}
