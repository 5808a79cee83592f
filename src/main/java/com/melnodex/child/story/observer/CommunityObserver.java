package com.melnodex.child.story.observer;

import com.melnodex.child.story.messagemgr.MessageObserver;

/**
 * Observer of community changes (MessageID.OBSERVER_COMMUNITY).
 */
public interface CommunityObserver extends MessageObserver {
}
