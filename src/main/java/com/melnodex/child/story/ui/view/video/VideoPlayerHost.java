package com.melnodex.child.story.ui.view.video;

import com.melnodex.child.story.data.VideoSource;

/**
 * The screen that hosts a VideoPlayer: it gives each player the controls for its source.
 */
public interface VideoPlayerHost {

    /**
     * Called once for each player and source; the returned controller receives that player's
     * state.
     */
    VideoController createController(VideoPlayer player, VideoSource source);
}
