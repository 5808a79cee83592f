package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.MVCacheMessage;

class MVCacheMgrImpl$7 extends MessageManager.Caller<MVCacheMessage> {
    final MVCacheMgrImpl outer;

    MVCacheMgrImpl$7(MVCacheMgrImpl outer) {
        super();
        this.outer = outer;
    }

    /**
     * Resets observers with status 4, the same reset that $8 and $17 post.
     */
    @Override
    public void call() {
        ob.resetStatus(4);
    }
}
