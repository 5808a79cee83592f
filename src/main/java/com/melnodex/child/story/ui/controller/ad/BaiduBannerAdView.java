/*
 * Shows one Baidu banner in a container while visible and passes its events to a play-screen
 * AdListener. setVisible(true) builds the SDK banner once, registers this object as its listener
 * and puts it into the emptied container. setVisible(false) and release both remove and destroy
 * it, so a later setVisible(true) builds a fresh one. The SDK callbacks are forwarded to the
 * listener or only logged.
 */
package com.melnodex.child.story.ui.controller.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.AdViewListener;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.ui.controller.ad.base.AdListener;
import com.melnodex.child.story.ui.controller.ad.base.AdView;

import lib.common.base.log.Logger;

/**
 * Baidu banner of the play screen.
 */
public class BaiduBannerAdView implements AdView, AdViewListener {
    private final Context context;
    private final String posId;
    private final AdListener listener;
    private final ViewGroup container;
    private final int width;
    private final int height;
    /**
     * Null while no banner is shown, which also makes a second setVisible(true) a no-op.
     */
    private com.baidu.mobads.sdk.api.AdView bannerView;

    public BaiduBannerAdView(Context context, String posId, AdListener listener, ViewGroup container,
                             int width, int height) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
        this.container = container;
        this.width = width;
        this.height = height;
    }

    @Override
    public void setVisible(boolean visible) {
        if (!visible) {
            release();
            return;
        }
        if (bannerView != null) {
            return;
        }
        bannerView = new com.baidu.mobads.sdk.api.AdView(context, posId);
        bannerView.setAppSid(AppConfig.APP_ID_CONF.getBaiduId());
        bannerView.setListener(this);
        container.removeAllViews();
        // A width or height of zero or less falls back to MATCH_PARENT or WRAP_CONTENT; for
        // example, width 0 and height 150 give a full-width strip 150 pixels high.
        container.addView(bannerView, new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void release() {
        if (bannerView != null) {
            container.removeView(bannerView);
            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    public void onAdReady() {
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
    }

    @Override
    public void onAdFailed(String reason) {
        Logger.d("BaiduBannerAdView", "onAdFailed: " + reason);
    }

    @Override
    public void onAdClose() {
        if (listener != null) {
            listener.onBannerClose();
        }
    }
}
