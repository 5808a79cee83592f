package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.MVCacheMessage;

class MVCacheMgrImpl$4$2 extends MessageManager.Caller<MVCacheMessage> {
    final MVCacheMgrImpl$4 parent;

    MVCacheMgrImpl$4$2(MVCacheMgrImpl$4 parent) {
        super();
        this.parent = parent;
    }

    /**
     * Posted once the retry or error limit is exceeded; it sets the same status 3 as the
     * no-network case.
     */
    @Override
    public void call() {
        ob.setStatus(3);
    }
}
