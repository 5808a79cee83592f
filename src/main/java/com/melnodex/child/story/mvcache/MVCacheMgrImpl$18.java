package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.MVCacheMessage;

/**
 * Has no outer instance because it only reads the static useWoProxy flag, which is taken at
 * delivery time.
 */
final class MVCacheMgrImpl$18 extends MessageManager.Caller<MVCacheMessage> {
    MVCacheMgrImpl$18() {
    }

    @Override
    public void call() {
        ob.setUseWoProxy(MVCacheMgrImpl.useWoProxy);
    }
}
