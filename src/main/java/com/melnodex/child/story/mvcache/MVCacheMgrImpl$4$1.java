package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.MVCacheMessage;

class MVCacheMgrImpl$4$1 extends MessageManager.Caller<MVCacheMessage> {
    final MVCacheMgrImpl$4 parent;

    MVCacheMgrImpl$4$1(MVCacheMgrImpl$4 parent) {
        super();
        this.parent = parent;
    }

    /**
     * Posted when no network is available; it sets observers to status 3.
     */
    @Override
    public void call() {
        ob.setStatus(3);
    }
}
