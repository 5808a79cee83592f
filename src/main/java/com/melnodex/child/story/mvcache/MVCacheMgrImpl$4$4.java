package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.MVCacheMessage;

class MVCacheMgrImpl$4$4 extends MessageManager.Caller<MVCacheMessage> {
    final MVCacheMgrImpl$4 parent;

    MVCacheMgrImpl$4$4(MVCacheMgrImpl$4 parent) {
        super();
        this.parent = parent;
    }

    /**
     * Posted when the url is empty or no resolver is set; it sets status 1.
     */
    @Override
    public void call() {
        ob.setStatus(1);
    }
}
