package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.MVCacheMessage;

class MVCacheMgrImpl$3 extends MessageManager.Caller<MVCacheMessage> {
    final MVCacheMgrImpl outer;

    MVCacheMgrImpl$3(MVCacheMgrImpl outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void call() {
        // Uses the manager's cacheUri as read at delivery, with the flag set to false, unlike $2.
        ob.setLocalUri(this.outer.cacheUri, false);
    }
}
