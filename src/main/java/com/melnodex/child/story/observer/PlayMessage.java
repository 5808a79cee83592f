package com.melnodex.child.story.observer;

import com.melnodex.child.story.messagemgr.MessageObserver;

/**
 * Observer of playback (MessageID.OBSERVER_PLAY). Start is the EventBus event sent when a play
 * starts.
 */
public interface PlayMessage extends MessageObserver {

    /**
     * Start has no fields; subscribers learn only that a play began.
     */
    class Start {
    }
}
