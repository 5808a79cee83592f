package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.MVCacheMessage;

class MVCacheMgrImpl$6 extends MessageManager.Caller<MVCacheMessage> {
    final MVCacheMgrImpl outer;
    final String savePath;

    MVCacheMgrImpl$6(MVCacheMgrImpl outer, String savePath) {
        super();
        this.outer = outer;
        this.savePath = savePath;
    }

    /**
     * The flags are set before observers receive the save path, so an observer reading them sees
     * the completed state.
     */
    @Override
    public void call() {
        this.outer.isDownloading = false;
        this.outer.isCompleted = true;
        this.outer.isCanceled = false;
        ob.setSavePath(this.savePath);
    }
}
