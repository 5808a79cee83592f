package com.gallavia.ksing.player;

/**
 * Events of the recorded video's preview.
 */
public interface VideoPlayerListener {
    /**
     * Passed as an int, while PlayTimer keeps long times.
     */
    void onVideoDuration(int duration);

    void onVideoStarted();

    void onVideoEnded();

    void onVideoError(Exception e);

    void onVideoPlay();

    void onUpdateDisplay();
}
