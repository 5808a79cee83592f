package com.melnodex.child.story.mvcache;

/**
 * Defers startCache with the quality captured at construction; it behaves the same as the $10
 * runnable.
 */
class MVCacheMgrImpl$12 implements Runnable {
    final MVCacheMgrImpl outer;
    final String mvQuality;

    MVCacheMgrImpl$12(MVCacheMgrImpl outer, String mvQuality) {
        this.outer = outer;
        this.mvQuality = mvQuality;
    }

    @Override
    public void run() {
        this.outer.startCache(this.mvQuality);
    }
}
