/*
 * Base for an ad from any network: it records its load time, decides expiry from
 * getValidMinutes(), and wraps show and click with a DownloadStats log entry before handing off to
 * the subclass. Subclasses supply the title, image, icon and logo URLs, whether it is an app ad,
 * and a source label used by the logs and by the loader's filtering.
 */
package com.melnodex.child.story.ad.item;

import android.view.View;

import lib.base.common.time.DateTime;

import com.melnodex.child.story.logs.DownloadStats;

public abstract class AdData {

    private static final String SHOW_EVENT = "show";
    private static final String CLICK_EVENT = "click";

    private int position;
    private int priority;
    private String tag;
    private int retryCount;

    // 加载时间，用于判断是否过期
    private DateTime loadTime = null;

    public AdData(){
        loadTime = new DateTime();
    }

    // 提供给外部使用的数据，等数据
    public String getTag() {
        return tag;
    }

    public int getPosition() {
        return position;
    }

    public int getPriority() {
        return priority;
    }

    public int getRetryCount() {
        return retryCount;
    }

    // 广告已过期或不可用时返回true
    public boolean isAvailable() {
        final int valid_minutes = getValidMinutes();
        // A non-positive validity, the default, means the ad never counts as expired.
        if (valid_minutes <= 0)
            return false;
        if (loadTime == null)
            return true;
        DateTime now = new DateTime();
        // Otherwise the ad counts as expired once now is after loadTime.offset(60,
        // getValidMinutes()).
        DateTime after = loadTime.offset(60, getValidMinutes());
        return now.after(after);
    }

    public final void trackClick(View view, int entrance) {
        // Logs the click with entrance and source before the subclass handles it.
        DownloadStats.emptyIntLog(entrance, getSource(), CLICK_EVENT);
        handleClick2(view);
    }

    public final void trackShow(View view, int entrance) {
        // Logs the show event first, then registers the view with the subclass.
        DownloadStats.emptyIntLog(entrance, getSource(), SHOW_EVENT);
        registerView(view);
    }

    // 提供给外部设置的接口
    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    // 提供给外部的数据，图片、标题、描述
    public abstract String getTitle2();

    public String getDesc2() {
        return "";
    }

    public abstract String getImageUrl2();

    public abstract String getIconUrl2();

    public abstract String getLogoUrl();

    protected abstract void registerView(View view);

    protected abstract void handleClick2(View v);

    public abstract boolean isAppAd();

    public abstract String getSource();

    /**
     * The default 0 keeps isAvailable() false for subclasses that do not override this.
     */
    protected int getValidMinutes() {
        return 0;
    }
}
