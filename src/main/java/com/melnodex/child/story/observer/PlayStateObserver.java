package com.melnodex.child.story.observer;

/**
 * Play observer of the tablet main screen.
 */
public interface PlayStateObserver extends IPlayObserver {
}
