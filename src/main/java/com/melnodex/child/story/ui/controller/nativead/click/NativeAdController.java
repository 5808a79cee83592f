/*
 * Drives one auto-refreshing native ad slot: each refresh asks AdManager for an ad, binds it with
 * the GDT, Toutiao or Baidu binder according to its runtime type, and shows it through the view
 * factory. A failed or empty load marks the controller failed and starts the Refresher callback
 * once, while a successful load clears that state and stops the callback. adType and loadFailed,
 * which loads set, later decide the flag passed to AutoRefresher.start. stop tears down the GDT
 * ad, the AdManager instance and the callback.
 */
package com.melnodex.child.story.ui.controller.nativead.click;

import android.app.Activity;
import android.view.View;

import com.melnodex.child.story.config.bean.PosIdBean;
import com.melnodex.child.story.ad.AdManager;
import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.ad.item.AdLoadListener;
import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.ad.item.GdtAd;
import com.melnodex.child.story.ad.item.TtAd;
import com.melnodex.child.story.ad.item.BaiduAd;
import com.melnodex.child.story.ui.controller.ad.layout.BaseAdView;
import com.melnodex.child.story.ui.controller.ad.refresh.AdListener;
import com.melnodex.child.story.ui.controller.ad.refresh.AutoRefresher;
import com.melnodex.child.story.ui.controller.ad.refresh.Refresher;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.List;

/**
 * 通用信息流广告控制类
 */

public class NativeAdController extends AutoRefresher {

    private static final String logTag = "";

    private List<PosIdBean> posIds;
    private LayoutSlot layoutSlot;
    private BaseAdView viewFactory;
    /**
     * 广告的加载及显示结果回调
     */
    private AdListener listener;

    /**
     * This is true after a load that errored or gave no ad, and false again after a successful
     * one; it is only set when a callback exists.
     */
    private boolean loadFailed = false;
    /**
     * This holds the source of the last bound ad. It stays NULL until an ad loads and keeps its
     * old value if a later ad matches no known type.
     */
    private AdSrcType adType = AdSrcType.NULL;
    private Refresher callback;

    /**
     * This flag guards callback.start, so repeated failures start the callback only once until
     * resetCallback clears it.
     */
    private boolean showRequested;
    private NativeUnifiedADData gdtAd;

    public NativeAdController(Activity activity, Builder builder) {
        super(activity, builder.position);
        this.posIds = builder.posIds;
        this.layoutSlot = builder.layoutSlot;
        this.viewFactory = builder.viewFactory;
        this.listener = builder.listener;
        this.callback = builder.callback;
        // viewFactory must be set on the builder, because the constructor calls prepareViews on it
        // right away.
        viewFactory.prepareViews();
    }

    private String resolveLayoutId(AdSrcType type) {
        // The layout string picked here is passed on to the binder, which uses it as the key of
        // its EventReporter calls.
        return layoutSlot.getLayout(type, viewFactory.isImageOnly());
    }

    private void onLoadFailed() {
        // Without a callback, a failure changes nothing, so loadFailed stays false.
        if (null == callback) {
            return;
        }
        loadFailed = true;
        viewFactory.hideLogo();

        if (!showRequested) {
            showRequested = true;
            callback.start(true);
        }
    }

    private void resetCallback() {
        if (null != callback) {
            showRequested = false;
            callback.stop();
        }
    }

    @Override
    public void start(boolean isVip) {
        // The flag is forced true when the last ad came from GDT or the last load failed. For
        // example, adType BAIDU with loadFailed false and isVip false gives false.
        super.start(adType == AdSrcType.GDT || loadFailed || isVip);
    }


    @Override
    public void stop() {
        super.stop();
        if (null != gdtAd) {
            gdtAd.destroy();
        }
        AdManager.getInstance(activity, posIds).release();
        resetCallback();
    }


