package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.MVCacheMessage;

/**
 * Pushes the manager's cacheUri to every MVCacheMessage observer; the field is read when the call
 * runs, not when posted.
 */
class MVCacheMgrImpl$1 extends MessageManager.Caller<MVCacheMessage> {
    final MVCacheMgrImpl outer;

    MVCacheMgrImpl$1(MVCacheMgrImpl outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void call() {
        ob.setCacheUri(this.outer.cacheUri);
    }
}
