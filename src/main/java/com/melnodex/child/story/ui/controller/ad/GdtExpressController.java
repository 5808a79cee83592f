/*
 * Wraps a GdtExpressAdView as a Refresher: the constructor copies this Builder's settings into the
 * view's Builder, and start and stop map to setVisible(true) and setVisible(false). The ad slot
 * name is used twice: as the view's log key and as the name BannerShownListener counts shows
 * under. Each shown ad is then forwarded to the refresher listener.
 */
package com.melnodex.child.story.ui.controller.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.ui.controller.ad.refresh.AdListener;
import com.melnodex.child.story.ui.controller.ad.refresh.Refresher;

/**
 * GDT express ad driven as a Refresher: while started, a new ad replaces the old one every
 * interval milliseconds.
 */
public class GdtExpressController implements Refresher {
    private final GdtExpressAdView adView;

    private GdtExpressController(Context context, Builder builder) {
        // leftContainer becomes the container the ad view goes into, and bannerContainer becomes
        // the parent view that is made visible when an ad arrives.
        adView = new GdtExpressAdView.Builder().setAppId(builder.appId).setPosId(builder.posId)
                .setKey(builder.adSlotName).setInterval(builder.interval)
                .setListener(new BannerShownListener(builder.listener, builder.adSlotName))
                .setWidth(builder.width).setHeight(builder.height)
                .setContainer(builder.leftContainer).setParentView(builder.bannerContainer)
                .build(context);
    }

    @Override
    public void start(boolean refreshOnly) {
        // refreshOnly is ignored, and every start triggers an immediate load, because the express
        // view loads whenever it is set visible.
        adView.setVisible(true);
    }

    @Override
    public void stop() {
        // Stopping only ends the timed refresh; the last ad stays on screen.
        adView.setVisible(false);
    }

    /**
     * Unset fields stay null or zero; an interval of zero gives one load per start with no timed
     * refresh.
     */
    public static class Builder {
        private String appId;
        private String posId;
        private String adSlotName;
        private int interval;
        private AdListener listener;
        private int width;
        private int height;
        private ViewGroup leftContainer;
        private View bannerContainer;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setPosId(String posId) {
            this.posId = posId;
            return this;
        }

        public Builder setAdSlotName(String adSlotName) {
            this.adSlotName = adSlotName;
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

        public Builder setLeftContainer(ViewGroup leftContainer) {
            this.leftContainer = leftContainer;
            return this;
        }

        public Builder setBannerContainer(View bannerContainer) {
            this.bannerContainer = bannerContainer;
            return this;
        }

        public GdtExpressController build(Context context) {
            return new GdtExpressController(context, this);
        }
    }
}
