/*
 * Shows a timed ad overlay for a numbered position, using whichever ad source the configured
 * position ids deliver. loadAd checks the user, the config, the network and a static show-interval
 * record. It then sets the remaining seconds, builds one view holder per position id and asks
 * AdManager to load, with this view as the listener. onItemReady binds the ad by its type (GdtAd,
 * TtAd or other) into that ad's holder and starts the countdown. For image ads this waits until
 * the image has loaded. The tick listener counts down and hides the overlay, and remainingSeconds
 * also serves as the flag that a load or show is in progress.
 */
package com.melnodex.child.story.ui.view;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdConstant;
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
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.config.bean.PosIdBean;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.share.EventReporter;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.util.imageloader.ImageLoadListener;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.CollectionUtil;
import common.core.base.util.CountdownTimer;
import com.melnodex.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the AdManager load listener, the close-button click handler and a lifecycle observer of
 * its host activity. Call loadAd to show an ad; updateLayout, pauseCountdown and resumeCountdown
 * let the host adjust a running show.
 */
public class VSplashAdView extends RelativeLayout implements AdLoadListener, View.OnClickListener, LifecycleObserver {
    private TextView titleView;
    private ImageView logoView;
    private TextView logoHintView;
    /**
     * Runs once per timer tick. It decrements first and then shows remainingSeconds + 1. With 3
     * seconds the start shows "4", and the ticks show "3", "2" and "1". The tick that reaches -1
     * hides the view, so the overlay lasts one tick longer than the value passed in.
     */
    private CountdownTimer.TickListener tickListener = new CountdownTimer.TickListener() {
        @Override
        public void onTick() {
            remainingSeconds--;
            Logger.debug("lxpmoon", "展示广告剩余时间:" + remainingSeconds);
            if (remainingSeconds <= -1) {
                hideAd();
            } else {
                timerView.setText(String.format("%d", remainingSeconds + 1));
            }
        }
    };
    /**
     * Tick period in milliseconds passed to countdownTimer.start when a show begins.
     */
    private long tickIntervalMs = 1000L;
    private CountdownTimer countdownTimer = new CountdownTimer(tickListener);
    private TextView timerView;
    private ImageView closeView;
    /**
     * True only between a successful startCountdown and hideAd; updateLayout requires it before
     * making the view visible.
     */
    private boolean isShowing = false;
    /**
     * Holders are keyed by PosIdBean.getPosid(); findHolder looks them up by the ad's tag, so an
     * ad is only shown if its tag equals one of these ids.
     */
    protected HashMap<String, SplashAdHolder> holders;
    /**
     * Static, so the interval throttle is shared by every instance of this view in the process
     * rather than reset per screen.
     */
    private static List<Integer> shownPositions = new ArrayList<>();
    private RelativeLayout adItemLayout;
    /**
     * Holds the last bound GDT ad so the activity lifecycle callbacks can resume and destroy it.
     */
    private NativeUnifiedADData nativeAd;
    private View adLayout;
    private final static String TAG = VSplashAdView.class.getSimpleName();
    private static final String EVENT_SHOW = "ad_show";
    private static final String EVENT_CLICK = "ad_click";
    private int adPosition;
    /**
     * The holder's click view for the current ad. It is registered with the GDT and TT SDKs, or
     * handed to trackClick for other sources.
     */
    private View clickTarget;
    /**
     * -1 means idle. Any value of 0 or more means a load or countdown is active, which
     * isCountingDown reports and loadAd uses to refuse overlapping requests.
     */
    private int remainingSeconds = -1;

    /**
     * Views of one inflated per-position layout. image and container are read without null checks,
     * while clickView and videoContainer are checked in some paths.
     */
    class SplashAdHolder {
        private ViewGroup container;
        private ImageView image;
        private MediaView mediaView;
        private FrameLayout videoContainer;
        private View clickView;
    }

    public VSplashAdView(Context context) {
        this(context, null);
    }

    private Context context;
    private boolean initialized;

