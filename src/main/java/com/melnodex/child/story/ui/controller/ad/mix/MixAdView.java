/*
 * Shows native ads from AdManager through a BaseAdView show strategy, with an optional banner
 * AdView as fallback. While visible, load asks AdManager for ads and schedules itself again after
 * interval milliseconds. Each ready ad hides the banner, is drawn and tracked by the strategy, and
 * is reported to the listener. A load error hides the logo and shows the banner instead. The
 * visible flag and the activity's finishing state gate loading and drawing.
 */
package com.melnodex.child.story.ui.controller.ad.mix;

import android.app.Activity;
import android.os.Handler;

import com.melnodex.child.story.ad.AdManager;
import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.ad.item.AdLoadListener;
import com.melnodex.child.story.config.bean.PosIdBean;
import com.melnodex.child.story.ui.controller.ad.base.AdListener;
import com.melnodex.child.story.ui.controller.ad.base.AdView;
import com.melnodex.child.story.ui.controller.ad.layout.BaseAdView;

import java.util.List;

/**
 * Native ads from AdManager, refreshed every interval milliseconds and drawn by the show strategy. When
 * no native ad comes, the banner view (if any) is shown in its place.
 */
public class MixAdView implements AdView, AdLoadListener {
    public enum Position {
        LEFT, RIGHT
    }

    private final Activity activity;
    private final List<PosIdBean> posIds;
    private final int interval;
    private final AdListener listener;
    private final BaseAdView showStrategy;
    private final AdView bannerView;
    private final Handler handler = new Handler();
    private boolean visible;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    /**
     * showStrategy must be set on the builder, because the constructor calls prepareViews on it at
     * once.
     */
    private MixAdView(Activity activity, Builder builder) {
        this.activity = activity;
        this.posIds = builder.posIds;
        this.interval = builder.interval;
        this.listener = builder.listener;
        this.showStrategy = builder.showStrategy;
        this.bannerView = builder.bannerView;
        showStrategy.prepareViews();
    }

    private void load() {
        // Removing the queued task first keeps a single refresh pending, however often load runs.
        handler.removeCallbacks(refreshTask);
        if (!visible || activity.isFinishing()) {
            return;
        }
        // AdManager is looked up with the same activity and position list here and in release.
        AdManager.getInstance(activity, posIds).loadAds(this);
        // With an interval of 0 or less there is one load per setVisible(true) and no repeat; with
        // 30000 the next load runs 30 seconds after this one.
        if (interval > 0) {
            handler.postDelayed(refreshTask, interval);
        }
    }

    @Override
    public void onItemReady(AdData item) {
        if (!visible || activity.isFinishing()) {
            return;
        }
        // The banner fallback is turned off whenever a native ad arrives; for the banner views in
        // this package that destroys their SDK view.
        if (bannerView != null) {
            bannerView.setVisible(false);
        }
        showStrategy.show(item);
        item.trackShow(showStrategy.getAdView(item), 0);
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
    }

    @Override
    public void onLoadError(int errCode) {
        showStrategy.hideLogo();
        if (bannerView != null) {
            // Passing the current flag means the banner is shown only while this view is visible;
            // when this view is hidden, the banner gets setVisible(false).
            bannerView.setVisible(visible);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            load();
        } else {
            handler.removeCallbacks(refreshTask);
            showStrategy.hideLogo();
        }
    }

    @Override
    public void release() {
        visible = false;
        handler.removeCallbacks(refreshTask);
        AdManager.getInstance(activity, posIds).release();
        showStrategy.hideLogo();
        if (bannerView != null) {
            bannerView.release();
        }
    }

    public static class Builder {
        private List<PosIdBean> posIds;
        private Position position;
        private int interval;
        private AdListener listener;
        private BaseAdView showStrategy;
        private AdView bannerView;

        public Builder setPosIds(List<PosIdBean> posIds) {
            this.posIds = posIds;
            return this;
        }

        public Builder setPosition(Position position) {
            this.position = position;
            return this;
        }

        public Builder setInterval(int interval) {
            this.interval = interval;
            return this;
        }

        public Builder setListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setShowStrategy(BaseAdView showStrategy) {
            this.showStrategy = showStrategy;
            return this;
        }

        public Builder setBannerView(AdView bannerView) {
            this.bannerView = bannerView;
            return this;
        }

        public MixAdView build(Activity activity) {
            return new MixAdView(activity, this);
        }
    }
}
