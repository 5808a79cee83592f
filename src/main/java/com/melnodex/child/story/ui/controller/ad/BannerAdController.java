/*
 * Drives the ad strip on the playback page: a left slot filled by BannerAdHolder from the banner
 * config, a right slot filled by NativeAdHolder from the native config, and a close button. The
 * constructor inflates the layout, binds the views and sizes the containers before it builds the
 * holders, because the holders read those containers and sizes when they are created. Page resume,
 * source changes and the close timer all go through refresh, which checks config, VIP state and
 * player state and then calls showAd or hideAd. Page pause and hideAd release both holders.
 * Closing sets isDismissed for three minutes on the shared handler. animateBanner places or scales
 * the strip for the small-screen player.
 */
package com.melnodex.child.story.ui.controller.ad;

import android.app.Activity;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.config.bean.AdBannerBean;
import com.melnodex.child.story.config.bean.PosIdBean;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.ui.controller.ad.base.AdListener;
import com.melnodex.child.story.ui.controller.ad.base.AdView;
import com.melnodex.child.story.ui.controller.ad.mix.MixAdView;
import com.melnodex.child.story.ui.controller.ad.layout.AdLayoutHost;
import com.melnodex.child.story.ui.controller.ad.layout.ImageAdView;
import com.melnodex.child.story.ui.controller.ad.layout.BaseAdView;
import com.melnodex.child.story.ui.controller.ad.layout.CustomAdView;
import com.melnodex.child.story.ui.view.player.BannerAnimator;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.base.utils.CollectionUtil;
import lib.common.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放页Banner广告
 */
public class BannerAdController {
    private final String TAG = BannerAdController.class.getSimpleName();

    protected Activity activity;
    protected View bannerView; // 容器，如果需要显示、隐藏广告设置此
    protected RelativeLayout bannerContainer = null; // banner容器
    protected FrameLayout nativeContainer = null; // native容器
    protected ImageView closeButton = null; // 关闭按钮
    private BannerAdHolder bannerHolder;
    private NativeAdHolder nativeHolder;

    private boolean bannerShown = false;
    /**
     * Set once bannerWidth is known, either from a positive configured width in layoutSizes or
     * from measureOnce after layout; animateBanner does nothing until then.
     */
    private boolean sizeReady = false;
    protected int bannerWidth = 0;
    protected int bannerHeight;
    protected int nativeWidth;
    protected int nativeHeight;
    protected int nativeMeasuredWidth = 0;

    /**
     * Last flag reported by an ad listener; while true, updateCloseButton keeps the close button
     * gone whatever the closable config says.
     */
    private boolean closeHidden = false;

    private VideoSource source = VideoSource.Melnodex;
    /**
     * Bound to the looper of the constructing thread and used only for the close timer, which
     * onPagePause drops with removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();
    private boolean isDismissed; // 是否手动关闭广告
    /**
     * Latest animateBanner arguments received while dismissed; the close timer replays them once
     * with portraitFullscreen false, then clears them.
     */
    private AdAnchorInfo pendingAnchor;
    private boolean wasPaused; // 是否经过暂停
    /**
     * Cleared in small-screen mode 2 so NativeAdListener does not reveal the right container
     * again; set back when animateBanner shows the strip normally.
     */
    private boolean contentVisible = true;

    /**
     * bindViews must come first: it inflates and sizes the containers, and initHolders passes
     * leftContainer, rightContainer and the current bannerWidth and bannerHeight into the ad views
     * it builds.
     */
    public BannerAdController(Activity activity, ViewGroup parent) {
        this.activity = activity;
        bindViews(parent);
        initHolders();
    }

    /**
     * True only when the banner slot itself may show, the bannerSmall config is 2 and the user has
     * not closed the ad; native availability is not checked.
     */
    public boolean canShowSmallBanner() {
        return isBannerAvailable() && AppConfig.BANNER_AD_CONF.getBannerSmall() == 2
                && !isDismissed;
    }

