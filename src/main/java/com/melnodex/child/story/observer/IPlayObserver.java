package com.melnodex.child.story.observer;

/**
 * Told when playing starts or stops.
 */
public interface IPlayObserver extends PlayMessage {
    /**
     * isPlaying is true when playback starts and false when it stops.
     */
    void onPlayStateChanged(boolean isPlaying);
}
