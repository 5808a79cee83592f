/*
 * The constructor inflates the ad layout into the root, gathers the position ids, picks the ad
 * view style and starts a loop on one Handler. Each round of scheduleAd clears the handler,
 * requests an ad through an AdStartTask when showing is allowed, and queues the next round. A
 * ready ad comes back through onAdReady and is queued as a ShowAdTask by its index; it is shown
 * only if showing is still allowed when that task runs. pause stops the loop until resume, and
 * destroy stops it for good and releases the AdManager.
 */
package com.melnodex.child.story.ui.controller.ad;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ad.AdManager;
import com.melnodex.child.story.ad.AdSwitch;
import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.config.bean.PosIdBean;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.ui.controller.ad.layout.AdLayoutHost;
import com.melnodex.child.story.ui.controller.ad.layout.BaseAdView;
import com.melnodex.child.story.ui.controller.ad.layout.CustomAdView;
import com.melnodex.child.story.ui.controller.ad.layout.ImageAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放页信息流广告：按配置的间隔向 AdManager 要一条原生广告，显示在播放页上。
 */
public class AdController {
    /**
     * Package-visible so HideAdOnErrorTask can check the activity and reset adShowing.
     */
    Activity activity;
    /**
     * True from showAt until refresh or a load error; setVisible uses it to bring the area back.
     */
    boolean adShowing;

    private final Handler handler = new Handler();
    private final View adLayout;
    private final BaseAdView adView;
    private final List<PosIdBean> posIds = new ArrayList<>();
    private final List<AdData> ads = new ArrayList<>();
    /**
     * Checked against the native ad config in canShowAd; setSource changes it and reloads.
     */
    private VideoSource source = VideoSource.Melnodex;
    private boolean visible = true;
    private boolean paused;
    private boolean destroyed;

    public AdController(Activity activity, ViewGroup root) {
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.v_video_ad, root);
        adLayout = root.findViewById(R.id.v_ad_container);
        FrameLayout container = root.findViewById(R.id.v_right);
        ImageView logo = root.findViewById(R.id.iv_logo_right);
        // The main position id always comes first, and extra ids from the config follow in order.
        posIds.add(new PosIdBean(AppConfig.NATIVE_AD_CONF.getAppid(), AppConfig.NATIVE_AD_CONF.getPosid(),
                AppConfig.NATIVE_AD_CONF.getSrctype()));
        if (AppConfig.NATIVE_AD_CONF.getExt() != null) {
            posIds.addAll(AppConfig.NATIVE_AD_CONF.getExt());
        }
        AdLayoutHost host = new AdLayoutHost(container, logo, 0);
        // showtype 2 is the custom style with title and text; every other value shows the image.
        adView = AppConfig.NATIVE_AD_CONF.getShowtype() == 2 ? new CustomAdView(host, posIds) : new ImageAdView(host, posIds);
        adView.prepareViews();
        // The area stays hidden until the first ad arrives; the first request goes out at once.
        setAdShown(false);
        scheduleAd();
    }

    /**
     * Ads show only while the ad switch is on, the page is visible and not paused, and the native
     * ad config allows the current video source.
     */
    private boolean canShowAd() {
        return !destroyed && visible && !paused && AdSwitch.isEnabled()
                && AppConfig.NATIVE_AD_CONF.isNativeAdEnable(source);
    }

    boolean canShowAt(int index) {
        // Also rejects an index that no longer points into ads, which is how a stale ShowAdTask is
        // dropped.
        return canShowAd() && index >= 0 && index < ads.size();
    }

    /**
     * Asks for the next ad, then queues itself again after the configured interval (milliseconds, 10 s at least).
     */
    void scheduleAd() {
        // Clearing the queue cancels the pending round and any show or error task not yet run, so
        // only one ScheduleAdTask is ever queued.
        handler.removeCallbacksAndMessages(null);
        if (destroyed) {
            return;
        }
        // When showing is not allowed, no request is made and the area is hidden, but the next
        // round is still queued.
        if (canShowAd()) {
            AdManager.getInstance(activity, posIds).loadAds(new AdStartTask(this));
        } else {
            setAdShown(false);
        }
        // A configured 5000 becomes 10000, while 30000 stays 30000.
        int interval = Math.max(AppConfig.NATIVE_AD_CONF.getInterval(), 10 * 1000);
        handler.postDelayed(new ScheduleAdTask(this), interval);
    }

    void onAdReady(AdData ad) {
        // The index is fixed when the task is queued. If two ads arrive before either task runs,
        // the first one shown clears the list, so the second task's index 1 is out of range and it
        // is skipped.
        ads.add(ad);
        handler.post(new ShowAdTask(this, ads.size() - 1));
    }

    private void showAt(int index) {
        AdData ad = ads.get(index);
        // Each ad is kept only for its own turn.
        ads.clear();
        adView.show(ad);
        // Reports the impression for the view that now holds the ad.
        ad.trackShow(adView.getAdView(ad), 0);
        adShowing = true;
        setAdShown(true);
    }

    private void setAdShown(boolean shown) {
        adLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (!shown) {
            // Hiding also hides the logo; showing leaves the logo as adView.show set it.
            adView.hideLogo();
        }
    }

    void post(Runnable task) {
        handler.post(task);
    }

    public void setSource(VideoSource source) {
        this.source = source;
        refresh(null);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Hiding keeps adShowing, so the same ad area comes back when the page is visible again;
        // no new request is made here.
        if (!visible) {
            setAdShown(false);
        } else if (adShowing) {
            setAdShown(true);
        }
    }

    /**
     * Drops the ad on screen and asks for a new one at once. The argument is not used.
     */
    public void refresh(Object unused) {
        // Cleared so that setVisible(true) does not bring back the dropped ad.
        adShowing = false;
        setAdShown(false);
        scheduleAd();
    }

    public void pause() {
        paused = true;
        // Cancels the queued round and any pending show, so no request goes out while paused;
        // resume starts a round at once.
        handler.removeCallbacksAndMessages(null);
    }

    public void resume() {
        paused = false;
        scheduleAd();
    }

    public void recycle() {
        // Same as destroy.
        destroy();
    }

    public void destroy() {
        // Once set, any later scheduleAd returns at once, so the loop cannot restart.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        AdManager.getInstance(activity, posIds).release();
    }

    static class HideAdOnErrorTask implements Runnable {
        final AdStartTask task;

        HideAdOnErrorTask(AdStartTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // Runs on the handler; if the activity is finishing it does nothing, otherwise it
            // resets the shown state and hides the area.
            if(this.task.adController.activity != null && !this.task.adController.activity.isFinishing()) {
                this.task.adController.adShowing = false;
                this.task.adController.setAdShown(false);
            }

        }
    }

    static class ScheduleAdTask implements Runnable {
        final AdController controller;

        ScheduleAdTask(AdController controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            // Each round queues the next one from inside scheduleAd.
            this.controller.scheduleAd();
        }
    }

    static class ShowAdTask implements Runnable {
        final AdController controller;
        final int index;

        ShowAdTask(AdController controller, int index) {
            this.controller = controller;
            this.index = index;
        }

        @Override
        public void run() {
            // The check is made when the task runs, not when it was queued, so turning the switch
            // off or hiding the page in between stops the show.
            if(this.controller.canShowAt(this.index)) {
                this.controller.showAt(this.index);
            }

        }
    }
}
