package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.MVCacheMessage;

class MVCacheMgrImpl$9$2 extends MessageManager.Caller<MVCacheMessage> {
    final MVCacheMgrImpl$9 parent;
    final String savePath;

    MVCacheMgrImpl$9$2(MVCacheMgrImpl$9 parent, String savePath) {
        super();
        this.parent = parent;
        this.savePath = savePath;
    }

    /**
     * The flags are set before observers get the path, so an observer reading them sees the
     * download as completed.
     */
    @Override
    public void call() {
        this.parent.outer.isDownloading = false;
        this.parent.outer.isCompleted = true;
        this.parent.outer.isCanceled = false;
        ob.setSavePath(this.savePath);
    }
}
