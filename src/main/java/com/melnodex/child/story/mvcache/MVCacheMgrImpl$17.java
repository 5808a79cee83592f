package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.MVCacheMessage;

class MVCacheMgrImpl$17 extends MessageManager.Caller<MVCacheMessage> {
    final MVCacheMgrImpl outer;

    MVCacheMgrImpl$17(MVCacheMgrImpl outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void call() {
        // Resets observers with status 4. The $7 and $8 callers post the same reset.
        ob.resetStatus(4);
    }
}
