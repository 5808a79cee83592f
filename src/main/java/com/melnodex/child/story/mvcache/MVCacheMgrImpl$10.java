package com.melnodex.child.story.mvcache;

/**
 * Defers startCache with the quality captured at construction, so later changes to the caller's
 * variable have no effect.
 */
class MVCacheMgrImpl$10 implements Runnable {
    final MVCacheMgrImpl outer;
    final String mvQuality;

    MVCacheMgrImpl$10(MVCacheMgrImpl outer, String mvQuality) {
        this.outer = outer;
        this.mvQuality = mvQuality;
    }

    @Override
    public void run() {
        this.outer.startCache(this.mvQuality);
    }
}
