/*
 * Requests one Toutiao express banner through TTAdManagerHolder when the view is made visible, and
 * puts the banner's view into the container when it loads. The visible flag is set first in
 * setVisible, so a load that finishes after hiding is dropped. bannerAd, set only on a successful
 * load, stops further requests while an ad is kept. Hiding clears the container and destroys the
 * ad, so the next setVisible(true) requests a new one.
 */
package com.melnodex.child.story.ui.controller.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.melnodex.child.story.App;
import com.melnodex.child.story.toutiao.TTAdManagerHolder;
import com.melnodex.child.story.ui.controller.ad.base.AdListener;
import com.melnodex.child.story.ui.controller.ad.base.AdView;

import java.util.List;

import lib.common.base.log.Logger;

/**
 * Toutiao express banner of the play screen; the SDK turns to the next ad every interval milliseconds.
 */
public class ToutiaoBannerAdView implements AdView, TTAdNative.NativeExpressAdListener {
    private final Activity activity;
    private final String posId;
    private final int interval;
    private final ViewGroup container;
    private final AdListener listener;
    /**
     * Null until onNativeExpressAdLoad keeps an ad, and null again after release.
     */
    private TTNativeExpressAd bannerAd;
    private boolean visible;

    public ToutiaoBannerAdView(Activity activity, String posId, int interval, ViewGroup container,
                               AdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.interval = interval;
        this.container = container;
        this.listener = listener;
    }

    @Override
    public void setVisible(boolean visible) {
        // Stored before release so that onNativeExpressAdLoad sees false and ignores a result
        // still in flight.
        this.visible = visible;
        if (!visible) {
            release();
            return;
        }
        if (bannerAd != null) {
            return;
        }
        TTAdManagerHolder.init(App.getContext());
        // Exactly one ad is requested, which is why only the first list element is used later.
        AdSlot slot = new AdSlot.Builder().setCodeId(posId).setSupportDeepLink(true).setAdCount(1).build();
        TTAdManagerHolder.get().createAdNative(activity).loadBannerExpressAd(slot, this);
    }

    @Override
    public void release() {
        container.removeAllViews();
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    @Override
    public void onError(int code, String message) {
        Logger.d("ToutiaoBannerAdView", "onError: " + code + " " + message);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // A null or empty list, a finishing activity or a hidden view all leave the container
        // untouched.
        if (!visible || activity.isFinishing() || ads == null || ads.isEmpty()) {
            return;
        }
        bannerAd = ads.get(0);
        // The SDK is given the interval in milliseconds, with no conversion.
        bannerAd.setSlideIntervalTime(interval);
        View view = bannerAd.getExpressAdView();
        container.removeAllViews();
        container.addView(view);
        bannerAd.render();
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
    }
}
