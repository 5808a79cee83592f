package com.melnodex.child.story.ui.view;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ad.AdManager;
import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.ad.item.AdLoadListener;
import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.ad.item.BaiduAd;
import com.melnodex.child.story.ad.item.GdtAd;
import com.melnodex.child.story.ad.item.TtAd;
import com.melnodex.child.story.config.bean.PosIdBean;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.media.cache.ProxyCacheManager;
import com.melnodex.child.story.share.EventReporter;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.frg.videocache.VideoCacheChecker;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.util.imageloader.ImageLoadListener;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.util.DownloadPathUtil;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import lib.common.core.callback.Callback;
import com.melnodex.base.utils.StringUtils;
import lib.core.ui.view.TextViewBinder;
import com.melnodex.base.utils.CollectionUtil;
import common.core.base.util.CountdownTimer;
import lib.common.base.io.StorageUtils;
import lib.common.base.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The view is its own ad-load listener, the click listener for each child it wires up, and an
 * observer of the hosting activity's lifecycle, so all ad, click and lifecycle events end in this
 * one object.
 */
public class VideoSplashAdView extends RelativeLayout implements AdLoadListener,
        View.OnClickListener, LifecycleObserver {

    private static final String TAG = VideoSplashAdView.class.getSimpleName();

    private ImageView logoView;
    private TextView hintView;

    /**
     * Views of one inflated ad item, one holder per configured position; gdtImage is the image
     * target for every ad type, not just GDT ads, and videoContainer and mediaView are only used
     * by the video paths.
     */
    class SplashAdHolder {
        private ViewGroup container;
        private ImageView gdtImage;
        private FrameLayout videoContainer;
        private TextView actionText;
        private MediaView mediaView;
    }

    private View mainLayout = null;
    private View titleLayout = null;
    private View buyVipButton = null;
    private TextView copyrightTips = null;

    /**
     * Filled once by loadConfigAds in the constructor; when it stays empty, showAd shows the
     * fallback instead of requesting ads.
     */
    private List<PosIdBean> posIdBeans = new ArrayList<>();
    /**
     * One-shot work to run when the countdown ends; runAfterAdCallback clears it after calling it,
     * and restartCountdown discards it.
     */
    private Callback<Object> afterAdCallback = null;
    /**
     * Each tick takes one second off remainingSeconds and either updates the clock or ends the
     * countdown; it uses countdownTimer and clockTv, which exist by the time the first tick
     * arrives.
     */
    private CountdownTimer.TickListener countdownListener = new CountdownTimer.TickListener() {

        @Override
        public void onTick() {
            --remainingSeconds;
            Logger.debug("splashdev", "展示广告剩余时间:" + remainingSeconds);
            // Ending at -1 rather than 0 lets the clock show 0 for a full interval: after
            // startCountdown(3) the ticks show 2, 1 and 0, and the fourth tick stops the timer,
            // calls onFinish and runs the stored callback.
            if (remainingSeconds <= -1) {
                countdownTimer.stop();
                if (listener != null) {
                    listener.onFinish();
                }
                runAfterAdCallback();
            } else {
                clockTv.setText(String.format(Locale.getDefault(), "%d", remainingSeconds));
            }
        }
    };
    /**
     * Milliseconds between ticks, used by startCountdown; restartCountdown passes 1000 directly,
     * so changing this value does not change the restart rate.
     */
    private long countdownInterval = 1000;
    private CountdownTimer countdownTimer = new CountdownTimer(countdownListener);
    /**
     * Seconds left; -1 is the finished state set by the last tick or by onLoadError, and
     * isCountingDown and setAfterAdCallback depend on that value.
     */
    private int remainingSeconds = 0;

    private SplashAdListener listener = null;
    private AdData currentAd = null;
    private TextView itemTitleTv = null;
    private TextView clockTv = null;
    private DuoImageView closeButton = null;
    private TextView actionButton = null;

    /**
     * Cast to Activity for the download dialog and for TT download ads, so those paths need the
     * view to be created with an Activity context.
     */
    private Context context;

    /**
     * Keyed by position id; findHolder looks up ad.getTag(), so a loaded ad is shown only when its
     * tag equals one of the configured posid values.
     */
    protected HashMap<String, SplashAdHolder> holderMap = new HashMap<>();
    private SplashAdHolder currentHolder;

    /**
     * The source passed to the last accepted showAd call; it is the key for skipping a repeated
     * call and is also passed to trackShow and trackClick.
     */
    private int adSourceType;

    private RelativeLayout adItemLayout;
    /**
     * Set by the first successful buildAdViews so that item views are inflated once per view
     * instance, however often showAd runs.
     */
    private boolean adItemsLoaded;

    public VideoSplashAdView(Context context) {
        this(context, null);
    }

    /**
     * gdt_view must be inflated before initViews, because every lookup there depends on it;
     * positions are read before any showAd can run, and the lifecycle observer is added only for a
     * FragmentActivity, so with other contexts the GDT ad gets no resume or destroy calls.
     */
    public VideoSplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.gdt_view, this);
        initViews(context, attrs);
        loadConfigAds();

        if (context instanceof FragmentActivity) {
            ((FragmentActivity) context).getLifecycle().addObserver(this);
        }
    }

    /**
     * Looks up the fixed views from gdt_view and wires clicks on the main layout, the close button
     * and the clock area; adTitle is also assigned here although its field is declared further
     * down.
     */
    private void initViews(Context context, AttributeSet attrs) {
        mainLayout = findViewById(R.id.main_layout);
        mainLayout.setOnClickListener(this);

        itemTitleTv = findViewById(R.id.item_title_tv);
        clockTv = findViewById(R.id.clock_tv);
        closeButton = findViewById(R.id.btn_close_ad);
        closeButton.setOnClickListener(this);

        initVipButton();
        View clockLayout = findViewById(R.id.ad_clock_layout);
        clockLayout.setOnClickListener(this);

        adTitle = findViewById(R.id.tv_ad_title);

        titleLayout = findViewById(R.id.title_layout);
        copyrightTips = findViewById(R.id.copyright_tips);
        logoView = findViewById(R.id.iv_vsplash_logo);
        hintView = findViewById(R.id.tv_hint_ad);
        adItemLayout = findViewById(R.id.ad_item_layout);
    }

    /**
     * Reads the VIP config on every call, and expand calls it again, so the button's visibility
     * follows the config in force at that moment.
     */
    private void initVipButton() {
        buyVipButton = findViewById(R.id.btn_buy_vip);
        if(AppConfig.VIP_CONF.isEnabled()) {
            buyVipButton.setVisibility(VISIBLE);
            buyVipButton.setOnClickListener(this);
        } else {
            buyVipButton.setVisibility(GONE);
        }
    }

    /**
     * Requires currentHolder, which onItemReady sets before calling this; the video listener only
     * reports analytics, while the container resize and the view insertion below decide what is
     * shown.
     */
    private void bindTtVideo(final TTFeedAd ttAd) {
        ttAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ad) {
                ShareHelper.onEventWithLabel("video_splash_tt_before_ad", "onVideoLoad");
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                ShareHelper.onEventWithLabel("video_splash_tt_before_ad", "onVideoError: " + extraCode);
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                ShareHelper.onEventWithLabel("video_splash_tt_before_ad", "onVideoAdStartPlay");
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {
                ShareHelper.onEventWithLabel("video_splash_tt_before_ad", "onVideoAdContinuePlay");
            }

            @Override
            public void onProgressUpdate(long current, long duration) {

            }

            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
                ShareHelper.onEventWithLabel("video_splash_tt_before_ad", "onVideoAdComplete");
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
                ShareHelper.onEventWithLabel("video_splash_tt_before_ad", "onVideoAdPaused");
            }
        });
        final ViewGroup videoContainer = currentHolder.videoContainer;
        if (videoContainer != null) {
            final View adView = ttAd.getAdView();
            //防止视频尺寸与本地容器尺寸不匹配，需要重新更新容器尺寸
            videoContainer.post(new Runnable() {
                @Override
                public void run() {
                    int maxVideoWidth = (int) getResources().getDimension(R.dimen.v_splash_video_width);
                    int maxVideoHeight = (int) getResources().getDimension(R.dimen.v_splash_video_height);
                    int videoWidth = ttAd.getAdViewWidth();
                    int videoHeight = ttAd.getAdViewHeight();
                    int modifyVideoWidth = maxVideoWidth;
                    // The width is filled first and the height follows from the video's ratio,
                    // with integer division truncating; for example, with a 600 by 400 box a
                    // 640x360 video gives 600x337, while a 360x640 video first gives a height of
                    // 1066, so the height is capped at 400 and the width becomes 360*400/640 =
                    // 225.
                    int modifyVideoHeight = maxVideoWidth * videoHeight / videoWidth;
                    if (modifyVideoHeight > maxVideoHeight) {
                        modifyVideoHeight = maxVideoHeight;
                        modifyVideoWidth = videoWidth * modifyVideoHeight / videoHeight;
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
                    params.width = modifyVideoWidth;
                    params.height = modifyVideoHeight;
                    videoContainer.setLayoutParams(params);
                    videoContainer.requestLayout();
                }
            });
            if (adView != null) {
                // A View can have only one parent and addView throws for a child that already has
                // one, so the SDK view is inserted only while it is unattached; the panel replaces
                // the loading animation only when the SDK returned a view.
                if (adView.getParent() == null) {
                    videoContainer.removeAllViews();
                    videoContainer.addView(adView);
                }
                setLoadingVisible(false);
                setAdPanelVis(true);
                ShareHelper.onEventWithLabel("video_splash_tt_before_ad", "show");
            }
        }
    }

    /**
     * App ads ask for confirmation first, and the cancel button does nothing; other ads are
     * clicked through directly. Callers must make sure currentAd is not null, as onClick does.
     */
    private void confirmDownload() {
        if (currentAd.isAppAd()) {
            DialogBuilder.create((Activity) context, R.id.common_dialog).show("提示", "您确定要下载该应用么？",
                    new DialogButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleAdClick();
                        }
                    }),
                    new DialogButton("取消", null));
        } else {
            handleAdClick();
        }
    }

    /**
     * Unlike the image path, which waits for the image to finish loading, this path hides the
     * loading animation and shows the panel before the video has loaded; the media listener only
     * reports analytics events.
     */
    private void bindGdtVideo(NativeUnifiedADData adData) {
        setLoadingVisible(false);
        setAdPanelVis(true);
        ShareHelper.onEventWithLabel("video_splash_gdt_before_ad", "show");
        VideoOption videoOption = new VideoOption.Builder().setAutoPlayPolicy(0)
                .setAutoPlayMuted(true).build();
        adData.bindMediaView(currentHolder.mediaView, videoOption, new NativeADMediaListener() {
            @Override
            public void onVideoInit() {
                ShareHelper.onEventWithLabel("video_splash_gdt_before_ad", "onVideoInit");
            }

            @Override
            public void onVideoLoading() {
                ShareHelper.onEventWithLabel("video_splash_gdt_before_ad", "onVideoLoading");

            }

            @Override
            public void onVideoReady() {
                ShareHelper.onEventWithLabel("video_splash_gdt_before_ad", "onVideoReady");
            }

            @Override
            public void onVideoLoaded(int videoDuration) {
                ShareHelper.onEventWithLabel("video_splash_gdt_before_ad", "onVideoLoaded: " + videoDuration);
            }

            @Override
            public void onVideoStart() {
                ShareHelper.onEventWithLabel("video_splash_gdt_before_ad", "onVideoStart");
            }

            @Override
            public void onVideoPause() {
                ShareHelper.onEventWithLabel("video_splash_gdt_before_ad", "onVideoPause");
            }

            @Override
            public void onVideoResume() {
                ShareHelper.onEventWithLabel("video_splash_gdt_before_ad", "onVideoResume");
            }

            @Override
            public void onVideoCompleted() {
                ShareHelper.onEventWithLabel("video_splash_gdt_before_ad", "onVideoCompleted");
            }

            @Override
            public void onVideoError(AdError adError) {
                ShareHelper.onEventWithLabel("video_splash_gdt_before_ad", "onVideoError:" + adError.getErrorCode());
            }

            @Override
            public void onVideoClicked() {
                ShareHelper.onEventWithLabel("video_splash_gdt_before_ad", "onVideoClicked");
            }

            @Override
            public void onVideoStop() {
                ShareHelper.onEventWithLabel("video_splash_gdt_before_ad", "onVideoStop");
            }
        });
    }

    private TextView adTitle;

    /**
     * Acts only when the loading image holds an AnimationDrawable; otherwise neither the
     * visibility nor the animation changes. The animation starts and stops together with the
     * visibility.
     */
    private void setLoadingVisible(boolean isVisible) {
        ImageView loadingView = findViewById(R.id.no_ad_loading);
        if (loadingView != null && loadingView.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) (loadingView.getDrawable());
            if (isVisible) {
                loadingView.setVisibility(VISIBLE);
                anim.start();
            } else {
                loadingView.setVisibility(GONE);
                anim.stop();
            }
        }
    }

    private void showAdFallback(String copyRight) {
        setLoadingVisible(true);
        setAdPanelVis(false);
        if (!StringUtils.isEmpty(copyRight)) {
            copyrightTips.setVisibility(View.VISIBLE);
            copyrightTips.setText(copyRight);
        } else {
            copyrightTips.setVisibility(View.GONE);
        }
    }

    /**
     * The clock text is not set here; it changes on the first tick, which already shows adDuration
     * - 1.
     */
    private void startCountdown(int adDuration) {
        remainingSeconds = adDuration;
        countdownTimer.start(countdownInterval);
    }

    /**
     * Non-app ads always get the browse label; app ads get a label chosen by the SDK status code,
     * status 4 shows the download progress as a percentage (progress 42 gives "42%"), and unknown
     * codes fall back to the browse label.
     */
    public static void setActionText(TextView actionText, boolean isAppAd, int appStatus, int progress) {
        if (!isAppAd) {
            actionText.setText("浏览");
            return;
        }
        switch (appStatus) {
            case 0:
                actionText.setText("下载");
                break;
            case 1:
                actionText.setText("启动");
                break;
            case 2:
                actionText.setText("更新");
                break;
            case 4:
                actionText.setText(progress + "%");
                break;
            case 8:
                actionText.setText("安装");
                break;
            case 16:
                actionText.setText("下载失败，重新下载");
                break;
            default:
                actionText.setText("浏览");
                break;
        }
    }

    /**
     * True from 0 upward. It becomes false only after the counter has passed -1, through the tick
     * listener or onLoadError.
     */
    public boolean isCountingDown() {
        return remainingSeconds >= 0;
    }

    /**
     * Stops the ticks but keeps remainingSeconds, so restartCountdown continues from the same
     * second.
     */
    public void pauseCountdown() {
        if (countdownTimer != null && isCountingDown()) {
            countdownTimer.stop();
        }
    }

    /**
     * Restarting drops any stored after-ad callback, so a caller that still wants one must call
     * setAfterAdCallback again after this.
     */
    public void restartCountdown() {
        if (countdownTimer != null && isCountingDown()) {
            afterAdCallback = null;
            countdownTimer.start(1000);
        }
    }

    /**
     * Called both when the ticks end and from onLoadError; clearing the field after the call makes
     * each stored callback run at most once.
     */
    private void runAfterAdCallback() {
        Logger.debug("splashdev", "workAfterAd");
        if (afterAdCallback != null) {
            afterAdCallback.call(null, null);
            afterAdCallback = null;
        }
    }

    /**
     * Analytics id chosen by ad type; a null currentAd or any type other than GdtAd and TtAd falls
     * to the last id.
     */
    private String getUmId() {
        if (currentAd instanceof GdtAd) {
            return "gdt_v_native";
        } else if (currentAd instanceof TtAd) {
            return "tt_v_native";
        } else {
            return "bd_v_native";
        }
    }

    private static final String GDT_AD_EVENT_NAME = "GDT_AD_EVENT";
    private static final String AD_SHOW_EVENT = "ad_show";
    private static final String AD_CLICK_EVENT = "ad_click";
    private NativeUnifiedADData gdtAd;

    /**
     * Only the GDT ad stored last by onItemReady is destroyed, because each GDT ad replaces the
     * previous one in gdtAd.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onActDestroy(LifecycleOwner source) {
        if (gdtAd != null) {
            gdtAd.destroy();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onActResume(LifecycleOwner source) {
        if (gdtAd != null) {
            gdtAd.resume();
        }
    }

    /**
     * The current action button is passed as the clicked view for the ad's own click tracking,
     * followed by the analytics click event.
     */
    private void handleAdClick() {
        currentAd.trackClick(actionButton, this.adSourceType);
        ShareHelper.onEventWithLabel(getUmId(), AD_CLICK_EVENT);
    }

    /**
     * Used in opposition to setLoadingVisible: the ad panel is shown exactly when the loading
     * animation is hidden, and the reverse.
     */
    private void setAdPanelVis(boolean isVisible) {
        View panel = findViewById(R.id.ad_layout);
        if (panel != null) {
            panel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides all five button styles and shows one: type 1 selects tv_3, 2 selects tv_2, 3 selects
     * tv_4, 4 selects tv_5, and 0 or any other value selects tv_1. Each inflated item layout must
     * contain all five ids, because the looked-up views are used without null checks.
     */
    private TextView selectActionTextView(View container, int btnType) {
        int[] resIds = {R.id.click_ad_tv_1,
                R.id.click_ad_tv_2,
                R.id.click_ad_tv_3,
                R.id.click_ad_tv_4,
                R.id.click_ad_tv_5,};
        for (int resId : resIds) {
            View v = container.findViewById(resId);
            v.setVisibility(GONE);
        }
        TextView ret;
        switch (btnType) {
            case 1:
                ret = container.findViewById(R.id.click_ad_tv_3);
                break;
            case 2:
                ret = container.findViewById(R.id.click_ad_tv_2);
                break;
            case 3:
                ret = container.findViewById(R.id.click_ad_tv_4);
                break;
            case 4:
                ret = container.findViewById(R.id.click_ad_tv_5);
                break;
            case 0:
            default:
                ret = container.findViewById(R.id.click_ad_tv_1);
                break;
        }
        ret.setVisibility(VISIBLE);
        return ret;
    }

    /**
     * Runs once from the constructor, so positions are taken only when test ads or the splash
     * config were enabled at construction time; later config changes do not add or remove
     * positions.
     */
    private void loadConfigAds() {
        if (AppConfig.TEST_AD || AppConfig.VSPLASH_AD_CONF.isVSplashEnable()) {
            if (!CollectionUtil.isEmpty(AppConfig.VSPLASH_AD_CONF.getExt())) {
                posIdBeans.addAll(AppConfig.VSPLASH_AD_CONF.getExt());
            }
        }
    }

    /**
     * Each position gets its own inflated item, using the GDT layout for GDT sources and the
     * normal layout for the others; all items are stacked full-size in adItemLayout, and
     * onItemReady later hides every item but the one in use.
     */
    private void buildAdViews() {
        if (CollectionUtil.isEmpty(posIdBeans) || adItemsLoaded) {
            return;
        }
        adItemsLoaded = true;
        for (PosIdBean posIdBean : posIdBeans) {
            SplashAdHolder holder = new SplashAdHolder();
            int resId = R.layout.v_splash_ad_normal;
            if (posIdBean.getSrcType() == AdSrcType.GDT) {
                resId = R.layout.v_splash_ad_gdt;
            }
            View parent = LayoutInflater.from(getContext()).inflate(resId, null);
            holder.container = parent.findViewById(R.id.v_splash_ad_item_container);
            holder.gdtImage = parent.findViewById(R.id.gdt_ad_img);
            holder.videoContainer = parent.findViewById(R.id.v_video);
            holder.actionText = selectActionTextView(parent, AppConfig.VSPLASH_AD_CONF.getBtnType());
            holder.mediaView = parent.findViewById(R.id.gdt_media_view);
            View gdtShader = parent.findViewById(R.id.gdt_shader);
            if (gdtShader != null) {
                gdtShader.setOnClickListener(this);
            }
            adItemLayout.addView(parent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            holderMap.put(posIdBean.getPosid(), holder);
        }
    }

    private void configureBean(PosIdBean bean) {
        bean.setPriority(2);
        bean.setFail(5);
        bean.setFailreset(10);
        bean.setMaxRetry(4);
    }

    /**
     * @param title          展示在界面上的标题文字
     * @param adSrcType      展示来源，与当前相同且可见、不强制重新加载时直接返回
     * @param adTimeout      广告倒计时秒数，为0时不展示广告
     * @param forceReload    为true时强制重新加载广告
     * @param fallbackCopy   不展示广告时显示的版权提示文案
     * @param nextDataDetail 接下来播放的数据，用于检测本地是否已缓存视频
     */
    public boolean showAd(String title, int adSrcType, int adTimeout, boolean forceReload, String fallbackCopy, CommonBean nextDataDetail) {
        // The overrides apply in order, so test mode wins: a VIP user still gets 3 seconds with
        // TEST_AD, while outside test mode either VIP or a disabled ad config gives 0.
        if (UserManager.getInstance().canUseVip()) {
            adTimeout = 0;
        }
        if (!AppConfig.AD_ENABLE || !AppConfig.VSPLASH_AD_CONF.isVSplashEnable()) {
            adTimeout = 0;
        }
        if (AppConfig.TEST_AD) {
            adTimeout = 3;
        }

        // A repeat call for the same source while the view is visible is ignored unless
        // forceReload is set; it returns false and leaves the running countdown alone.
        if (getVisibility() == VISIBLE && adSourceType == adSrcType && !forceReload) {
            return false;
        }

        adSourceType = adSrcType;
        setVisibility(View.VISIBLE);
        if (null != itemTitleTv) {
            itemTitleTv.setText(title);
        }
        setLoadingVisible(true);
        setAdPanelVis(false);
        copyrightTips.setVisibility(View.GONE);

        // Ads are requested only with a connection and a positive duration; this is the only
        // branch that returns true.
        if (NetworkStateUtil.isConnected2() && adTimeout > 0) { // 展示广告
            Logger.debug("splashdev", "展示广告视频");
            // With no configured positions the fallback is shown and false is returned without
            // starting a countdown.
            if (CollectionUtil.isEmpty(posIdBeans)) { //未配置广告
                showAdFallback(fallbackCopy);
                return false;
            }
            // Holders must exist before loadAds, because onItemReady finds the item view through
            // holderMap; the countdown starts right after the request, whether or not an ad has
            // arrived.
            buildAdViews();
            final AdManager adManager = AdManager.getInstance(context, posIdBeans);
            adManager.loadAds(this);
            startCountdown(adTimeout);
            return true;
        } else {
            // 不显示广告，需要先检测本地是否已经缓存好视频
            if (hasCachedVideo(nextDataDetail)) {
                titleLayout.setVisibility(View.GONE);
                setLoadingVisible(false);
                setAdPanelVis(false);
                copyrightTips.setVisibility(INVISIBLE);
                startCountdown(0);
            } else {
                Logger.debug("splashdev", "不展示广告视频");
                showAdFallback(fallbackCopy);
                startCountdown(1);
            }
            return false;
        }
    }

    /**
     * Pads the main layout by 20 dp on the left, top and right, with no bottom padding; collapse
     * removes all padding again.
     */
    public void expand() {
        titleLayout.setVisibility(View.VISIBLE);
        initVipButton();
        int dp20 = DensityUtil.dip2px(App.getContext(), 20.0F);
        mainLayout.setPadding(dp20, dp20, dp20, 0);
    }

    public void collapse() {
        titleLayout.setVisibility(View.GONE);
        buyVipButton.setVisibility(GONE);
        mainLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * BaiduAd gets a fixed logo and the ad hint, GdtAd hides both, and TtAd uses the SDK's logo
     * bitmap; any other type leaves the logo visible with its previous image and leaves the hint
     * unchanged.
     */
    protected void updateLogo() {
        AdData ad = this.currentAd;
        logoView.setVisibility(VISIBLE);
        if (ad instanceof BaiduAd) {
            logoView.setImageResource(R.drawable.ic_logo_baidu);
            ViewGroup.LayoutParams params = logoView.getLayoutParams();
            params.width = (int) App.getContext().getResources().getDimension(R.dimen.baidu_vlogo_width);
            params.height = (int) App.getContext().getResources().getDimension(R.dimen.baidu_vlogo_height);
            hintView.setVisibility(VISIBLE);
        } else if (ad instanceof GdtAd) {
            logoView.setVisibility(GONE);
            hintView.setVisibility(GONE);
        } else if (ad instanceof TtAd) {
            final TTFeedAd ttFeedAd = ((TtAd) ad).getAd();
            Bitmap logo = ttFeedAd.getAdLogo();
            logoView.setImageBitmap(logo);
            ViewGroup.LayoutParams params = logoView.getLayoutParams();
            params.width = (int) App.getContext().getResources().getDimension(R.dimen.tt_vlogo_width);
            params.height = (int) App.getContext().getResources().getDimension(R.dimen.baidu_vlogo_height);
            hintView.setVisibility(GONE);
        }
    }

    @Override
    public void onItemReady(AdData ad) {
        // currentAd and currentHolder are replaced before the null check, so an ad whose tag has
        // no holder still becomes currentAd even though nothing is bound.
        this.currentAd = ad;
        SplashAdHolder holder = findHolder(ad);
        this.currentHolder = holder;
        if (ad == null || holder == null) {
            return;
        }
        ImageView imageView = holder.gdtImage;

        adTitle.setText(ad.getTitle2());
        // Only the matching item stays visible among the stacked item views.
        for (SplashAdHolder mHolder : holderMap.values()) {
            mHolder.container.setVisibility(mHolder == currentHolder ? VISIBLE : GONE);
        }
        actionButton = currentHolder.actionText;
        boolean needLoadImage = false;
        // The GDT ad is kept in gdtAd for lifecycle forwarding; bindAdToView casts the item
        // container to NativeAdContainer, which relies on GDT positions having been inflated from
        // the GDT item layout.
        if (ad instanceof GdtAd) {
            List<View> clickViews = new ArrayList<>();
            if (actionButton != null) {
                clickViews.add(actionButton);
            }
            NativeUnifiedADData adData = ((GdtAd) ad).getAd();
            gdtAd = adData;
            adData.bindAdToView(context, (NativeAdContainer) currentHolder.container, null, clickViews);
            final NativeUnifiedADData nativeUnifiedADData = adData;
            adData.setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    Logger.info(TAG, "onADExposed: ");
                    ShareHelper.onEventWithLabel(getUmId(), "onADExposed");
                }

                @Override
                public void onADClicked() {
                    Logger.info(TAG, "onADClicked:  clickUrl: " + NativeUnifiedADData.ext.get("clickUrl"));
                    ShareHelper.onEventWithLabel(getUmId(), "onADClicked");
                }

                @Override
                public void onADError(AdError error) {
                    Logger.info(TAG, "onADError error code :" + error.getErrorCode() + "  error msg: " + error.getErrorMsg());
                    ShareHelper.onEventWithLabel(getUmId(), "onADError");
                }

                @Override
                public void onADStatusChanged() {
                    Logger.info(TAG, "onADStatusChanged: ");
                    // Each status change from the SDK relabels the button with the current install
                    // status or download progress.
                    setActionText(actionButton, nativeUnifiedADData.isAppAd(), nativeUnifiedADData.getAppStatus(), nativeUnifiedADData.getProgress());
                    ShareHelper.onEventWithLabel(getUmId(), "onADStatusChanged");
                }
            });
            if (actionButton != null) {
                actionButton.setText(ad.isAppAd() ? "点击下载" : "查看详情");
            }
            // 如果广告类型包含视频协议，则需按照如下方式添加视频控件
            if (adData.getAdPatternType() == 2
                    && AppConfig.VSPLASH_AD_CONF.canPlayVideo()) {
                holder.mediaView.setVisibility(VISIBLE);
                bindGdtVideo(adData);
            } else {
                needLoadImage = true;
                holder.mediaView.setVisibility(GONE);
            }
        } else if (ad instanceof TtAd) {
            // Interaction is registered on the whole ad panel, with the action button as both the
            // clickable view and the creative view; the video path is chosen for image modes 5 and
            // 15 when video is allowed.
            TTFeedAd adData = ((TtAd) ad).getAd();
            View adContainer = findViewById(R.id.ad_layout);
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(actionButton);
            List<View> creativeViews = new ArrayList<>();
            creativeViews.add(actionButton);
            // 图片模式5、15为视频广告
            if (AppConfig.VSPLASH_AD_CONF.canPlayVideo()
                    && (adData.getImageMode() == 5
                    || adData.getImageMode() == 15)) {
                this.bindTtVideo(adData);
            } else {
                needLoadImage = true;
            }
            adData.registerViewForInteraction((ViewGroup) adContainer, clickableViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ttAd) {
                    if (ttAd != null) {
                        Logger.debug(TAG, "tt广告" + ttAd.getTitle() + "被点击");
                    }
                    EventReporter.reportKeyValue(getUmId(), ad.getTag(), "onAdClicked");
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ttAd) {
                    if (ttAd != null) {
                        Logger.debug(TAG, "tt广告" + ttAd.getTitle() + "被创意按钮被点击");
                    }
                    EventReporter.reportKeyValue(getUmId(), ad.getTag(), "onAdCreativeClick");
                }

                @Override
                public void onAdShow(TTNativeAd ttAd) {
                    if (ttAd != null) {
                        Logger.debug(TAG, "tt广告" + ttAd.getTitle() + "展示");
                    }
                    EventReporter.reportKeyValue(getUmId(), ad.getTag(), "onAdShow");
                }
            });
            // 交互类型4为下载类广告
            if (adData.getInteractionType() == 4) {
                adData.setActivityForDownloadApp((Activity) context);
            }
            EventReporter.reportKeyValue(getUmId(), ad.getTag(), "suc");
        } else {
            needLoadImage = true;
            ad.trackShow(this, adSourceType);
            if (actionButton != null) {
                actionButton.setText(ad.isAppAd() ? "点击下载" : "查看详情");
                actionButton.setOnClickListener(this);
            }
        }
        // The panel appears only when the image finishes loading; after a failure the loading
        // animation stays and only an analytics event is sent.
        if (needLoadImage) {
            if (currentHolder.videoContainer != null) {
                currentHolder.videoContainer.removeAllViews();
            }
            // The main image URL is preferred and the icon URL is used when it is empty.
            String imgUrl = StringUtils.isEmpty(ad.getImageUrl2()) ? ad.getIconUrl2() : ad.getImageUrl2();
            ImageDisplayManager.getInstance().display(
                    imageView,
                    imgUrl,
                    null,
                    new ImageLoadListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            Logger.debug("ImageLoader", ad.getTitle2() + "  load failed:");
                            ShareHelper.onEventWithLabel("video_before_ad", "failed");
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            setLoadingVisible(false);
                            setAdPanelVis(true);
                            ShareHelper.onEventWithLabel("video_before_ad", "success");
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }
        // Show events are sent for every delivered ad right after binding, before the image or
        // video has finished loading.
        ShareHelper.onEventWithLabel(getUmId(), AD_SHOW_EVENT);
        ShareHelper.onEventWithLabel("vsplash_ext_type", ad.getSource());
        updateLogo();
    }

    @Override
    public void onLoadError(int second) {
        showAdFallback(null);
        countdownTimer.stop();
        remainingSeconds = -1;
        runAfterAdCallback();
        if (this.listener != null) {
            this.listener.onFinish();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close_ad:
                setLoadingVisible(true);
                setAdPanelVis(false);
                break;
            case R.id.click_ad_tv_1:
            case R.id.click_ad_tv_2:
            case R.id.click_ad_tv_3:
            case R.id.click_ad_tv_4:
            case R.id.click_ad_tv_5:
                if (this.currentAd != null) {
                    confirmDownload();
                }
                break;
            case R.id.btn_buy_vip:
                if (listener != null) {
                    listener.onActionClick("sideAd");
                }
                break;
            case R.id.ad_clock_layout:
                if (listener != null) {
                    listener.onActionClick("AdBeforeVideo");
                }
                break;
        }
    }

    /**
     * onFinish is called when the countdown ends and on a load error, and onActionClick receives
     * "sideAd" from the VIP button or "AdBeforeVideo" from the clock area.
     */
    public interface SplashAdListener {
        void onFinish();

        void onDismiss();

        void onActionClick(String actionWhere);

    }

    /**
     * A null callback is ignored and any stored one is kept; otherwise the new callback either
     * runs at once when the countdown is over or replaces the one already stored.
     */
    public void setAfterAdCallback(Callback<Object> afterAdCallback) {
        Logger.debug("splashdev", "doAfterAd");
        if (afterAdCallback == null) {
            return;
        }
        this.afterAdCallback = null;
        if (!isCountingDown()) {
            afterAdCallback.call(null, null);
        } else {
            this.afterAdCallback = afterAdCallback;
        }
    }

    /**
     * Returns null for a null ad or for a tag with no holder, which makes onItemReady return
     * early.
     */
    protected SplashAdHolder findHolder(AdData ad) {
        if (holderMap != null && ad != null) {
            return holderMap.get(ad.getTag());
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdManager adManager = AdManager.getInstance(context, posIdBeans);
        adManager.release();
    }

    public void setListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        TextViewBinder.setText(this, R.id.item_title_tv, title);
    }

    /**
     * Checks in order: the video cache checker, the download file, the proxy cache's ".download"
     * file, and, only when cat is positive, the ".cat" file. A file counts only when it is larger
     * than 310 KB.
     */
    public boolean hasCachedVideo(CommonBean nextData) {
        if (nextData == null) {
            return false;
        }
        if (VideoCacheChecker.isCached(nextData)) {
            return true;
        }
        long fileLen = 0;
        String localPath = DownloadPathUtil.getDownloadPath(nextData);
        File localFile = new File(localPath);
        if (localFile.exists()) {
            // Sizes are converted to whole KB by integer division, so a 317,440-byte file gives
            // exactly 310 and fails the check, while 320,000 bytes gives 312 and passes.
            fileLen = StorageUtils.getFileSize(localPath) / 1024;
            if (fileLen > 310) {
                return true;
            }
        }
        //视频缓存本地
        localPath = StoragePaths.getDir(13) + ProxyCacheManager.sFileNameGenerator.generate(nextData.getPlayUrl()) + ".download";
        localFile = new File(localPath);
        if (localFile.exists()) {
            fileLen = StorageUtils.getFileSize(localPath) / 1024;
            if (fileLen > 310) {
                return true;
            }
        }
        //缓存成视频
        if (nextData.cat > 0) {
            localPath = StoragePaths.getDir(13) + nextData.resourceId + "-" + nextData.cat + ".cat";
            localFile = new File(localPath);
            if (localFile.exists()) {
                fileLen = StorageUtils.getFileSize(localPath) / 1024;
                if (fileLen > 310) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hides the view, the panel and the animation, but does not stop the countdown, so onFinish
     * and the stored callback can still run later.
     */
    public void hide() {
        setVisibility(View.GONE);
        setAdPanelVis(false);
        setLoadingVisible(false);
    }

    /**
     * Hides only the title row; expand shows it again.
     */
    public void hideTitle() {
        titleLayout.setVisibility(GONE);
    }
}
