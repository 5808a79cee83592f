package com.melnodex.child.story.ui.view.video;

import android.view.View;

/**
 * A player of one video source that the play screen's controls drive.
 */
public interface VideoPlayer {

    int getOriTopMargin();

    int getOriLeftMargin();

    void stop();

    int getDuration();

    int getPlayProgress();

    boolean isFullScreen();

    void showControls();

    void hideControls();

    View getVideoView();

    void pausePlayback();

    void resumePlayback();

    void release();

    /**
     * msec is the target position in milliseconds.
     */
    boolean seekTo(int msec);

    /**
     * Used by the controls to pick the play or pause state.
     */
    boolean isPlaying();
}