    /**
     * Views are bound before the position ids are read. Observers are only registered when the
     * context is a FragmentActivity, so with other contexts the GDT ad is never resumed or
     * destroyed by lifecycle events.
     */
    public VSplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialized = false;
        holders = new HashMap<>();
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vsplash_ad_n, this);
        bindViews();
        loadPosIds();
        if (context instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            fragmentActivity.getLifecycle().addObserver(this);
        }
    }

    /**
     * The countdown starts immediately when the media view is bound, not when playback starts. A
     * video that never plays still hides once the timer runs out. Playback uses autoplay policy
     * value 0, muted, and each media callback is only reported as an analytics label.
     */
    private void showGdtVideo(final NativeUnifiedADData data) {
        startCountdown();
        ShareHelper.onEventWithLabel("vsplash_gdt_video", "show");
        VideoOption option = new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build();
        // currentHolder must already point at the GDT holder, whose layout supplies the MediaView;
        // onItemReady sets it before calling here.
        data.bindMediaView(currentHolder.mediaView, option, new NativeADMediaListener() {
            @Override
            public void onVideoStart() {
                ShareHelper.onEventWithLabel("vsplash_gdt_video", "onVideoStart");
            }

            @Override
            public void onVideoResume() {
                ShareHelper.onEventWithLabel("vsplash_gdt_video", "onVideoResume");
            }

            @Override
            public void onVideoStop() {
                ShareHelper.onEventWithLabel("vsplash_gdt_video", "onVideoStop");
            }

            @Override
            public void onVideoLoading() {
                ShareHelper.onEventWithLabel("vsplash_gdt_video", "onVideoLoading");
            }

            @Override
            public void onVideoReady() {
                ShareHelper.onEventWithLabel("vsplash_gdt_video", "onVideoReady");
            }

            @Override
            public void onVideoLoaded(int i) {
                ShareHelper.onEventWithLabel("vsplash_gdt_video", "onVideoLoaded: " + i);
            }

            @Override
            public void onVideoError(AdError adError) {
                ShareHelper.onEventWithLabel("vsplash_gdt_video", "onVideoError:" + adError.getErrorCode());
            }

            @Override
            public void onVideoPause() {
                ShareHelper.onEventWithLabel("vsplash_gdt_video", "onVideoPause");
            }

            @Override
            public void onVideoCompleted() {
                ShareHelper.onEventWithLabel("vsplash_gdt_video", "onVideoCompleted");
            }

            @Override
            public void onVideoInit() {
                ShareHelper.onEventWithLabel("vsplash_gdt_video", "onVideoInit");
            }

            @Override
            public void onVideoClicked() {
                ShareHelper.onEventWithLabel("vsplash_gdt_video", "onVideoClicked");
            }
        });
    }

    /**
     * Analytics event id for the current ad. Any ad that is neither GdtAd nor TtAd, including a
     * null one, reports under "vsplash_bd".
     */
    private String getUmId() {
        if (currentAd instanceof GdtAd)
            return "vsplash_gdt";
        else if (currentAd instanceof TtAd)
            return "vsplash_tt";
        else return "vsplash_bd";
    }

    // Allows a show only when the recorded positions reach interval + 1, then starts a new round
    private boolean checkShowInterval(int position) {
        // A configured interval of zero or less turns throttling off, so every position may show.
        if (AppConfig.VSPLASH_AD_CONF_NEW.getInterval() <= 0)
            return true;

        // The very first request after start-up or after a round reset is always allowed.
        if (CollectionUtil.isEmpty(shownPositions)) {
            shownPositions.add(position);
            return true;
        }
        // Asking again for the same position as the last recorded one is refused and not recorded,
        // so repeats do not advance the count.
        if (shownPositions.get(shownPositions.size() - 1) == position) {
            return false;
        }

        // Trace with interval 2. First p1 is allowed and the list is [p1]. Then p2 and p3 are
        // refused, making [p1,p2,p3]. Next p4 finds size 3, clears the list, records p4 and is
        // allowed, so one show happens per three distinct positions.
        if (shownPositions.size() == AppConfig.VSPLASH_AD_CONF_NEW.getInterval() + 1) {
            shownPositions.clear();
            shownPositions.add(position);
            return true;
        } else {
            shownPositions.add(position);
            return false;
        }
    }

    /**
     * Resets remainingSeconds to -1 as well as stopping the timer, so isCountingDown turns false
     * and a later loadAd may start a new load.
     */
    private void hideAd() {
        isShowing = false;
        setVisibility(View.GONE);
        countdownTimer.stop();
        remainingSeconds = -1;
    }

    /**
     * Passes the stored position along with the click view so the ad source can attribute the
     * click.
     */
    private void handleAdClick() {
        currentAd.trackClick(clickTarget, adPosition);
        ShareHelper.onEventWithLabel(getUmId(), EVENT_CLICK);
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    private void onActDestroy(LifecycleOwner owner) {
        if (nativeAd != null)
            nativeAd.destroy();
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    private void onActResume(LifecycleOwner owner) {
        if (nativeAd != null)
            nativeAd.resume();
    }

    /**
     * With remainingSeconds at zero or below, nothing is shown and the state is reset through
     * hideAd. This can happen if the countdown already ran out or an earlier hide reset it.
     */
    private void startCountdown() {
        if (remainingSeconds > 0) {
            timerView.setText(String.format("%d", remainingSeconds + 1));
            countdownTimer.start(tickIntervalMs);
            isShowing = true;
            setVisibility(VISIBLE);
        } else {
            hideAd();
        }
    }

    /**
     * Leaves the list empty unless the vsplash switch or TEST_AD is on and the config has position
     * ids. An empty list makes loadAd and initAdViews return at once.
     */
    private void loadPosIds() {
        posIdBeans = new ArrayList<>();
        if ((com.melnodex.child.story.config.AppConfig.TEST_AD || AppConfig.VSPLASH_AD_CONF_NEW.isVSplashEnableN()) && !CollectionUtil.isEmpty(AppConfig.VSPLASH_AD_CONF_NEW.getExt()))
            posIdBeans.addAll(AppConfig.VSPLASH_AD_CONF_NEW.getExt());
    }

    /**
     * Builds the holders only once per view, and only after position ids exist. Each position gets
     * its own layout stacked full-size in adItemLayout, and onItemReady later shows just the
     * matching one. A repeated posid keeps only the last holder in the map.
     */
    private void initAdViews() {
        if (CollectionUtil.isEmpty(posIdBeans))
            return;
        if (initialized)
            return;
        initialized = true;
        for (PosIdBean posIdBean : posIdBeans) {
            SplashAdHolder holder = new SplashAdHolder();
            int id = R.layout.v_splash_ad_normal_n;
            // GDT positions need their own layout, which onItemReady casts to NativeAdContainer
            // when binding.
            if (posIdBean.getSrcType() == AdSrcType.GDT)
                id = R.layout.v_splash_ad_gdt_n;
            View layout = LayoutInflater.from(getContext()).inflate(id, null);
            ViewGroup adContainer = layout.findViewById(R.id.v_splash_ad_item_container);
            ImageView image = layout.findViewById(R.id.gdt_ad_img);
            // Configured width and height override the image size only when both are positive.
            if (AppConfig.VSPLASH_AD_CONF_NEW.getWidth() > 0 && AppConfig.VSPLASH_AD_CONF_NEW.getHeight() > 0) {
                ViewGroup.LayoutParams params = image.getLayoutParams();
                params.width = AppConfig.VSPLASH_AD_CONF_NEW.getWidth();
                params.height = AppConfig.VSPLASH_AD_CONF_NEW.getHeight();
                image.setLayoutParams(params);
            }
            FrameLayout videoContainer = layout.findViewById(R.id.v_video);
            View clickView = layout.findViewById(R.id.vsplash_click);
            MediaView mediaView = layout.findViewById(R.id.gdt_media_view);
            holder.container = adContainer;
            holder.image = image;
            holder.videoContainer = videoContainer;
            holder.clickView = clickView;
            holder.mediaView = mediaView;
            adItemLayout.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            holders.put(posIdBean.getPosid(), holder);
        }
    }

    private void configureBean(PosIdBean posIdBean) {
        posIdBean.setPriority(2);
        posIdBean.setFail(5);
        posIdBean.setFailreset(10);
        posIdBean.setMaxRetry(4);
    }

    /**
     * The close button is both wired to this view's onClick and kept as closeView for padding
     * changes in updateLayout.
     */
    private void bindViews() {
        findViewById(R.id.btn_close_ad).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_ad_title);
        logoView = (ImageView) findViewById(R.id.iv_vsplash_logo);
        logoHintView = findViewById(R.id.tv_hint_ad);
        adItemLayout = (RelativeLayout) findViewById(R.id.ad_item_layout);
        adLayout = findViewById(R.id.ad_layout);
        // Same positive-size rule as the per-position images, applied to the outer ad area.
        if (AppConfig.VSPLASH_AD_CONF_NEW.getWidth() > 0 && AppConfig.VSPLASH_AD_CONF_NEW.getHeight() > 0) {
            ViewGroup.LayoutParams params = adLayout.getLayoutParams();
            params.width = AppConfig.VSPLASH_AD_CONF_NEW.getWidth();
            params.height = AppConfig.VSPLASH_AD_CONF_NEW.getHeight();
            adLayout.setLayoutParams(params);
        }
        timerView = (TextView) findViewById(R.id.tv_timer);
        closeView = (ImageView) findViewById(R.id.btn_close_ad);
    }

    /**
     * Click path for ads that are neither GDT nor TT; the view argument is not used.
     */
    private void onAdViewClick(View view) {
        confirmDownloadThenClick();
    }

    /**
     * Reports video events, fits the video container to the ad's aspect ratio, and attaches the
     * SDK's ad view. The countdown starts only if the SDK supplies that view; a missing container
     * or view hides the overlay instead.
     */
    private void bindTtVideo(final TTFeedAd feedAd) {
        feedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ttFeedAd) {
                ShareHelper.onEventWithLabel("vsplash_tt_video", "onVideoLoad");
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                ShareHelper.onEventWithLabel("vsplash_tt_video", "onVideoError: " + extraCode);
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
                ShareHelper.onEventWithLabel("vsplash_tt_video", "onVideoAdStartPlay");
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ttFeedAd) {
                ShareHelper.onEventWithLabel("vsplash_tt_video", "onVideoAdPaused");
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
                ShareHelper.onEventWithLabel("vsplash_tt_video", "onVideoAdContinuePlay");
            }

            @Override
            public void onProgressUpdate(long current, long duration) {

            }

            @Override
            public void onVideoAdComplete(TTFeedAd ttFeedAd) {
                ShareHelper.onEventWithLabel("vsplash_tt_video", "onVideoAdComplete");
            }
        });
        // Only layouts with the v_video frame can show TT video; without it the ad is dropped.
        ViewGroup donwloadView = currentHolder.videoContainer;
        if (donwloadView == null) {
            hideAd();
            return;
        }
        final View adView = feedAd.getAdView();
        // Fit the video container within the maximum size while keeping the ad's aspect ratio
        donwloadView.post(new Runnable() {
            @Override
            public void run() {
                int maxW = (int) getResources().getDimension(R.dimen.v_splash_video_width);
                int maxH = (int) getResources().getDimension(R.dimen.v_splash_video_height);
                int stdH = maxW * feedAd.getAdViewHeight() / feedAd.getAdViewWidth();
                int w, h;
                if (stdH > maxH) {
                    w = maxH * feedAd.getAdViewWidth() / feedAd.getAdViewHeight();
                    h = maxH;
                } else {
                    w = maxW;
                    h = stdH;
                }
                // The cast assumes the video container sits inside a RelativeLayout in the
                // inflated layout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) donwloadView.getLayoutParams();
                params.width = w;
                params.height = h;
                donwloadView.setLayoutParams(params);
                donwloadView.requestLayout();
            }
        });
        if (adView != null) {
            // An ad view that already has a parent is not moved, but the countdown still starts.
            if (adView.getParent() == null) {
                donwloadView.removeAllViews();
                donwloadView.addView(adView);
            }
            startCountdown();
            ShareHelper.onEventWithLabel("vsplash_tt_video", "show");
        } else {
            hideAd();
        }
    }

    /**
     * For app-download ads a confirmation dialog runs first and the click is tracked only after
     * the confirm button; cancel does nothing. The context must be an Activity for the cast.
     */
    private void confirmDownloadThenClick() {
        if (currentAd.isAppAd()) {
            DialogBuilder.create((Activity) context, R.id.common_dialog).show("提示", "您确定要下载该应用么？",
                    new DialogButton("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleAdClick();
                        }
                    }), new DialogButton("取消", null));
        } else {
            handleAdClick();
        }
    }

    /**
     * Outside immersive mode the scale is forced to 1 and the close button gets 2 dp padding. The
     * view becomes visible only while a countdown is active, the screen is portrait and an ad is
     * showing; otherwise it is hidden without stopping the timer.
     */
    public void updateLayout(boolean landscape, boolean isImmsersive, float ratio) {
        if (adLayout != null) {
            if (!isImmsersive)
                ratio = 1;
            adLayout.setScaleX(ratio);
            adLayout.setScaleY(ratio);
            int padding = 0;
            if (!isImmsersive) {
                padding = DensityUtil.dip2px(2);
            }
            closeView.setPadding(padding, padding, padding, padding);
        }
        if (isCountingDown() && !landscape && isShowing)
            setVisibility(VISIBLE);
        else
            setVisibility(GONE);
    }

    /**
     * Stops only the timer and keeps remainingSeconds, so resumeCountdown can continue from the
     * same count.
     */
    public void pauseCountdown() {
        if (countdownTimer != null && isCountingDown())
            countdownTimer.stop();
    }

    /**
     * Restarts with a fixed 1000 ms tick instead of tickIntervalMs, which currently has the same
     * value.
     */
    public void resumeCountdown() {
        if (countdownTimer != null && isCountingDown())
            countdownTimer.start(1000);
    }

    public void loadAd(int position, int displaySeconds) {
        // VIP users and a disabled ad config both zero the duration, which makes the later check
        // return. TEST_AD runs after them and forces 3 seconds even for VIP users.
        boolean canUseVip = UserManager.getInstance().canUseVip();
        if (canUseVip) {
            displaySeconds = 0;
        }
        if (!AppConfig.AD_ENABLE || !AppConfig.VSPLASH_AD_CONF_NEW.isVSplashEnableN())
            displaySeconds = 0;
        if (com.melnodex.child.story.config.AppConfig.TEST_AD) {
            displaySeconds = 3;
        }
        if (!NetworkStateUtil.isConnected2() || displaySeconds <= 0 || CollectionUtil.isEmpty(posIdBeans))
            return;
        // Checked before the interval throttle so a request arriving during an active load or show
        // is not recorded in shownPositions.
        if (isCountingDown())
            return;
        if (!checkShowInterval(position)) {
            return;
        }
        adPosition = position;
        // Setting this before loading makes isCountingDown true for the whole load, so repeated
        // calls return above until onItemReady or onLoadError ends it.
        remainingSeconds = displaySeconds;
        Logger.debug("lxpmoon", "展示广告视频");
        initAdViews();
        AdManager.getInstance(context, posIdBeans).loadAds(this);
    }

    /**
     * Shows the source's logo next to the ad. GDT hides both logo and hint, Baidu uses a local
     * drawable with the hint, and TT uses the SDK's logo bitmap. Any other type leaves the logo
     * view visible with whatever image it had.
     */
    protected void updateLogo() {
        AdData adData = currentAd;
        logoView.setVisibility(VISIBLE);
        if (adData instanceof BaiduAd) {
            logoView.setImageResource(R.drawable.ic_logo_baidu);
            ViewGroup.LayoutParams lp = logoView.getLayoutParams();
            lp.width = (int) App.getContext().getResources().getDimension(R.dimen.baidu_vlogo_width);
            lp.height = (int) App.getContext().getResources().getDimension(R.dimen.baidu_vlogo_height);
            logoHintView.setVisibility(VISIBLE);
        } else if (adData instanceof GdtAd) {
            logoView.setVisibility(GONE);
            logoHintView.setVisibility(GONE);
        } else if (adData instanceof TtAd) {
            TTNativeAd ttNativeAd = ((TtAd) adData).getAd();
            logoView.setImageBitmap(ttNativeAd.getAdLogo());
            ViewGroup.LayoutParams lp = logoView.getLayoutParams();
            lp.width = (int) App.getContext().getResources().getDimension(R.dimen.tt_vlogo_width);
            // TT logos reuse the Baidu height dimension with their own width.
            lp.height = (int) App.getContext().getResources().getDimension(R.dimen.baidu_vlogo_height);
            logoHintView.setVisibility(GONE);
        }
    }

    private AdData currentAd = null;
    private SplashAdHolder currentHolder;
    private List<PosIdBean> posIdBeans = new ArrayList<>();

    @Override
    public void onItemReady(final AdData ad) {
        // The daily counter is incremented for every delivered item, including ones then dropped
        // because no holder matches.
        AppConfig.VSPLASH_AD_CONF_NEW.addDayTimes();
        this.currentAd = ad;
        currentHolder = findHolder(ad);
        // currentAd is already replaced at this point even when the item is rejected.
        if (ad == null || currentHolder == null) {
            hideAd();
            return;
        }
        ImageView imageView = currentHolder.image;
        titleView.setText(ad.getTitle2());
        // All position layouts overlap in adItemLayout, so every holder except the current one is
        // hidden.
        for (SplashAdHolder holder : holders.values()) {
            holder.container.setVisibility(holder == currentHolder ? View.VISIBLE : GONE);
        }
        boolean loadImage = false;
        clickTarget = currentHolder.clickView;
        if (ad instanceof GdtAd) {
            List<View> viewList = new ArrayList<>();
            if (clickTarget != null) {
                viewList.add(clickTarget);
            }
            nativeAd = ((GdtAd) ad).getAd();
            // Only the click view is passed as clickable; the container must be a
            // NativeAdContainer, which the GDT layout provides.
            nativeAd.bindAdToView(context, (NativeAdContainer) currentHolder.container, null, viewList);
            nativeAd.setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    Logger.info(TAG, "onADExposed: ");
                    ShareHelper.onEventWithLabel(getUmId(), "onADExposed");
                }

                @Override
                public void onADStatusChanged() {
                    Logger.info(TAG, "onADStatusChanged: ");
                    ShareHelper.onEventWithLabel(getUmId(), "onADStatusChanged");
                }

                @Override
                public void onADError(AdError adError) {
                    Logger.info(TAG, "onADError error code :" + adError.getErrorCode() + "  error msg: " + adError.getErrorMsg());
                    ShareHelper.onEventWithLabel(getUmId(), "onADError");
                }

                @Override
                public void onADClicked() {
                    Logger.info(TAG, "onADClicked:  clickUrl: " + NativeUnifiedADData.ext.get("clickUrl"));
                    ShareHelper.onEventWithLabel(getUmId(), "onADClicked");
                }
            });
            // Video is used only when the ad is a native video and the config allows playback;
            // otherwise the static image path below starts the countdown.
            if (nativeAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO && AppConfig.VSPLASH_AD_CONF_NEW.canPlayVideo()) {
                currentHolder.mediaView.setVisibility(VISIBLE);
                showGdtVideo(nativeAd);
            } else {
                currentHolder.mediaView.setVisibility(GONE);
                loadImage = true;
            }
        } else if (ad instanceof TtAd) {
            // TT interactions are registered on the whole ad area, while clicks and creative
            // clicks both come from the holder's click view.
            View container = adLayout;
            List<View> clickViews = new ArrayList<>();
            clickViews.add(clickTarget);
            List<View> creativeViews = new ArrayList<>();
            creativeViews.add(clickTarget);
            TTFeedAd feedAd = ((TtAd) ad).getAd();
            // Vertical and regular TT video modes both go to bindTtVideo, which starts the
            // countdown itself.
            if (AppConfig.VSPLASH_AD_CONF_NEW.canPlayVideo() && (feedAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO || feedAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL)) {
                bindTtVideo(feedAd);
            } else {
                loadImage = true;
            }
            feedAd.registerViewForInteraction((ViewGroup) container, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ttAd) {
                    if (ttAd != null)
                        Logger.debug(TAG, "tt广告" + ttAd.getTitle() + "被点击");
                    EventReporter.reportKeyValue(getUmId(), ad.getTag(), "onAdClicked");
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ttAd) {
                    if (ttAd != null)
                        Logger.debug(TAG, "tt广告" + ttAd.getTitle() + "被创意按钮被点击");
                    EventReporter.reportKeyValue(getUmId(), ad.getTag(), "onAdCreativeClick");
                }

                @Override
                public void onAdShow(TTNativeAd ttAd) {
                    if (ttAd != null)
                        Logger.debug(TAG, "tt广告" + ttAd.getTitle() + "展示");
                    EventReporter.reportKeyValue(getUmId(), ad.getTag(), "onAdShow");
                }
            });
            // Download-type TT ads get the host activity so the SDK can start the app download;
            // the context must be an Activity.
            if (feedAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                feedAd.setActivityForDownloadApp((Activity) context);
            }
            EventReporter.reportKeyValue(getUmId(), ad.getTag(), "suc");
        } else {
            // Other sources report the show themselves with this view and the position, and take
            // clicks through the confirm-download path.
            ad.trackShow(this, adPosition);
            if (clickTarget != null) {
                clickTarget.setOnClickListener(v -> onAdViewClick(v));
            }
            loadImage = true;
        }
        if (loadImage) {
            // Clears any leftover video view so the image is not covered by it.
            if (currentHolder.videoContainer != null) {
                currentHolder.videoContainer.removeAllViews();
            }
            // The large image is preferred; an empty image URL falls back to the icon URL.
            String url = StringUtils.isEmpty(ad.getImageUrl2()) ? ad.getIconUrl2() : ad.getImageUrl2();
            // Cleared first so the previous ad's image is not visible while the new one loads.
            imageView.setImageBitmap(null);
            ImageDisplayManager.getInstance().displayImage(imageView, url, null, new ImageLoadListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    Logger.debug("ImageLoader", ad.getTitle2() + "  load failed:");
                    ShareHelper.onEventWithLabel("video_before_ad", "failed");
                    // A failed image hides the overlay and resets the busy state, so the next
                    // loadAd may try again.
                    VSplashAdView.this.hideAd();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // For image ads the countdown starts only here, so the seconds count from when
                    // the image appears, not from when the ad arrived.
                    VSplashAdView.this.startCountdown();
                    ShareHelper.onEventWithLabel("video_before_ad", "success");
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        }
        // Show and source events are reported for every accepted item, before any image or video
        // has finished loading.
        ShareHelper.onEventWithLabel(getUmId(), EVENT_SHOW);
        ShareHelper.onEventWithLabel("vsplash_ext_type_n", ad.getSource());
        updateLogo();
    }

    @Override
    public void onLoadError(int errorCode) {
        // Ends the load state so isCountingDown turns false; the error code is not used.
        hideAd();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close_ad) {
            hideAd();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the manager obtained with the same context and position list that loadAd used.
        AdManager.getInstance(context, posIdBeans).release();
    }

    /**
     * Returns null when no holder was built for the ad's tag, for example if loadAd never reached
     * initAdViews.
     */
    protected SplashAdHolder findHolder(AdData ad) {
        if (holders == null || ad == null)
            return null;
        return holders.get(ad.getTag());
    }

    /**
     * True from loadAd's assignment until hideAd, covering both the load wait and the visible
     * countdown; 0 still counts as active during the last tick.
     */
    public boolean isCountingDown() {
        return remainingSeconds >= 0;
    }
}
