/*
 * Lists the message channels, and each constant names, through getObserverClass, the observer type
 * that listens on that channel. Every constant overrides the abstract method, so a lookup needs no
 * default case. OBSERVER_ID_RESERVE returns null, so callers asking for its observer class get
 * null rather than a type.
 */
package com.melnodex.child.story.messagemgr;

import com.melnodex.child.story.observer.CommunityObserver;
import com.melnodex.child.story.observer.MVCacheMessage;
import com.melnodex.child.story.listener.StoryLoadListener;
import com.melnodex.child.story.observer.PlayMessage;

/**
 * 消息ID
 */
public enum MessageID {
    OBSERVER_ID_RESERVE() {

        @Override
        public Class<? extends MessageObserver> getObserverClass() {
            return null;
        }
    },

    /**
     * 播放
     */
    OBSERVER_PLAY {
        @Override
        public Class<? extends MessageObserver> getObserverClass() {
            return PlayMessage.class;
        }
    },


    /**
     * 视频缓存
     */
    OBSERVER_MVCACHE {
        @Override
        public Class<? extends MessageObserver> getObserverClass() {
            return MVCacheMessage.class;
        }
    },

    /**
     * 支付
     */
    OBSERVER_PAY {
        @Override
        public Class<? extends MessageObserver> getObserverClass() {
            // The pay channel maps to StoryLoadListener, not to a pay-specific observer.
            return StoryLoadListener.class;
        }
    },

    /**
     * 社区
     */
    OBSERVER_COMMUNITY {
        @Override
        public Class<? extends MessageObserver> getObserverClass() {
            return CommunityObserver.class;
        }
    };

    /**
     * Package-private, so only code in this package can ask a channel for its observer type.
     */
    abstract Class<? extends MessageObserver> getObserverClass();
}
