package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.MVCacheMessage;

class MVCacheMgrImpl$11 extends MessageManager.Caller<MVCacheMessage> {
    final MVCacheMgrImpl outer;

    MVCacheMgrImpl$11(MVCacheMgrImpl outer) {
        super();
        this.outer = outer;
    }

    /**
     * Tells every MVCacheMessage observer to clear its state; this caller carries no data of its
     * own.
     */
    @Override
    public void call() {
        ob.clear();
    }
}
