/*
 * Callbacks a refresher uses to report an ad; only onAdShown must be implemented.
 */
package com.melnodex.child.story.ui.controller.ad.refresh;

public abstract class AdListener {
    /**
     * 广告可以展示
     */
    public void onReady() {}

    /**
     * 展示广告时回调
     */
    public abstract void onAdShown(boolean refresh);
}
