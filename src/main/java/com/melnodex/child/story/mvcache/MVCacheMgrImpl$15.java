package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.MVCacheMessage;

/**
 * Delivers oldFileSize to observers. The size is fixed at construction, so observers see the value
 * from posting time.
 */
class MVCacheMgrImpl$15 extends MessageManager.Caller<MVCacheMessage> {
    final MVCacheMgrImpl outer;
    final long oldFileSize;

    MVCacheMgrImpl$15(MVCacheMgrImpl outer, long oldFileSize) {
        super();
        this.outer = outer;
        this.oldFileSize = oldFileSize;
    }

    @Override
    public void call() {
        ob.setOldFileSize(this.oldFileSize);
    }
}