    @Override
    protected void onRefresh() {
        AdManager.getInstance(activity, posIds).loadAds(new AdLoadListener() {

            @Override
            public void onItemReady(AdData adData) {
                // The callback can arrive after the screen closes; a missing or finishing activity
                // drops the ad without binding it or marking a failure.
                if (null == activity || activity.isFinishing()) {
                    return;
                }

                if (adData == null) {
                    onLoadFailed();
                    return;
                }

                View bannerView = viewFactory.getAdView(adData);

                loadFailed = false;
                // A good load undoes a failure: the callback is stopped and can be started again
                // by the next failure.
                resetCallback();

                if (adData instanceof GdtAd) {
                    adType = AdSrcType.GDT;
                    gdtAd = GdtNativeBinder.bind(activity, adData, bannerView, resolveLayoutId(adType),
                            logTag, viewFactory);
                } else if (adData instanceof TtAd) {
                    adType = AdSrcType.TOUTIAO;
                    ToutiaoNativeBinder.bind(activity, adData, bannerView, resolveLayoutId(adType),
                            logTag);
                } else if (adData instanceof BaiduAd) {
                    adType = AdSrcType.BAIDU;
                    BaiduNativeBinder.bind(activity, adData, bannerView, resolveLayoutId(adType), logTag);
                }

                // This runs even when adData matches none of the three types, in which case
                // nothing is bound or tracked.
                viewFactory.show(adData);
                if (null != listener) {
                    listener.onAdShown(false);
                }
            }

            @Override
            public void onLoadError(int adPos) {
                // adPos is not used; an error counts the same as an empty item.
                onLoadFailed();
            }

        });
    }

    /**
     * Maps a screen slot to layout names for each ad source. Each array holds the image-only
     * layout at index 0 and the image-with-text layout at index 1.
     */
    public enum LayoutSlot {
        LEFT(
                new String[]{"baidu_video_native_left", "baidu_video_native_custom_left"},
                new String[]{"gdt_native2_img_left", "gdt_native2_img_text_left"},
                new String[]{"tt_native_img_left", "tt_native_img_text_left"}
        ),
        RIGHT(
                new String[]{"baidu_video_native_right", "baidu_video_native_custom_right"},
                new String[]{"gdt_native2_img_right", "gdt_native2_img_text_right"},
                new String[]{"tt_native_img_right", "tt_native_img_text_right"}
        ),
        GAME(
                new String[]{"game_baidu_native", "game_baidu_native_custom"},
                new String[]{"game_gdt_native2_img", "game_gdt_native2_img_text"},
                new String[]{"game_tt_native_img", "game_tt_native_img_text"}
        );

        String[] baiduLayouts;
        String[] gdtLayouts;
        String[] toutiaoLayouts;

        LayoutSlot(String[] baiduLayouts, String[] gdtLayouts, String[] toutiaoLayouts) {
            this.baiduLayouts = baiduLayouts;
            this.gdtLayouts = gdtLayouts;
            this.toutiaoLayouts = toutiaoLayouts;
        }

        /**
         * For example, GAME with GDT and imgOnly false returns "game_gdt_native2_img_text"; any
         * other source, including NULL, returns an empty string.
         */
        public String getLayout(AdSrcType srcType, boolean imgOnly) {
            if (srcType == AdSrcType.BAIDU) {
                return imgOnly ? baiduLayouts[0] : baiduLayouts[1];
            } else if (srcType == AdSrcType.GDT) {
                return imgOnly ? gdtLayouts[0] : gdtLayouts[1];
            } else if (srcType == AdSrcType.TOUTIAO) {
                return imgOnly ? toutiaoLayouts[0] : toutiaoLayouts[1];
            } else {
                return "";
            }
        }
    }

    public static class Builder {

        private List<PosIdBean> posIds;
        /**
         * This defaults to 0 if setPosition is never called, and it goes to the AutoRefresher
         * constructor.
         */
        private int position;
        private LayoutSlot layoutSlot;
        private BaseAdView viewFactory;
        private AdListener listener;
        private Refresher callback;

        public Builder() {
        }

        public NativeAdController build(Activity activity) {
            return new NativeAdController(activity, this);
        }

        public Builder setViewFactory(BaseAdView viewFactory) {
            this.viewFactory = viewFactory;
            return this;
        }

        public Builder setCallback(Refresher callback) {
            this.callback = callback;
            return this;
        }

        public Builder setPosIds(List<PosIdBean> posIds) {
            this.posIds = posIds;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setListener(AdListener l) {
            this.listener = l;
            return this;
        }

        public Builder setLayoutSlot(LayoutSlot id) {
            this.layoutSlot = id;
            return this;
        }
    }
}
