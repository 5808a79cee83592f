package com.melnodex.child.story.observer;

/**
 * Told when the play mode changes.
 */
public interface PlayModeObserver extends PlayMessage, BaseObserver {
    /**
     * Being both a PlayMessage and a BaseObserver, it fits either type.
     */
    void onPlayModeChanged(boolean isStart);
}
