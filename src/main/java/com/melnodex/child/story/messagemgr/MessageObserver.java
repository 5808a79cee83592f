package com.melnodex.child.story.messagemgr;

/**
 * Marker for every observer that MessageManager keeps under a MessageID.
 */
public interface MessageObserver {
}
