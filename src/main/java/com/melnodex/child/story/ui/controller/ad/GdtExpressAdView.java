/*
 * Shows GDT express ads in a container while visible, fetching a fresh one from a GdtExpressLoader
 * every interval milliseconds. setVisible(true) calls load, which asks the loader for an ad with
 * this object as the AdLoadListener and schedules the next load on a Handler. onItemReady then
 * swaps the ad's view into the container, makes the parent view visible, tracks the show and tells
 * the listener. The visible flag gates every step: once it is false, the pending refresh is
 * cancelled and late results are dropped.
 */
package com.melnodex.child.story.ui.controller.ad;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.ad.GdtExpressLoader;
import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.ad.item.AdLoadListener;
import com.melnodex.child.story.ad.item.GdtExpressAdItem;
import com.melnodex.child.story.ui.controller.ad.base.AdListener;
import com.melnodex.child.story.ui.controller.ad.base.AdView;

import lib.common.base.log.Logger;

/**
 * GDT express (template) ad of the play screen: each refresh puts a new ad view into the
 * container and shows the parent view.
 */
public class GdtExpressAdView implements AdView, AdLoadListener {
    private final Context context;
    private final Builder builder;
    /**
     * Built with the constructing thread's Looper, so this view must be created on a thread that
     * has one, normally the main thread.
     */
    private final Handler handler = new Handler();
    private boolean visible;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    private GdtExpressAdView(Context context, Builder builder) {
        this.context = context;
        this.builder = builder;
    }

    /**
     * load and release both go through this, so both reach the loader that matches the builder's
     * size and ids.
     */
    private GdtExpressLoader getLoader() {
        return GdtExpressLoader.getInstance(context, builder.width, builder.height, builder.appId, builder.posId);
    }

    private void load() {
        // Dropping any queued refresh first keeps at most one pending, even when load is reached
        // from both setVisible and the timer.
        handler.removeCallbacks(refreshTask);
        if (!visible) {
            return;
        }
        getLoader().load(this);
        // An interval of zero or less means a single load with no repeat.
        if (builder.interval > 0) {
            handler.postDelayed(refreshTask, builder.interval);
        }
    }

    @Override
    public void onItemReady(AdData item) {
        // Results that arrive after the view was hidden, or that are of another item type, are
        // dropped.
        if (!visible || !(item instanceof GdtExpressAdItem)) {
            return;
        }
        View adView = ((GdtExpressAdItem) item).getAd();
        // An Android view can have only one parent, so a view reused from an earlier show is
        // detached first; otherwise addView would throw.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        builder.container.removeAllViews();
        builder.container.addView(adView);
        builder.parentView.setVisibility(View.VISIBLE);
        item.trackShow(adView, 0);
        if (builder.listener != null) {
            builder.listener.onVisibilityChanged(false);
        }
    }

    @Override
    public void onLoadError(int errCode) {
        Logger.d(builder.key, "express ad error: " + errCode);
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            load();
        } else {
            // Hiding only stops the refresh timer; the current ad view stays in the container
            // until release.
            handler.removeCallbacks(refreshTask);
        }
    }

    @Override
    public void release() {
        visible = false;
        handler.removeCallbacks(refreshTask);
        getLoader().detach();
        builder.container.removeAllViews();
    }

    public static class Builder {
        private String appId;
        private String posId;
        private String key;
        private int interval;
        private AdListener listener;
        private int width;
        private int height;
        private ViewGroup container;
        private View parentView;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setPosId(String posId) {
            this.posId = posId;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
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

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder setParentView(View parentView) {
            this.parentView = parentView;
            return this;
        }

        public GdtExpressAdView build(Context context) {
            return new GdtExpressAdView(context, this);
        }
    }
}