    /**
     * Releases both holders, but sets the strip view GONE only when isFullscreen() is true.
     * Clearing bannerShown lets the next showAd run fully, and wasPaused makes that resume first
     * hide both slots.
     */
    public void onPagePause() {
        Logger.d(TAG, "onPagePause");
        hideAndRelease(isFullscreen());
        bannerShown = false;
        wasPaused = true;
        // 播放暂停取消关闭备份广告的计时
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * pageResume is passed on as showAd's hideRightForHalf; availability is checked with
     * skipDurationCheck true, unlike canShowAd.
     */
    private void refresh(boolean pageResume) {
        if (isAdAvailable(true) && !isDismissed) {
            showAd(pageResume);
        } else {
            hideAd();
        }
    }

    public void onPageResume() {
        Logger.d(TAG, "onPageResume");
        refresh(wasPaused);
        wasPaused = false;
        // 广告已关闭时重新计时恢复
        if (isDismissed) {
            // The pause removed the pending timer, so a dismissed ad waits a full three minutes
            // again from here, not the time that was left.
            scheduleRefresh();
        }
    }

    /**
     * Calls are ignored before sizes are known or when no ad may show; while dismissed only the
     * arguments are stored. portraitFullscreen hides the strip but keeps the native container
     * visible. Otherwise showAnim false restores the untranslated, unscaled strip, and showAnim
     * true applies the bannerSmall style: 0 hides the strip, 2 hides the native slot and moves and
     * scales the strip over anchor, and 1 shifts it sideways.
     */
    public void animateBanner(boolean portraitFullscreen, boolean showAnim, float scale,
                              View anchor) {
        if (!sizeReady) {
            return;
        }
        if (!canShowAd()) {
            return;
        }
        if (isDismissed) {
            pendingAnchor = new AdAnchorInfo(showAnim, scale, anchor);
            return;
        }
        if (portraitFullscreen) {
            bannerView.setVisibility(View.INVISIBLE);
            if (nativeHolder != null) {
                nativeHolder.setContainerVisibility(View.VISIBLE);
            }
            BannerAnimator.reset();
            return;
        } else {
            bannerView.setVisibility(View.VISIBLE);
            contentVisible = true;
        }
        updateCloseButton();
        if (!showAnim) {
            bannerView.setTranslationX(0f);
            bannerView.setTranslationY(0f);
            bannerView.setScaleX(1f);
            bannerView.setScaleY(1f);
        } else {
            int smallType = AppConfig.BANNER_AD_CONF.getBannerSmall();
            if (smallType == 0) { // 小屏关闭
                bannerView.setVisibility(View.INVISIBLE);
            } else if (smallType == 2) { // 小屏显示
                if (nativeHolder != null) {
                    nativeHolder.setContainerVisibility(View.GONE);
                    contentVisible = false;
                }
                if (!isBannerAvailable()) {
                    closeButton.setVisibility(View.GONE);
                }
                contentVisible = false;

                // 播放控制器动画处理
                if (anchor == null) {
                    return;
                }
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                int anchorWidth = anchor.getWidth();
                int width = DensityUtil.getScreenWidth();
                int adWidth = AppConfig.WIDTH;
                // Example: with a 1080 px screen, bannerWidth 600 and a 400 px anchor at x 100,
                // the expression is 480 - (-100) - 100 = 480, so translationX is -480. All terms
                // are int, so each half is truncated.
                float translationX = -((width - bannerWidth) / 2 - (anchorWidth - bannerWidth) / 2 -
                        location[0]);
                // The pivot is the top edge, so the strip's top lands at the anchor's y in window
                // coordinates.
                float translationY = location[1];
                bannerView.setPivotX(width / 2);
                bannerView.setPivotY(0);
                bannerView.setTranslationX(translationX);
                bannerView.setTranslationY(translationY);
                if (bannerWidth != 0) {
                    // 200 / bannerWidth is int division: a width of 100 gives 2, so the scale is
                    // at least 2, while any width above 200 gives 0 and the passed scale stands.
                    scale = Math.max(200 / bannerWidth, scale);
                }
                bannerView.setScaleX(scale);
                bannerView.setScaleY(scale);
            } else if (smallType == 1) {
                int width = DensityUtil.getScreenWidth();
                int totalWidth = bannerWidth + nativeMeasuredWidth;
                // Example: screen 1080, totalWidth 800 and dip2px(70f) of 210 give 210 - 140 = 70
                // px.
                bannerView.setTranslationX(DensityUtil.dip2px(70f) - (width - totalWidth) / 2);
            }
        }
    }

    /**
     * closeHidden wins and hides the button; otherwise the button is shown only if the banner
     * config marks it closable, and it is left as it is when not.
     */
    private void updateCloseButton() {
        if (closeButton == null) {
            return;
        }
        if (closeHidden) {
            closeButton.setVisibility(View.GONE);
        } else if (AppConfig.BANNER_AD_CONF.isBannerClosealbe()) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    private void notifyBannerShown() {
        if (bannerHolder == null) {
            return;
        }
        bannerHolder.setAdVisible(true);
    }

    private Activity getContext() {
        return activity;
    }

    private void hideAd() {
        hideAndRelease(true);
    }

    /**
     * releaseBanner only decides whether the strip view goes GONE; both holders are released
     * either way, so the next showAd must make them visible again.
     */
    private void hideAndRelease(boolean releaseBanner) {
        if (releaseBanner) {
            bannerView.setVisibility(View.GONE);
        }
        BannerAnimator.reset();
        if (bannerHolder != null) {
            bannerHolder.release();
        }
        if (nativeHolder != null) {
            nativeHolder.release();
        }
    }

    /**
     * One-shot timer of 180000 ms. It clears isDismissed first because animateBanner and refresh
     * both stop early while it is set, then replays any stored anchor and refreshes without the
     * resume hiding step; a finishing activity skips all of it.
     */
    private void scheduleRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                isDismissed = false;
                if (pendingAnchor != null) {
                    animateBanner(false, pendingAnchor.showAnim,
                            pendingAnchor.scale, pendingAnchor.anchor);
                    pendingAnchor = null;
                }
                refresh(false);
            }
        }, 3 * 60 * 1000L);
    }

    // 关闭广告，3分钟后恢复广告
    private void onBannerClosed() {
        isDismissed = true;
        bannerShown = false;
        hideAd();
        scheduleRefresh();
    }

    /**
     * bannerShown keeps each show cycle from showing twice. It is reset by onBannerClosed and
     * onPagePause, since both release the ad views. With hideRightForHalf set, both views are first
     * set invisible. A hide call does not take BannerAdHolder's one show slot, so the later true
     * call still reaches the SDK.
     */
    private void showAd(boolean hideRightForHalf) {
        // The strip is made visible on every call, even when bannerShown stops the rest.
        bannerView.setVisibility(View.VISIBLE);
        if (hideRightForHalf) {
            if (bannerHolder != null) {
                bannerHolder.setAdVisible(false);
            }
            if (nativeHolder != null) {
                nativeHolder.setAdVisible(false);
            }
        }
        if (bannerShown) {
            return;
        }
        bannerShown = true;
        // banner 展示
        if (isBannerAvailable()) {
            notifyBannerShown();
        } else {
            // When the banner slot is not allowed, its container is GONE so only the native slot
            // shows.
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
        }
        // native 展示
        if (nativeHolder != null) {
            nativeHolder.setAdVisible(true);
        } else if (isNativeAdEnabled()) {
            nativeHolder = new NativeAdHolder();
            nativeHolder.setAdVisible(true);
        }
    }

    /**
     * The two slot containers are found in parent and the other views in bannerView, so any layout
     * from inflateLayout must supply all these ids. Sizing runs last because layoutSizes uses
     * bannerContainer, nativeContainer and, in the subclass, closeButton.
     */
    private void bindViews(ViewGroup parent) {
        inflateLayout(parent);
        bannerView = parent.findViewById(R.id.v_ad_container);
        logoRight = bannerView.findViewById(R.id.iv_logo_right);
        logoLeft = bannerView.findViewById(R.id.iv_logo_left);
        rightContainer = parent.findViewById(R.id.v_right);
        leftContainer = parent.findViewById(R.id.v_left);
        bannerContainer = bannerView.findViewById(R.id.banner_container);
        nativeContainer = bannerView.findViewById(R.id.native_container);
        closeButton = bannerView.findViewById(R.id.iv_close_banner);
        errorHintView = bannerView.findViewById(R.id.tv_error_hint_title);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBannerClosed();
            }
        });
        layoutSizes();
    }

    /**
     * Uses the position at index 0. The holder is kept only if isAvailable passes, so bannerHolder
     * stays null for a missing id, an unsupported source or a build with no view; each use checks
     * it for null.
     */
    private void initHolders() {
        AdBannerBean.PosId posId = AppConfig.BANNER_AD_CONF.getPosId(0);
        if (posId != null) {
            BannerAdHolder bannerHolder =
                    new BannerAdHolder(posId, AppConfig.BANNER_AD_CONF.getExt());
            if (bannerHolder.isAvailable()) {
                this.bannerHolder = bannerHolder;
            }
        }
        if (isNativeAdEnabled()) {
            nativeHolder = new NativeAdHolder();
        }
    }

    /** 是否展示banner广告 */
    protected boolean isBannerAvailable() {
        // Unlike isAdAvailable this ignores AD_ENABLE, VIP state and the native config. A current
        // item with playState 2 rules it out before TEST_AD is consulted.
        CommonBean bean = PlayerLocator.getPlayer().getCurrent();
        if (bean != null && bean.playState == 2) {
            return false;
        }
        boolean avaliable = AppConfig.BANNER_AD_CONF.isBannerEnable(source,
                PlayerLocator.getPlayer().getBeanId(), false)
                || AppConfig.TEST_AD;
        return avaliable;
    }

    /**
     * Runs after layout through post and records the actual widths only when layoutSizes did not
     * already fix them.
     */
    protected void measureOnce() {
        if (sizeReady) {
            return;
        }
        bannerWidth = bannerContainer.getWidth();
        if (isNativeAdEnabled()) {
            nativeMeasuredWidth = nativeContainer.getWidth();
        }
        sizeReady = true;
    }

    /** 设置布局尺寸 */
    protected void layoutSizes() {
        int w = AppConfig.BANNER_AD_CONF.getBannerWidth();
        // 配置数值均是 dp，需要转换 px
        if (w > 0) {
            w = DensityUtil.dip2px(w);
        }
        // Converted from dp only when positive; zero or negative values reach the layout params
        // unchanged.
        bannerHeight = AppConfig.BANNER_AD_CONF.getBannerHeight();
        if (bannerHeight > 0) {
            bannerHeight = DensityUtil.dip2px(bannerHeight);
        }
        int h = bannerHeight;
        // The native slot matches the banner height, and only falls back to the native config
        // height, used as given, when that is not positive.
        if (h > 0) {
            nativeHeight = h;
        } else {
            nativeHeight = AppConfig.NATIVE_AD_CONF.getHeight();
        }
        if (AppConfig.NATIVE_AD_CONF.getWidth() > 0) {
            nativeWidth = DensityUtil.dip2px(AppConfig.NATIVE_AD_CONF.getWidth());
        } else { // 按比例
            // Example: a 150 px banner height gives a 300 px native width; a negative height gives
            // a negative product, which is replaced by WRAP_CONTENT.
            nativeWidth = bannerHeight * 2;
            if (nativeWidth < 0) {
                nativeWidth = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            }
        }

        ConstraintLayout.LayoutParams bannerParams =
                (ConstraintLayout.LayoutParams) bannerContainer.getLayoutParams();
        bannerParams.width = w;
        bannerParams.height = bannerHeight;

        ConstraintLayout.LayoutParams nativeParams =
                (ConstraintLayout.LayoutParams) nativeContainer.getLayoutParams();
        nativeParams.width = nativeWidth;
        nativeParams.height = nativeHeight;

        // A positive configured width is taken as final, so sizeReady is set now and the posted
        // measureOnce keeps these values.
        if (w > 0) {
            bannerWidth = w;
            if (isNativeAdEnabled()) {
                nativeMeasuredWidth = nativeWidth;
            }
            sizeReady = true;
        }
        // 布局完成后测量实际宽度
        bannerContainer.post(new Runnable() {
            @Override
            public void run() {
                measureOnce();
            }
        });
    }

    private ImageView logoRight;
    private ImageView logoLeft;
    private FrameLayout rightContainer;
    private FrameLayout leftContainer;
    private TextView errorHintView;

    /** 渲染布局，如果需要区分横竖屏布局在子类中实现 override */
    protected void inflateLayout(ViewGroup parent) {
        // Attaches straight to parent, which is where bindViews looks for the slot containers.
        LayoutInflater.from(activity).inflate(R.layout.v_video_ad, parent);
    }

    protected boolean isFullscreen() {
        // The base controller always counts as full screen, so onPagePause always hides the strip
        // view.
        return true;
    }

    public class BannerAdListener extends AdListener {
        @Override
        public void onBannerClose() {
            onBannerClosed();
        }

        @Override
        public void onVisibilityChanged(boolean closeAbility) {
            closeHidden = closeAbility;
            updateCloseButton();
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    private class NativeAdListener extends AdListener {
        @Override
        public void onVisibilityChanged(boolean closeAbility) {
            // While small-screen mode 2 has cleared contentVisible, the native view can neither
            // reveal the right slot nor change the close flag.
            if (!contentVisible) {
                return;
            }
            nativeContainer.setVisibility(View.VISIBLE);
            closeHidden = closeAbility;
            updateCloseButton();
        }
    }

    /**
     * A new source clears a manual close so the ad can show at once; a pending close timer is not
     * removed and still refreshes when it fires.
     */
    public void setSource(VideoSource source) {
        this.source = source;
        isDismissed = false;
        refresh(false);
    }

    /** 是否展示广告，包括banner、native */
    protected boolean canShowAd() {
        // Keeps the duration check (skipDurationCheck false), unlike refresh.
        return isAdAvailable(false);
    }

    /**
     * TEST_AD enables ads for anyone; otherwise ads must be enabled, the user must not be able to
     * use VIP, and either the banner config for the current source or the native config must allow
     * them. getBeanId's value is passed to isBannerEnable as duration. A current item with
     * playState 2 returns false before all of this, even under TEST_AD.
     */
    protected boolean isAdAvailable(boolean skipDurationCheck) {
        boolean available = false;
        CommonBean bean = PlayerLocator.getPlayer().getCurrent();
        if (bean != null && bean.playState == 2) {
            return false;
        }
        int duration = PlayerLocator.getPlayer().getBeanId();
        if (AppConfig.TEST_AD
                || (AppConfig.AD_ENABLE && !UserManager.getInstance().canUseVip()
                && (AppConfig.BANNER_AD_CONF.isBannerEnable(source, duration, skipDurationCheck)
                || AppConfig.NATIVE_AD_CONF.isNativeAdEnable(VideoSource.Melnodex)))) {
            available = true;
        }
        return available;
    }

    protected boolean isNativeAdEnabled() {
        return AppConfig.NATIVE_AD_CONF.isNativeAdEnable(VideoSource.Melnodex)
                || AppConfig.TEST_AD;
    }

    /**
     * Builds the left-slot ad view once at construction; adView stays null for the adType and
     * source pairs it does not handle.
     */
    private class BannerAdHolder {
        int adType; // 广告样式类型
        String appId;
        String posId;
        AdView adView;
        boolean built; // 广告初始化构建完成标志位
        boolean isShown; // 广告展示标志位
        AdSrcType srcType;

        /**
         * Type 1 with any of the three sources, or type 2 with Baidu, Toutiao or non-express GDT,
         * goes through buildAd; type 2 express GDT builds a GDT express view directly and leaves
         * built false. The sizes passed are those at construction, so bannerWidth is 0 when no
         * width was configured.
         */
        public BannerAdHolder(AdBannerBean.PosId posId, List<PosIdBean> ext) {
            if (posId == null) {
                return;
            }
            appId = AppConfig.BANNER_AD_CONF.getAppid();
            this.posId = posId.getPosid();
            this.adType = posId.getType();
            boolean isExpress = AppConfig.BANNER_AD_CONF.isExpress();
            srcType = AppConfig.BANNER_AD_CONF.getSrcType();
            boolean isSupportBanner = adType == 1
                    && (srcType == AdSrcType.TOUTIAO || srcType == AdSrcType.GDT
                    || srcType == AdSrcType.BAIDU);
            boolean isSupportNative = adType == 2
                    && (srcType == AdSrcType.BAIDU || srcType == AdSrcType.TOUTIAO
                    || (srcType == AdSrcType.GDT && !isExpress));
            if (isSupportBanner || isSupportNative) {
                buildAd(ext);
            } else if (srcType == AdSrcType.GDT && adType == 2
                    && isExpress) { // gdt express
                this.adView = new GdtExpressAdView.Builder().setAppId(appId)
                        .setPosId(this.posId).setKey("gdt_express_left")
                        .setInterval(AppConfig.BANNER_AD_CONF.getInterval()).setListener(new BannerAdListener())
                        .setWidth(bannerWidth).setHeight(bannerHeight).setContainer(leftContainer)
                        .setParentView(bannerContainer).build(getContext());
            }
        }

        /**
         * After buildAd, availability means a view was produced; on the express path it only
         * checks the ids and source.
         */
        public boolean isAvailable() {
            if (built) {
                return adView != null;
            }
            return !TextUtils.isEmpty(posId) && !TextUtils.isEmpty(appId)
                    && (srcType == AdSrcType.BAIDU || srcType == AdSrcType.GDT
                    || srcType == AdSrcType.TOUTIAO);
        }

        /**
         * For type 1 an SDK banner view is made and the mix list holds only the ext entries; other
         * types put the holder's own id first. Showtype 1 selects the image layout and 2 the
         * custom one; any other value leaves adView null, so isAvailable fails and the banner view
         * is dropped.
         */
        private void buildAd(List<PosIdBean> ext) {
            built = true;
            List<PosIdBean> list = new ArrayList<>();
            AdView bannerAdView = null;
            if (adType == 1) {
                if (srcType == AdSrcType.TOUTIAO) {
                    bannerAdView = new ToutiaoBannerAdView(activity, posId,
                            AppConfig.BANNER_AD_CONF.getInterval(), leftContainer,
                            new BannerAdListener());
                } else if (srcType == AdSrcType.GDT) {
                    bannerAdView = new GdtBannerAdView(activity, posId,
                            new BannerAdListener(), leftContainer,
                            AppConfig.BANNER_AD_CONF.getInterval(), bannerWidth, bannerHeight);
                } else if (srcType == AdSrcType.BAIDU) {
                    bannerAdView = new BaiduBannerAdView(activity, posId, new BannerAdListener(),
                            leftContainer,
                            bannerWidth, bannerHeight);
                }
            } else {
                list.add(new PosIdBean(appId, posId, srcType.getValue())); // header
            }
            if (!CollectionUtil.isEmpty(ext)) {
                list.addAll(ext);
            }
            BaseAdView mixAd = null;
            if (AppConfig.BANNER_AD_CONF.getShowtype() == 1) {
                mixAd = new ImageAdView(new AdLayoutHost(leftContainer, logoLeft, 0),
                        list);
            } else if (AppConfig.BANNER_AD_CONF.getShowtype() == 2) {
                mixAd = new CustomAdView(new AdLayoutHost(leftContainer, logoLeft, 0),
                        list);
            }
            if (mixAd != null) {
                adView = new MixAdView.Builder().setPosIds(list)
                        .setPosition(MixAdView.Position.LEFT)
                        .setInterval(AppConfig.BANNER_AD_CONF.getInterval())
                        .setListener(new BannerAdListener()).setShowStrategy(mixAd).setBannerView(bannerAdView)
                        .build(activity);
            }
        }

        /**
         * isShown is reset only when a view exists, which reopens the single show slot for the
         * next setAdVisible(true).
         */
        public void release() {
            if (adView != null) {
                isShown = false;
                adView.release();
            }
        }

        public void setAdVisible(boolean visible) {
            // Hide calls reach the SDK without taking the slot. Only the first show call after
            // construction or release reaches the SDK; later calls are ignored until release.
            if (adView != null && !isShown) {
                isShown = visible;
                adView.setVisible(visible);
            }
        }
    }

    /**
     * Snapshot of animateBanner arguments kept in pendingAnchor while the ad is dismissed.
     */
    class AdAnchorInfo {
        boolean showAnim;
        float scale;
        View anchor;

        public AdAnchorInfo(boolean showAnim, float scale, View anchor) {
            this.showAnim = showAnim;
            this.scale = scale;
            this.anchor = anchor;
        }
    }

    /**
     * Builds the right-slot view from the native config; unlike BannerAdHolder it keeps no show
     * slot, so every setAdVisible call reaches the view.
     */
    private class NativeAdHolder {
        private AdView adView;
        String appId, posId;
        private int showType;
        private AdSrcType srcType;

        public NativeAdHolder() {
            appId = AppConfig.NATIVE_AD_CONF.getAppid();
            posId = AppConfig.NATIVE_AD_CONF.getPosid();
            srcType = AppConfig.NATIVE_AD_CONF.getSrcType();
            boolean isExpress = AppConfig.NATIVE_AD_CONF.isExpress();
            showType = AppConfig.NATIVE_AD_CONF.getShowtype();
            // An unsupported source leaves adView null, which makes release and setAdVisible do
            // nothing.
            if (!isSupportedSource()) {
                return;
            }
            if (srcType == AdSrcType.BAIDU || srcType == AdSrcType.TOUTIAO
                    || (srcType == AdSrcType.GDT && !isExpress)) {
                buildAd(AppConfig.NATIVE_AD_CONF.getExt());
            } else if (srcType == AdSrcType.GDT && isExpress) { // express
                // Sized from nativeWidth and nativeHeight as they stand when the holder is
                // created, after layoutSizes has run.
                int w = nativeWidth;
                int h = nativeHeight;
                this.adView = new GdtExpressAdView.Builder().setAppId(appId)
                        .setPosId(posId).setKey("gdt_express_right")
                        .setInterval(AppConfig.NATIVE_AD_CONF.getInterval()).setListener(new NativeAdListener())
                        .setWidth(w).setHeight(h).setContainer(rightContainer).setParentView(nativeContainer)
                        .build(getContext());
            }
        }

        /**
         * The configured id always heads the list, followed by ext; a showType other than 1 or 2
         * leaves adView null.
         */
        private void buildAd(List<PosIdBean> ext) {
            List<PosIdBean> list = new ArrayList<>();
            list.add(new PosIdBean(appId, posId, srcType.getValue())); // header
            if (!CollectionUtil.isEmpty(ext)) {
                list.addAll(ext);
            }
            BaseAdView mixAd = null;
            if (showType == 1) {
                mixAd = new ImageAdView(new AdLayoutHost(rightContainer, logoRight, 0), list);
            } else if (showType == 2) {
                mixAd = new CustomAdView(new AdLayoutHost(rightContainer, logoRight, 0), list);
            }
            if (mixAd != null) {
                adView = new MixAdView.Builder().setPosIds(list).setPosition(MixAdView.Position.RIGHT)
                        .setInterval(AppConfig.NATIVE_AD_CONF.getInterval())
                        .setListener(new NativeAdListener()).setShowStrategy(mixAd).build(activity);
            }
        }

        public boolean isSupportedSource() {
            return srcType == AdSrcType.BAIDU || srcType == AdSrcType.GDT
                    || srcType == AdSrcType.TOUTIAO;
        }

        public void release() {
            if (adView != null) {
                adView.release();
            }
        }

        /**
         * Changes only the container view; the ad view's own visibility is set through
         * setAdVisible.
         */
        public void setContainerVisibility(int visibility) {
            nativeContainer.setVisibility(visibility);
        }

        public void setAdVisible(boolean visible) {
            if (adView != null) {
                adView.setVisible(visible);
            }
        }
    }
}
