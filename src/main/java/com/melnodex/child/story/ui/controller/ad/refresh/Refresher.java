package com.melnodex.child.story.ui.controller.ad.refresh;

/**
 * Starts and stops timed ad refresh for one ad slot.
 */
public interface Refresher {
    /**
     * @param refreshOnly
     * true：立即刷新一次广告，并设置定时刷新
     * false：只设置定时刷新广告
     */
    void start(boolean refreshOnly);

    /**
     * 停止广告刷新任务
     */
    void stop();
}
