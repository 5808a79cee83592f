package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.MVCacheMessage;

class MVCacheMgrImpl$16 extends MessageManager.Caller<MVCacheMessage> {
    final MVCacheMgrImpl outer;

    MVCacheMgrImpl$16(MVCacheMgrImpl outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void call() {
        // Reads localUri when the call runs, so observers get whatever the manager holds at
        // delivery.
        ob.setCacheUri(this.outer.localUri);
    }
}
