/*
 * Shows one GDT unified banner in a container while visible and hands its SDK callbacks to a
 * play-screen AdListener. setVisible(true) creates the banner once, sets its refresh period, puts
 * it into the emptied container and starts loading. setVisible(false) or release removes and
 * destroys it, so the next setVisible(true) starts over with a new banner. Received ads are
 * reported as shown without a close ability, closes are forwarded, and failures are only logged.
 */
package com.melnodex.child.story.ui.controller.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.melnodex.child.story.ui.controller.ad.base.AdListener;
import com.melnodex.child.story.ui.controller.ad.base.AdView;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import lib.common.base.log.Logger;

/**
 * GDT banner of the play screen; the SDK refreshes it every interval milliseconds.
 */
public class GdtBannerAdView implements AdView, UnifiedBannerADListener {
    private final Activity activity;
    private final String posId;
    private final AdListener listener;
    private final ViewGroup container;
    /**
     * Refresh period in milliseconds; the SDK is given it in whole seconds.
     */
    private final int interval;
    private final int width;
    private final int height;
    private UnifiedBannerView bannerView;

    public GdtBannerAdView(Activity activity, String posId, AdListener listener, ViewGroup container,
                           int interval, int width, int height) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
        this.container = container;
        this.interval = interval;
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
        bannerView = new UnifiedBannerView(activity, posId, this);
        // Integer division truncates: 30000 becomes 30, 1500 becomes 1, and anything under 1000
        // becomes 0.
        bannerView.setRefresh(interval / 1000);
        container.removeAllViews();
        // A width or height of zero or less falls back to MATCH_PARENT or WRAP_CONTENT.
        container.addView(bannerView, new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        bannerView.loadAD();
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
    public void onNoAD(AdError error) {
        Logger.d("GdtBannerAdView", "onNoAD: " + error.getErrorMsg());
    }

    @Override
    public void onADReceive() {
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
    }

    @Override
    public void onADClosed() {
        if (listener != null) {
            listener.onBannerClose();
        }
    }
}
