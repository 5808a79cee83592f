package com.melnodex.child.story.mvcache;

import android.net.Uri;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.MVCacheMessage;

class MVCacheMgrImpl$2 extends MessageManager.Caller<MVCacheMessage> {
    final MVCacheMgrImpl outer;
    final Uri cacheUri;

    MVCacheMgrImpl$2(MVCacheMgrImpl outer, Uri cacheUri) {
        super();
        this.outer = outer;
        this.cacheUri = cacheUri;
    }

    /**
     * Passes the captured cacheUri with the flag set to true. By contrast, $3 sends the manager's
     * current cacheUri with false.
     */
    @Override
    public void call() {
        ob.setLocalUri(this.cacheUri, true);
    }
}
