package com.melnodex.child.story.observer;

import com.melnodex.child.story.messagemgr.MessageObserver;

/**
 * Base of the listener interfaces kept by EventCenter and MessageManager.
 */
public interface BaseObserver extends MessageObserver {
}
