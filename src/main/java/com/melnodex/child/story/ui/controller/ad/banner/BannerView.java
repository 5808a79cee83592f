/*
 * Builds a banner ad area inside a given root view and shows, hides and refreshes it as the host
 * page changes. Views are looked up before the loader is created, since the loader later sizes the
 * banner container. The first visible updateVisibility call sizes that container and picks one
 * refresher from config. Later calls either show the area and start the refresher, when canShowAd
 * allows, or hide it and stop the refresher. BannerStateListener reveals the close button and the
 * container once an ad is shown.
 */
package com.melnodex.child.story.ui.controller.ad.banner;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.config.bean.PosIdBean;

import com.melnodex.child.story.thirdparty.cocos.NativeInteraction;
import com.melnodex.child.story.ui.controller.ad.GdtExpressController;
import com.melnodex.child.story.ui.controller.ad.layout.AdLayoutHost;
import com.melnodex.child.story.ui.controller.ad.layout.BaseAdView;
import com.melnodex.child.story.ui.controller.ad.layout.CustomAdView;
import com.melnodex.child.story.ui.controller.ad.layout.ImageAdView;
import com.melnodex.child.story.ui.controller.nativead.click.NativeAdController;
import com.melnodex.child.story.ui.controller.ad.refresh.AdListener;
import com.melnodex.child.story.ui.controller.ad.refresh.Refresher;
import com.melnodex.child.story.util.DensityUtil;
import lib.common.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class BannerView {
    private final String tag = BannerView.class.getSimpleName();

    protected Activity activity;
    protected View container;
    protected RelativeLayout bannerContainer = null;
    protected ImageView closeButton = null;
    private ImageView logoLeft;
    private FrameLayout leftContainer;

    private boolean pausedByPage;
    /**
     * Set once the refresher has been started with an immediate load; the close button and
     * updateVisibility(false) clear it, so the next show loads an ad at once again.
     */
    private boolean closedByUser = false;
    private boolean pageVisible;
    /**
     * Guards the one-time sizing and refresher choice; it is never cleared, so margins passed in
     * later calls do not resize the banner.
     */
    private boolean adRequested;

    private BannerAdLoader adLoader;

    public BannerView(Activity activity, ViewGroup root) {
        this.activity = activity;
        initViews(root);
        adLoader = new BannerAdLoader();
    }

    private Activity getContext() {
        return activity;
    }

    private void hide() {
        container.setVisibility(View.GONE);

        // 停止刷新广告
        if (adLoader != null) {
            adLoader.stop();
        }
    }

    /**
     * With refreshOnly true the refresher is first started without an immediate load. If
     * closedByUser is still false, the flag is then set and the refresher is started with an
     * immediate load; later calls skip that step until the flag is cleared again.
     */
    private void show(boolean refreshOnly) {
        container.setVisibility(View.VISIBLE);

        if (refreshOnly && adLoader != null) {
            // 设置定时刷新广告
            adLoader.refresh(false);
        }

        // 首次展示时立即刷新一次广告
        if (closedByUser) {
            return;
        }
        closedByUser = true;

        if (adLoader != null) {
            adLoader.refresh(true);
        }
    }

    /**
     * inflateLayout, which subclasses may override, must add views with all these ids to root
     * before the lookups below run.
     */
    private void initViews(ViewGroup root) {
        inflateLayout(root);
        container = root.findViewById(R.id.v_ad_container);
        logoLeft = container.findViewById(R.id.iv_logo_left);
        leftContainer = root.findViewById(R.id.v_left);
        bannerContainer = container.findViewById(R.id.banner_container);

        closeButton = container.findViewById(R.id.iv_close_banner);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closedByUser = false;
                hide();
            }
        });
    }

    /**
     * canShowAd decides from the page visibility; refreshImmediately reaches show as its
     * refreshOnly flag.
     */
    private void refresh(boolean refreshImmediately, boolean pageVisible) {
        if (canShowAd(pageVisible)) {
            show(refreshImmediately);
        } else {
            hide();
        }
    }

    /**
     * Only ever makes the button visible, and only when the banner config marks it closable.
     */
    private void showCloseButton() {
        if (closeButton == null) {
            return;
        }
        if (AppConfig.BANNER_AD_CONF.isBannerClosealbe()) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * TOUTIAO only resizes to the Baidu dimensions and keeps whatever image is already set; any
     * other source only makes the view visible. Sizes are written into the existing layout params.
     */
    private void setLogo(ImageView logoImg, AdSrcType src) {
        if (logoImg == null) {
            return;
        }
        logoImg.setVisibility(View.VISIBLE);
        if (src == AdSrcType.BAIDU) {
            logoImg.setImageResource(R.drawable.ic_logo_baidu);
            ViewGroup.LayoutParams lp = logoImg.getLayoutParams();
            lp.width = (int) activity.getResources().getDimension(R.dimen.baidu_logo_width);
            lp.height = (int) activity.getResources().getDimension(R.dimen.baidu_logo_height);
        } else if (src == AdSrcType.GDT) {
            logoImg.setImageResource(R.drawable.ic_gdt_logo);
            ViewGroup.LayoutParams lp = logoImg.getLayoutParams();
            lp.width = (int) activity.getResources().getDimension(R.dimen.gdt_logo_width);
            lp.height = (int) activity.getResources().getDimension(R.dimen.gdt_logo_height);
        } else if (src == AdSrcType.TOUTIAO) {
            ViewGroup.LayoutParams lp = logoImg.getLayoutParams();
            lp.width = (int) activity.getResources().getDimension(R.dimen.baidu_logo_width);
            lp.height = (int) activity.getResources().getDimension(R.dimen.baidu_logo_height);
        }
    }

    protected boolean canShowAd(boolean pageVisible) {
        return NativeInteraction.showADBanner(pageVisible);
    }

    protected void inflateLayout(ViewGroup root){
        LayoutInflater.from(activity).inflate(R.layout.v_game_ad, root);
    }

    public void release() {
    }

    /**
     * The flag lets resume restart the timed refresh that hide stopped.
     */
    public void pause() {
        Logger.d(tag, "onPagePause");
        hide();
        pausedByPage = true;
    }

    /**
     * Re-checks with the last visibility given to updateVisibility, which is false before any
     * call; clearing the pause flag afterwards means a second resume does not restart the timer
     * again.
     */
    public void resume() {
        Logger.d(tag, "onPageResume");
        refresh(pausedByPage, pageVisible);
        pausedByPage = false;
    }

    /**
     * marginTop acts as a fraction of the full height and is used only on the first visible call.
     * A visible call re-checks through refresh without the timed restart; a hidden call clears
     * closedByUser so the next visible call loads an ad at once.
     */
    public void updateVisibility(boolean visible, float marginTop, float marginBottom) {
        pageVisible = visible;
        if (visible) {
            if (!adRequested) {
                adLoader.layout(marginTop, marginBottom);
                adRequested = true;
            }
            refresh(false, true);
        } else {
            closedByUser = false;
            hide();
        }
    }

    /**
     * Chooses and builds one refresher from AppConfig.GAME_BANNER. refresherInitor stays null for
     * unmatched configs, so refresh and stop then do nothing.
     */
    private class BannerAdLoader {
        int posType;
        int showType;
        private AdSrcType src;
        boolean express;
        private int width, height;
        /**
         * Set only by load, which is reached through layout; before that, start and stop calls do
         * nothing.
         */
        private Refresher refresherInitor;

        private String getAppId() {
            return AppConfig.GAME_BANNER.getAppid();
        }

        private String getPosId() {
            return AppConfig.GAME_BANNER.getPosid();
        }

        /**
         * The first branch handles posType 2 for Baidu, Toutiao and non-express GDT by wrapping
         * one PosIdBean in a native controller; a showType other than 1 or 2 returns with no
         * refresher. The other branches rely on width and height already set by layout: posType 1
         * gives a Baidu or GDT banner, the GDT one using the banner interval, and GDT posType 2
         * express uses the native ad interval.
         */
        public void load() {
            src = AppConfig.GAME_BANNER.getSrc();
            express = AppConfig.GAME_BANNER.isExpress();
            showType = AppConfig.GAME_BANNER.getShowtype();
            posType = AppConfig.GAME_BANNER.getPostype();
            if (posType == 2 && (src == AdSrcType.BAIDU || src == AdSrcType.TOUTIAO
                    || (src == AdSrcType.GDT && !express))) {
                List<PosIdBean> posIds = new ArrayList<>();
                posIds.add(new PosIdBean(getAppId(), getPosId(), src.getValue()));

                BaseAdView adView = null;
                if (showType == 1) {//原生图模
                    adView = new ImageAdView(new AdLayoutHost(leftContainer, logoLeft, 0), posIds);
                } else if (showType == 2) {//自定义
                    adView = new CustomAdView(new AdLayoutHost(leftContainer, logoLeft, 0), posIds);
                }
                if (adView != null) {
                    Refresher listener = new NativeAdController.Builder()
                            .setPosIds(posIds)
                            .setLayoutSlot(NativeAdController.LayoutSlot.GAME)
                            .setPosition(AppConfig.BANNER_AD_CONF.getInterval())
                            .setListener(new BannerStateListener(false, src))
                            .setViewFactory(adView)
                            .build(activity);
                    refresherInitor = listener;
                }
                return;
            }

            if (src == AdSrcType.BAIDU) {
                if (posType == 1) {
                    refresherInitor = new BaiduBanner(activity, getPosId(), new BannerStateListener(false, src), bannerContainer, width, height);
                }
            } else if (src == AdSrcType.GDT) {
                if (posType == 1) {
                    refresherInitor =
                            new GdtBanner(activity, getPosId(), new BannerStateListener(false, src), bannerContainer, AppConfig.BANNER_AD_CONF.getInterval(),
                                    width, height);
                } else if (posType == 2 && express) {
                    refresherInitor = new GdtExpressController.Builder()
                            .setAppId(getAppId())
                            .setPosId(getPosId())
                            .setAdSlotName("game_gdt_express")
                            .setInterval(AppConfig.NATIVE_AD_CONF.getInterval())
                            .setListener(new BannerStateListener(false, src))
                            .setWidth(width)
                            .setHeight(height)
                            .setLeftContainer(leftContainer)
                            .setBannerContainer(bannerContainer)
                            .build(getContext());
                }
            }
        }

        public boolean isSupported() {
            return (src == AdSrcType.BAIDU || src == AdSrcType.GDT || src == AdSrcType.TOUTIAO);
        }

        public void stop() {
            if (refresherInitor != null) {
                refresherInitor.stop();
            }
        }

        public void refresh(boolean refreshImmediately) {
            if (refresherInitor != null) {
                refresherInitor.start(refreshImmediately);
            }
        }

        /**
         * Width is the full height times 1 - 2 * marginTop, at least 200, and height is width / 20
         * * 3 with integer division. Example: full height 1080 and marginTop 0.1 give width 864
         * and height 43 * 3 = 129. A configured size in dp caps each side only when both sides are
         * positive. The container is resized before load so the banner controllers receive the
         * same values.
         */
        public void layout(float marginTop, float marginBottom) {
            AppConfig.isFullScreen(getContext());

            int h = AppConfig.FULL_HEIGHT;
            float scaledHeight = h * (1.0f - 2 * marginTop);
            width = (int) Math.max(scaledHeight, 200.0f);
            height = width / 20 * 3;

            int w = DensityUtil.dip2px(AppConfig.GAME_BANNER.getWidth());
            int he = DensityUtil.dip2px(AppConfig.GAME_BANNER.getHeight());
            if (w > 0 && he > 0) {
                width = Math.min(w, width);
                height = Math.min(he, height);
            }

            Logger.d(tag, "adWidth: " + width + " adHeight: " + height + " width:" + h + " " + scaledHeight);
            Logger.d(tag, "appId: " + getAppId() + " posId: " + getPosId());

            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) bannerContainer.getLayoutParams();
            lp.width = width;
            lp.height = height;
            bannerContainer.setLayoutParams(lp);

            load();
        }
    }

    /**
     * Every refresher built in load gets one of these; onAdShown reveals the close button, if
     * allowed, and the banner container. All of them pass showLogo false, so onAdShown returns
     * before setLogo.
     */
    public class BannerStateListener extends AdListener {
        private boolean showLogo;
        private AdSrcType logoSource;

        public BannerStateListener(boolean showLogo, AdSrcType logoSource) {
            this.showLogo = showLogo;
            this.logoSource = logoSource;
        }

        @Override
        public void onAdShown(boolean refresh) {
            showCloseButton();
            bannerContainer.setVisibility(View.VISIBLE);

            if (!showLogo) {
                return;
            }
            setLogo(logoLeft, logoSource);
        }
    }
}
