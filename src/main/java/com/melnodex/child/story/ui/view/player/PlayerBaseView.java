/*
 * Builds and drives the video player overlay: it inflates the control layout, wires the buttons,
 * the progress and volume sliders, the playlist and a row of round recommendation icons, and
 * reacts to player state callbacks. States arriving in setListener are mapped onto an internal
 * panel state (preparing, playing, completed, buffering, and the literal 6 for an error), which in
 * turn switches the splash ad, the buffering text and the end page with its auto-next countdown. A
 * separate view state (normal, full, animating) tracks whether the controls are expanded.
 * Expanding shrinks and shifts the video surface using screen offsets measured once from a sizing
 * view after layout. An auto-hide countdown collapses the controls again while playing, and the
 * constructor registers with EventCenter and EventBus, so onDestroy must be called to unregister
 * and stop the timers.
 */
package com.melnodex.child.story.ui.view.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.media.StreamVolume;
import com.melnodex.child.story.buy.BuyHelper;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DeviceItem;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.VideoQuality;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.dlna.DLNAManager;
import com.melnodex.child.story.download.dialog.DownloadVideoDialog;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.event.EventType;
import com.melnodex.child.story.event.EventSource;
import com.melnodex.child.story.event.ShareEvent;
import com.melnodex.child.story.event.TimerEvent;
import com.melnodex.child.story.gson.VideoInfo;
import com.melnodex.child.story.access.ResourceFlags;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.manager.stats.PlayStats;
import com.melnodex.child.story.media.PlaybackSpeed;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.player.PlayerManager;
import com.melnodex.child.story.media.playlist.PlayMode;
import com.melnodex.child.story.media.playlist.PlayerState;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.listener.PlayEventMessage;
import com.melnodex.child.story.observer.PlayModeObserver;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.TimerEndActivity;
import com.melnodex.child.story.ui.activity.buy.BuyWebActivity;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.controller.SleepTimer;
import com.melnodex.child.story.ui.util.BanChoiceDialog;
import com.melnodex.child.story.ui.util.DialogUtils;
import com.melnodex.child.story.ui.util.ParentDialog;
import com.melnodex.child.story.ui.util.PlayModeVWnd;
import com.melnodex.child.story.ui.util.PlaybackSettings;
import com.melnodex.child.story.ui.util.QualityWnd;
import com.melnodex.child.story.ui.util.ShortcutInitializer;
import com.melnodex.child.story.ui.util.SpeedWnd;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.util.screen.ScreenController;
import com.melnodex.child.story.ui.view.CastScreenController;
import com.melnodex.child.story.ui.view.LongPressToVideoView;
import com.melnodex.child.story.ui.view.VSplashAdView;
import com.melnodex.child.story.ui.view.VideoSplashAdView;
import com.melnodex.child.story.ui.view.dialog.VideoBanDialog;
import com.melnodex.child.story.ui.view.dialog.VideoTimerDialog;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.child.story.ui.widgets.VerticalSeekBar;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.ui.widget.CircleImageView;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.CollectionUtil;
import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;
import common.core.base.util.CountdownTimer;
import com.melnodex.base.util.StringUtil;
import com.melnodex.ui.utils.ClickGuard;
import lib.core.ui.view.TextViewBinder;
import lib.common.ui.view.ViewFinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 播放界面公共基类
 */

public class PlayerBaseView implements PlayerPanel, View.OnClickListener, DLNAManager.DeviceSelectListener {
    public static final String TAG_HW = "hw_screen";
    /**
     * In seconds. The end-page countdown counts this value down once per tick and calls
     * controller.init() on the tick that finds it at zero.
     */
    private static final int NEXT_COUNTDOWN_SECONDS = 10; // 自动播放下一个的时间
    /**
     * Panel states are compared by value. The error page uses the literal 6, which has no named
     * constant here.
     */
    private static final int PANEL_IDLE = 0; // 空闲
    private static final int PANEL_PREPARING = 1; // 准备播放
    private static final int PANEL_PLAYING = 2; // 正常播放
    private static final int PANEL_COMPLETED = 4; // 播放完毕
    private static final int PANEL_BUFFERING = 5; // 正在缓冲
    /**
     * NORMAL leaves the surface unscaled with the controls hidden, FULL shrinks it into the sizing
     * area with the controls shown, and ANIMATING makes toggleExpand ignore taps while the size
     * animator runs.
     */
    private static final int VIEW_NORMAL = 0; // 正常状态
    private static final int VIEW_FULL = 1; // 全屏状态
    private static final int VIEW_ANIMATING = 2; // 动画过度状态
    private static final int VIEW_RESERVED = 4; // 预留
    /**
     * Picked by the first onScroll of a drag and reset to NONE by onDown; seekByGesture acts only
     * in SEEK mode.
     */
    private static final int GESTURE_NONE = 1;
    private static final int GESTURE_SEEK = 2;
    private static final int GESTURE_VOLUME = 3;
    /**
     * While the screen is locked, the lock button stays visible for this many milliseconds before
     * hideLockHandler hides it.
     */
    private static final int LOCK_HIDE_DELAY_MS = 3 * 1000;
    /**
     * Progress is kept in thousandths of the duration; setPosition converts with the same factor
     * of 1000.
     */
    public static final int VIDEO_MAX_PROGRESS = 1000;
    /**
     * Set to null by onDestroy, after which most callbacks skip their controller calls.
     */
    protected PlayerController controller;

    /**
     * Created on first use by getTimerDialog and reused afterwards.
     */
    private VideoTimerDialog timerDialog;
    /**
     * Inflated without a parent by initViews; getPlugin hands it to the host, which has to attach
     * it.
     */
    protected View pluginRoot = null;
    protected Activity activity;
    private RelativeLayout controlLayout = null;
    /**
     * setPanelState writes this only after its switch, so the error branch can still see whether
     * the previous state was already the error state.
     */
    private int panelState = PANEL_IDLE;
    private int viewState = VIEW_NORMAL;
    // frame ad
    protected VideoSplashAdView videoSplashAd = null;
    // 新的等待广告UI
    protected VSplashAdView vSplashAd = null;
    private View infoLayout = null;


    /**
     * Handles the splash ad's action button by showing a VIP toast and opening the purchase page
     * for the current item and its collection.
     */
    protected VideoSplashAdView.SplashAdListener splashAdListener = new VideoSplashAdView.SplashAdListener() {
        @Override
        public void onActionClick(String url) {
            ToastUtil.showToast("开通vip，极速观看专属资源");
            // The collection bean's vipLevel is passed on, or 0 when the player has no bean.
            int isVip = PlayerLocator.getPlayer().getBean() == null ? 0 : PlayerLocator.getPlayer().getBean().vipLevel;
            BuyWebActivity.start(activity, url, PlayerLocator.getPlayer().getCurrentId(), PlayerLocator.getPlayer().getBeanId(), isVip);

        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onFinish() {
        }

    };
    /**
     * Cleared by the retry button and set again by resetState; while false, the error state shows
     * no auto-next countdown.
     */
    private boolean autoNextAble = true;
    private TextView vipButton; // 开通vip
    protected TextView bufferingText = null;
    protected TextView playNextTips = null;
    private PullAndLoadListView orderListView;
    private View audioContainerHolder;
    /**
     * Set by attachPlayer and null before that, which is why most methods check it first.
     */
    protected MediaPlayerControl playerControl;
    protected DuoImageView playButton;
    private DuoImageView nextButton;
    protected TextView titleView = null;
    private View titleLayout;
    protected SeekBar progressBar;
    protected DuoImageView playModeButton;
    protected View downloadView;
    protected DuoImageView timerButton;
    protected TextView timerText;
    protected TextView resolutionView;
    protected TextView speedView;
    protected TextView progressTextView;
    protected View endPageView = null;
    private VerticalSeekBar volumeSlider;
    protected ImageView lockButton;
    protected ImageView castButton;
    protected ImageView toAudioButton;
    private View banVideoButton;
    /**
     * Cached duration in milliseconds; 0 means unknown. resetState clears it and getTotalDuration
     * refills it.
     */
    protected int totalDuration = 0;
    protected ViewStub castStub;
    protected CastScreenController castController;
    protected ScreenController screenController;
    /**
     * True from onDeviceSelected until setAdVisible. While true, touches pass through, taps do not
     * expand, and the auto-hide timer stops itself.
     */
    protected boolean casting;
    /**
     * Set on the first PLAYING state of an item and cleared on completion or reset; gestures and
     * the buffering display wait for it.
     */
    private boolean playStarted = false;
    /**
     * True while a seek issued by canSeekTo is outstanding. setPosition ignores position reports
     * until PLAYING or onSeekComplete clears it, so the bar does not jump back.
     */
    private boolean seekPending = false;
    /**
     * Holds the resourceId of the recommendation whose ring overlay is shown.
     */
    protected int selectedStar = 0;
    /**
     * Toggled by toggleLock. While true, onClick ignores every view except the main layout and the
     * lock button, and isFullScreen reports it.
     */
    protected boolean locked;
    // 布局尺寸计算中，避免重复等待布局
    private boolean pendingLayout = false;
    /**
     * Layout-only view whose on-screen bounds are the target area for the shrunk video; looked up
     * again on each measurement.
     */
    private View calSizeView;
    /**
     * Fit factor derived from the measured offsets and passed to the ad layout updates.
     */
    private float fitScale;
    /**
     * Last animator started by animateScale; onDestroy cancels it so no frame runs after teardown.
     */
    private ValueAnimator sizeAnimator;
    // 原始节目单
    private PlaylistAdapter orderAdapter;
    /**
     * Parallel with starViews: entry i of each belongs to the same recommendation icon, and
     * setSelectedStar walks both by the same index.
     */
    private FilterableList<CommonBean> starItems = new FilterableList<>();
    private FilterableList<ImageView> starViews = new FilterableList<>();
    private GestureDetector gestureDetector;
    // 用户在seekbar上操作的目标播放时间
    private int timeProgress = 0;
    /**
     * Shared by both sliders: true while a finger is on either one, and setPosition skips updates
     * meanwhile.
     */
    private boolean bSeeking = false;
    protected SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            float duration = getTotalDuration();
            if (duration > 0 && fromUser) {
                if (bSeeking) {
                    // During a drag the bar position is turned into milliseconds, e.g. progress
                    // 250 on a 1000 scale of a 120000 ms item gives 30000.
                    timeProgress = (int) (progress * duration / seekBar.getMax());
                } else if (timeProgress > 0) {
                    timeProgress = progress;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            bSeeking = true;
            restartHideTimer();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Stop events that arrive within 500 ms of the previous accepted one are dropped, but
            // bSeeking is still cleared below.
            if (ClickGuard.canClick("MainPlayUIController-onStopTrackingTouch", 500L)) {
                float duration = getTotalDuration();
                // Converts the bar position to milliseconds, e.g. 500 of 1000 on a 240000 ms item
                // gives 120000.
                int progress = (int) (seekBar.getProgress() * duration / seekBar.getMax());
                MediaPlayerControl mPlayer = playerControl;
                // 实时流拖到总时长之后，暂停并按加载结束处理
                if (PlayerManager.getInstance().isLiveStream() && mPlayer != null && mPlayer.getDuration() <= progress) {
                    pausePlayback();
                    hideLoading();
                    bSeeking = false;
                    return;
                }
                if (controller != null && playerControl != null) {
                    // The signed distance in milliseconds from the current position to the target
                    // is handed to controller.setVolume before the seek is issued.
                    int deltaMs = progress - playerControl.getCurrentPosition();
                    controller.setVolume(deltaMs);
                }
                updateTimeText(progress, (int) duration);
                // Issues the seek and records whether it is pending, which holds back position
                // updates until it completes.
                canSeekTo(progress);

            }
            // Cleared even when the click guard rejected the event, so position updates resume
            // either way.
            bSeeking = false;
        }
    };
    private int gestureMode = GESTURE_NONE;
    private float gestureDownX;
    private float gestureDownY;
    /**
     * Slider value in percent used by adjustVolume; seeded from the stream volume when a vertical
     * drag begins.
     */
    private int volumeValue = 0;
    /**
     * Sets bSeeking too, so dragging the volume slider also pauses progress updates from
     * setPosition.
     */
    private SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Maps slider progress (0..100 percent) onto the stream's maximum volume. For
                // example, progress 40 with a maximum of 15 gives 6.
                StreamVolume.from(activity).setVolume(progress * StreamVolume.from(activity).getMaxVolume() / 100);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            bSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            bSeeking = false;
        }
    };
    /**
     * Whole seconds derived from the horizontal drag, one second per 10 pixels; seekByGesture
     * applies it when the finger lifts.
     */
    private int seekOffsetTotal = 0;
    /**
     * Set once a PLAYING or ADSHOW state has been seen; horizontal seek gestures are refused until
     * then.
     */
    private boolean seekEnabled = false;
    /**
     * Makes PlayStats.report run once per item after five seconds of playback; resetState clears
     * it.
     */
    protected boolean statsReported = false;
    /**
     * Quality value chosen in the quality popup, or -1 when none is waiting; bindBean applies it
     * once a bean offers that quality.
     */
    private int pendingQuality = -1;
    private LinearLayout recLayout = null;

    /**
     * Created on first use by startAutoHide; restartHideTimer only restarts an existing timer.
     */
    private CountdownTimer autoHideTimer = null;
    /**
     * Pixel distances from the screen edges to the fitted area, filled by updateLayoutSize.
     * offsetLeft still 0 is read elsewhere as not measured yet.
     */
    private int offsetLeft = 0, offsetRight = 0;
    private int offsetTop = 0, offsetBottom = 0;
    /**
     * Factor that fits the full screen into the sizing area; stays 1.0 until a measurement
     * succeeds.
     */
    private double scale = 1.0;
    /**
     * Refreshes the play mode icon only when the notification carries isStart true.
     */
    private PlayModeObserver playModeObserver = new PlayModeObserver() {

        @Override
        public void onPlayModeChanged(boolean isStart) {
            if (isStart)
                updatePlayModeIcon();

        }
    };
    /**
     * Feeds the gesture detector and, on finger up or cancel, applies any pending seek. Returning
     * false while casting lets the touch reach other views.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (!casting) {
                gestureDetector.onTouchEvent(event);
                final int action = event.getAction();
                // Masking with 255 drops the pointer index bits, the same as getActionMasked.
                switch (action & 255) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        seekByGesture();
                }
                return true;
            }
            return false;
        }
    };
    /**
     * Reschedules itself every second while the sleep timer in the timer2 package reports
     * remaining text. Otherwise it falls back to the song count of the imported SleepTimer, or
     * hides the label.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Two SleepTimer classes are used: the fully qualified one supplies countdown text,
            // the imported one a remaining count.
            String text = com.melnodex.child.story.ui.controller.timer2.SleepTimer.getInstance().getRemainingTimeText();
            if (!TextUtils.isEmpty(text)) {
                timerText.setText(text);
                timerText.setVisibility(View.VISIBLE);
                timerHandler.sendEmptyMessageDelayed(0, 1000);
                timerButton.setStatusImage("ic_video_timer_on");
            } else {
                if (SleepTimer.getInstance().getRemaining() > 0) {
                    showTimerText(SleepTimer.getInstance().getRemaining());
                } else {
                    timerText.setVisibility(View.GONE);
                    timerButton.setStatusImage("ic_video_timer");
                }
            }
        }
    };
    private boolean playbackActive = false;
    private CountdownTimer endCountdown = null;
    private int nextCountdown = 0;
    /**
     * Posted with a delay by scheduleHideLock; delivering the message hides the lock button.
     */
    private Handler hideLockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            lockButton.setVisibility(View.GONE);
        }
    };

    /**
     * Views are built only when both activity and controller are non-null, but the registrations
     * below happen in every case, so onDestroy is needed either way.
     */
    public PlayerBaseView(Activity activity, PlayerController controller) {
        this.activity = activity;
        this.controller = controller;
        if (activity != null && controller != null) {
            init();
        }
        EventCenter.getInstance().register(EventType.OBSERVER_PLAY, playModeObserver);
        setPanelState(PANEL_PREPARING);
        EventBus.getDefault().register(this);
    }

    /**
     * Shows the remaining count with the song suffix and stops the per-second handler, since the
     * count replaces the countdown text; zero or less hides the label and restores the idle icon.
     */
    private void showTimerText(int minute) {
        if (minute > 0) {
            timerHandler.removeCallbacksAndMessages(null);
            timerText.setText(minute + "首");
            timerText.setVisibility(View.VISIBLE);
            timerButton.setStatusImage("ic_video_timer_on");
        } else {
            timerText.setVisibility(View.GONE);
            timerButton.setStatusImage("ic_video_timer");
        }
    }

    /**
     * Removing pending messages first means each call pushes the hide back to a full delay rather
     * than stacking several hides.
     */
    private void scheduleHideLock() {
        hideLockHandler.removeCallbacksAndMessages(null);
        hideLockHandler.sendEmptyMessageDelayed(0, LOCK_HIDE_DELAY_MS);
    }

    /**
     * Inflates the overlay, looks up its views and attaches this class as click listener. The
     * finder is returned so subclasses can look up further views.
     */
    protected ViewFinder initViews() {

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent, so the root's XML layout parameters take effect only once
        // the host adds it to a parent.
        pluginRoot = (RelativeLayout) inflater.inflate(R.layout.view_video_plugin, null);
        pluginRoot.setOnClickListener(this);
        ViewFinder finder = new ViewFinder(pluginRoot);
        controlLayout = (RelativeLayout) finder.find(R.id.mv_control_layout);
        videoSplashAd = (VideoSplashAdView) finder.find(R.id.layout_loading);
        vSplashAd = (VSplashAdView) finder.find(R.id.vsplash_ad_new);
        endPageView = finder.find(R.id.layout_endpage);
        finder.find(R.id.btn_retryplay).setOnClickListener(this);
        titleView = (TextView) finder.find(R.id.mv_title);
        finder.find(R.id.mv_btnreturn).setOnClickListener(this);
        titleLayout = finder.find(R.id.mv_title_layout);
        lockButton = (ImageView) finder.find(R.id.video_lock_op);
        lockButton.setOnClickListener(this);
        vipButton = (TextView) finder.find(R.id.tv_govip);
        vipButton.setOnClickListener(this);
        playButton = (DuoImageView) finder.find(R.id.mv_btnplay);
        playButton.setOnClickListener(this);
        nextButton = (DuoImageView) finder.find(R.id.mv_btnnext);
        nextButton.setOnClickListener(this);
        progressTextView = (TextView) finder.find(R.id.mv_time);
        progressBar = (SeekBar) finder.find(R.id.mv_progress);
        playModeButton = (DuoImageView) finder.find(R.id.mv_btn_playmode);
        playModeButton.setOnClickListener(this);
        finder.find(R.id.iv_timer).setOnClickListener(this);
        timerButton = (DuoImageView) finder.find(R.id.iv_timer);
        timerText = (TextView) finder.find(R.id.tv_timer);

        downloadView = finder.find(R.id.v_download);
        downloadView.setOnClickListener(this);

        resolutionView = (TextView) finder.find(R.id.v_resolution);
        resolutionView.setOnClickListener(this);

        speedView = (TextView) finder.find(R.id.v_speed);
        speedView.setOnClickListener(this);
        // The speed button appears only where PlaybackSettings reports Marshmallow or later.
        if (PlaybackSettings.isMarshmallowOrLater()) {
            speedView.setVisibility(View.VISIBLE);
        } else {
            speedView.setVisibility(View.GONE);
        }


        volumeSlider = (VerticalSeekBar) finder.find(R.id.mv_volumnslide);
        bufferingText = (TextView) finder.find(R.id.tv_bufferring_tips);
        playNextTips = (TextView) finder.find(R.id.play_next_tips);
        playNextTips.setVisibility(View.INVISIBLE);

        castButton = (ImageView) finder.find(R.id.mv_cast_screen);
        castButton.setOnClickListener(this);

        castStub = (ViewStub) finder.find(R.id.view_cast_screen_controller);

        ImageView shareButton = (ImageView) finder.find(R.id.iv_share);
        shareButton.setOnClickListener(this);
        // Share visibility follows AppConfig.IS_SHARE_OPEN; setPlaylist uses the same flag to know
        // how many fixed children of the recommendation row to keep.
        if (AppConfig.IS_SHARE_OPEN) {
            shareButton.setVisibility(View.VISIBLE);

        } else {
            shareButton.setVisibility(View.GONE);
        }
        toAudioButton = (ImageView) finder.find(R.id.iv_to_audio);
        toAudioButton.setOnClickListener(this);

        banVideoButton = finder.find(R.id.iv_ban_video);
        banVideoButton.setOnClickListener(this);

        banVideoButton.setVisibility(View.VISIBLE);
        infoLayout = finder.find(R.id.mv_info_layout);
        recLayout = (LinearLayout) finder.find(R.id.rec_layout);

        initPlaylist(finder);

        audioContainerHolder = finder.find(R.id.v_container_to_audio);
        LongPressToVideoView lpVideoBtn = (LongPressToVideoView) finder.find(R.id.v_cus_to_video);
        // A long press on this view opens the audio container through onLongPressVideo.
        lpVideoBtn.setCusListener(this::onLongPressVideo);
        return finder;
    }

    /**
     * Row taps play that index, any scrolling other than idle pushes back the auto-hide, and
     * load-more asks the controller to reset; any exception while wiring is ignored, leaving the
     * list without these listeners.
     */
    private void initPlaylist(ViewFinder finder) {
        try {
            orderListView = (PullAndLoadListView) finder.find(R.id.mv_playlist);
            orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    playIndex(position);
                }

            });
            orderListView.setOnExtScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        restartHideTimer();
                    }

                }
            });
            orderListView.setRefreshable(false);// 不需要滑动刷新
            orderListView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

                @Override
                public void onLoadMore() {
                    controller.reset();
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Side on which the speed popup opens; subclasses override it.
     */
    protected SpeedWnd.SpeedType getSpeedShowType() {
        return SpeedWnd.SpeedType.SHOW_TYPE_RIGHT;
    }

    /**
     * Restarts the count from zero with the same arguments as startAutoHide, so the collapse its
     * tick handler performs after 25 ticks is pushed back. It does nothing before the timer
     * exists.
     */
    private void restartHideTimer() {
        if (autoHideTimer != null) {
            if (autoHideTimer.isRunning()) {
                autoHideTimer.stop();
            }
            autoHideTimer.start(250, 25);
        }
    }

    /**
     * Built once with the right-side dialog style and immersive window flags, then reused.
     */
    protected VideoTimerDialog getTimerDialog() {
        if (timerDialog == null) {
            timerDialog = new VideoTimerDialog(activity, R.style.DialogRight);
            DialogUtils.setImmersiveMode(timerDialog.getWindow());
        }
        return timerDialog;
    }

    @Override
    public void onPause() {

        if (panelState == PANEL_PREPARING) {
            if (videoSplashAd != null)
                videoSplashAd.pauseCountdown();
        }
        if (vSplashAd != null)
            vSplashAd.pauseCountdown();
        if (endCountdown != null)
            endCountdown.stop();
        timerHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onResume() {
        if (panelState == PANEL_PREPARING) {
            if (videoSplashAd != null)
                videoSplashAd.restartCountdown();
        }
        if (vSplashAd != null)
            vSplashAd.resumeCountdown();
        // One message starts the timer text loop again; the handler reschedules itself while text
        // remains.
        timerHandler.sendEmptyMessage(0);


    }

    /**
     * Collapses the expanded controls, but only while they are expanded and the player is playing;
     * used when the auto-hide count runs out and when locking.
     */
    private void restartHideTimerIfPlaying() {
        if (viewState == VIEW_FULL && isPlayerPlaying()) {
            toggleExpand();
        }
    }

    private boolean isPlayerPlaying() {
        return playerControl != null && playerControl.isPlaying();
    }

    @Override
    public void setDataCallback(FilterableList<CommonBean> list) {
        if (orderListView.getAdapter() == null) {
            orderAdapter = new PlaylistAdapter(activity);
            orderListView.setAdapter(orderAdapter);
        }
        // Each page drops its banned items, is added to the visible list and appended to the player's
        // playlist, which keeps the three in step. The page's isMore flag decides whether
        // load-more stays enabled.
        ContentManager.getInstance().getBanDataHelper().filterBanned(list);
        orderAdapter.addAll(list);
        orderListView.setLoadMoreEnabled(list.isMore());
        PlayerLocator.getPlayer().appendList(list);
    }

    /**
     * Views must exist before initListeners, which binds the progress bar and splash ad, and
     * before the touch and volume listeners are attached.
     */
    protected void init() {
        initViews();
        initListeners();

        controlLayout.setOnTouchListener(touchListener);
        volumeSlider.setOnSeekBarChangeListener(volumeListener);
        updatePlayModeIcon();
    }

    @Override
    public void setBufferProgress(int value) {
        CommonBean curBean = PlayerManager.getInstance().getCurrent();
        if (PlayerManager.getInstance().isLiveStream() && curBean != null && curBean.totalTime > 0) {
            // 实时流的进度按用户设定的总时长换算成用户看到的进度
            if (playerControl != null)
                value = value * playerControl.getDuration() / curBean.totalTime;
        }
        progressBar.setSecondaryProgress(value * 10);
    }

    @Override
    public void attachPlayer(MediaPlayerControl player) {
        playerControl = player;


        updateResolutionLabel();
        if (viewState == VIEW_FULL) {
            applyScale(1);
        }

    }

    @Override
    public void setPosition(int anInt) {

        if (!seekPending && !bSeeking && anInt != 0) {
            int totalTime = getTotalDuration();
            if (totalTime != 0) {
                int progress = (int) (anInt * 1000.0f / totalTime);
                if (progress >= 0 && progress <= progressBar.getMax()) {
                    progressBar.setProgress(progress);
                }
                updateTimeText(anInt, totalTime);
                if (controller != null) {
                    controller.seek(anInt);
                }
            }
            int position = playerControl != null ? playerControl.getCurrentPosition() : 0;
            // Reports once per item after the player's own position passes 5000 ms; resetState
            // clears the flag for the next item.
            if (!statsReported && position > (5 * 1000)) {
                PlayStats.report();
                statsReported = true;
            }
        }

    }

    /**
     * Fills the cache from the player when it is still unknown; for a live stream the item's
     * totalTime, when positive, replaces it on every call.
     */
    private int getTotalDuration() {
        if (totalDuration <= 0 && playerControl != null) {
            totalDuration = playerControl.getDuration();
        }
        if (PlayerManager.getInstance().isLiveStream()) {
            CommonBean curBean = PlayerLocator.getPlayer().getCurrent();
            if (curBean != null && curBean.totalTime > 0) {
                totalDuration = curBean.totalTime;
            }
        }
        return totalDuration;
    }

    /**
     * Both values are milliseconds formatted as minutes and seconds, shown as position/duration.
     */
    protected void updateTimeText(int currentPosition, int duration) {

        progressTextView.setText(String.format("%s/%s", FormatUtils.formatMillisMinSec(currentPosition), FormatUtils.formatMillisMinSec(duration)));
    }

    @Override
    public void showLoading() {
        if (screenController != null)
            screenController.showLoading();
    }

    @Override
    public View getPlugin() {
        return pluginRoot;
    }

    @Override
    public void setLocked(boolean visible) {
        // The portrait page (PlayerControlView) has no ban button.
        if (banVideoButton != null) {
            banVideoButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean isReady() {
        return casting;
    }

    @Override
    public void setTotalTime(int currentPosition) {
        if (castController == null) {
            View castLayout = castStub.inflate();
            castController = new CastScreenController(activity, this, castLayout);
        }
        castController.startCast(currentPosition);
        if (playerControl != null)
            playerControl.prepareAsync();
        if (autoHideTimer != null)
            autoHideTimer.stop();
    }

    @Override
    public void setCallback(Callback<Object> callback) {
        if (callback == null) {
            return;
        }
        if (videoSplashAd != null) {
            videoSplashAd.setAfterAdCallback(callback);
        }
    }

    @Override
    public void hideLoading() {
        CommonBean si = PlayerLocator.getPlayer().getBean();
        CommonBean bi = PlayerLocator.getPlayer().getCurrent();

        if (screenController != null && si != null && bi != null) {
            boolean startPlay = screenController.canStartPlay(si, bi);
            if (startPlay) {
                updatePlaylist(-1, bi);
                if (autoHideTimer != null) {
                    autoHideTimer.stop();
                }
                if (viewState == VIEW_NORMAL) {
                    // 尚未计算过布局尺寸时，等布局完成后再切换
                    if (offsetLeft == 0) {
                        controlLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        // 只处理一次布局回调
                                        controlLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                        updateLayoutSize();
                                        updateAdLayout(true, viewState == VIEW_NORMAL, fitScale, calSizeView);

                                        if (viewState == VIEW_NORMAL) {
                                            setControlsVisible(true);
                                            applyScaleAndLayout(1, false);
                                            viewState = VIEW_FULL;
                                        }
                                    }
                                });
                    } else {
                        updateAdLayout(true, viewState == VIEW_NORMAL, fitScale, calSizeView);
                        setControlsVisible(true);
                        applyScaleAndLayout(1, false);
                        viewState = VIEW_FULL;
                    }
                    // isFullScreen is the lock flag, so a locked screen is unlocked here.
                    if (isFullScreen()) {
                        toggleLock();
                    }

                }
            }
        } else {
            ToastUtil.showError("该视频无法播放");
        }

    }

    @Override
    public boolean isAdShowing() {
        return videoSplashAd != null && videoSplashAd.isCountingDown();
    }

    /**
     * Forwards the same flags to the controller and to the new wait-ad view so both follow the
     * surface.
     */
    void updateAdLayout(final boolean panelHeightChangeOrSurfaceAniScaleUpdateBegin,
                        final boolean toNormalOrNoLayout, final float radio, View calSizeView) {
        if (controller != null) {
            controller.adjustLayout(panelHeightChangeOrSurfaceAniScaleUpdateBegin, toNormalOrNoLayout, radio, calSizeView);
        }

        if (vSplashAd != null) {
            vSplashAd.updateLayout(panelHeightChangeOrSurfaceAniScaleUpdateBegin, toNormalOrNoLayout, radio);
        }
    }

    /**
     * Non-forced variant, so the ad layout is refreshed at the end points.
     */
    private void applyScale(double scale) {
        applyScaleWithSize(scale, false);
    }

    @Override
    public void showControls() {

        if (offsetLeft == 0)
            return;
        if (viewState == VIEW_NORMAL) {
            applyScale(0);
        } else if (viewState == VIEW_FULL) {
            applyScale(1);
        }

    }

    /**
     * scale is an interpolation factor t from 0 (unscaled) to 1 (fitted). The surface scale is
     * (fit-1)*t+1, e.g. fit 0.6 and t 0.5 give 0.8. force skips the ad layout refresh and is used
     * for an animation's first frame.
     */
    private void applyScaleWithSize(double scale, boolean force) {
        MediaPlayerControl player = playerControl;
        if (player == null)
            return;
        View videoSurface = player.getSurfaceView();

        if (videoSurface == null)
            return;

        if (controller == null) {
            return;
        }

        // Only the end points, exactly 1 or at most 0.01, refresh the ad layout; intermediate
        // animation frames skip it.
        if (!force) {
            if (scale == 1) {
                updateAdLayout(false, true, fitScale, calSizeView);
            } else if (scale <= 0.01) // Close enough
                updateAdLayout(false, false, fitScale, calSizeView);
        }

        // Values from getAudioSessionId and getCurrentPosition2 serve as the width and height
        // terms in the translation formulas below.
        int mVideoWidth = player.getAudioSessionId();
        int mVideoHeight = player.getCurrentPosition2();

        float realScale = (float) ((this.scale - 1) * scale + 1);

        videoSurface.setScaleX(realScale);
        videoSurface.setScaleY(realScale);

        int realScreenHeight = AppConfig.FULL_HEIGHT;
        int realScreenWidth = AppConfig.FULL_WIDTH;


        // The full translation is computed for the fitted layout and multiplied by t, so at t 0
        // the surface is not shifted and at t 1 it sits over the sizing area.
        int realCalTranslationX = (int) (offsetLeft + (mVideoHeight * this.scale)) - (int) ((realScreenHeight / 2) - (realScreenHeight - (2d * mVideoHeight)) * this.scale / 2d);
        videoSurface.setTranslationX((float) (scale * realCalTranslationX));

        int realCalTranslationY = (int) (offsetTop + (mVideoWidth * this.scale)) - (int) ((realScreenWidth / 2) - (realScreenWidth - (2d * mVideoWidth)) * this.scale / 2d);
        videoSurface.setTranslationY((float) (scale * realCalTranslationY));

        if (controller != null) {
            controller.onTouchMove(scale, this.scale, calSizeView);
        }

        // infoLayout's margins shrink with t, so at 0 it fills the parent and at 1 it matches the
        // measured area.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins((int) (offsetLeft * scale), (int) (offsetTop * scale), (int) (offsetRight * scale),
                (int) (offsetBottom * scale));
        infoLayout.setLayoutParams(params);
    }

    /**
     * Expands only from the collapsed state and leaves expanded or animating states alone.
     */
    private void expandIfHidden() {
        if (viewState == VIEW_NORMAL) {
            toggleExpand();
        }
    }

    /**
     * Clears per-item display and flags before a new item prepares, then pushes back the
     * auto-hide.
     */
    protected void resetState() {
        totalDuration = 0;
        titleView.setText("");
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        progressTextView.setText("00:00/00:00");
        statsReported = false;
        autoNextAble = true;

        playStarted = false;
        playbackActive = false;

        restartHideTimer();
    }

    /**
     * Same scaling as applyScaleWithSize, except the infoLayout margins are set before the player
     * checks, so they still update when there is no player or surface.
     */
    private void applyScaleAndLayout(double scale, boolean force) {

        if (controller == null)
            return;
        if (!force) {
            if (scale == 1) {
                updateAdLayout(false, true, fitScale, calSizeView);
            } else if (scale <= 0.01) // Close enough
                updateAdLayout(false, false, fitScale, calSizeView);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins((int) (offsetLeft * scale), (int) (offsetTop * scale), (int) (offsetRight * scale), (int) (offsetBottom * scale));
        infoLayout.setLayoutParams(params);

        MediaPlayerControl player = playerControl;
        if (player == null)
            return;
        View videoSurface = player.getSurfaceView();

        if (videoSurface == null)
            return;

        int mVideoWidth = player.getAudioSessionId();
        int mVideoHeight = player.getCurrentPosition2();

        float realScale = (float) ((this.scale - 1) * scale + 1);

        videoSurface.setScaleX(realScale);
        videoSurface.setScaleY(realScale);

        int realScreenHeight = AppConfig.FULL_HEIGHT;
        int realScreenWidth = AppConfig.FULL_WIDTH;


        int realCalTranslationX = (int) (offsetLeft + (mVideoHeight * this.scale)) - (int) ((realScreenHeight / 2) - (realScreenHeight - (2d * mVideoHeight)) * this.scale / 2d);
        videoSurface.setTranslationX((float) (scale * realCalTranslationX));

        int realCalTranslationY = (int) (offsetTop + (mVideoWidth * this.scale)) - (int) ((realScreenWidth / 2) - (realScreenWidth - (2d * mVideoWidth)) * this.scale / 2d);
        videoSurface.setTranslationY((float) (scale * realCalTranslationY));


        if (controller != null) {
            controller.onTouchMove(scale, this.scale, calSizeView);
        }

    }

    @SuppressLint("NewApi")
    private void animateScale(final int from, final int to, int duration,
                              AnimatorListenerAdapter listener) {
        sizeAnimator = ValueAnimator.ofInt(from, to);
        sizeAnimator.setDuration(duration);
        final int maxValue = Math.max(from, to);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                applyScaleWithSize(1.0 * value / maxValue, value == from);
            }

        });
        sizeAnimator.addListener(listener);
        sizeAnimator.start();
    }

    /**
     * 等布局完成后更新播放界面尺寸
     */
    private void waitForLayout(final boolean toggle) {
        controlLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // 只处理一次布局回调
                        controlLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        updateLayoutSize();
                        pendingLayout = false;
                        if (toggle) {
                            animateToggle();
                        }
                    }
                });
    }

    /**
     * Measures the sizing view's window position and size; a zero width or height leaves every
     * offset unchanged, so the view still counts as unmeasured.
     */
    private void updateLayoutSize() {
        calSizeView = pluginRoot.findViewById(R.id.layout_for_cal_size);
        int[] pos = new int[2];
        calSizeView.getLocationInWindow(pos);
        int width = calSizeView.getWidth();
        int height = calSizeView.getHeight();
        if (width != 0 && height != 0) {
            AppConfig.initScreenMetrics(activity);

            int realScreenHeight = AppConfig.FULL_HEIGHT;
            int realScreenWidth = AppConfig.FULL_WIDTH;
            // FULL_HEIGHT is compared with the view width and FULL_WIDTH with its height. A
            // 1000x540 view on 2400 by 1080 gives min(0.4167, 0.5) = 0.4167.
            scale = Math.min(1.0d * width / realScreenHeight, 1.0d * height / realScreenWidth);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();
            int innerTopMargin = layoutParams.topMargin;
            int innerLeftMargin = layoutParams.leftMargin;
            // Centres the fitted area inside the control layout's box. In the example, fitted
            // height 450 in 540 gives a top margin of (540-450)/2 = 45.
            int marginLeft = (int) ((innerLeftMargin + width + layoutParams.rightMargin - realScreenHeight * scale) / 2);
            int marginTop = (int) ((innerTopMargin + height + layoutParams.bottomMargin - realScreenWidth * scale) / 2);
            layoutParams.setMargins(marginLeft, marginTop, marginLeft, marginTop);
            controlLayout.setLayoutParams(layoutParams);
            // Left and top offsets are the window position plus the margin change; right and
            // bottom take what is left of the screen after the scaled size.
            offsetLeft = pos[0] + (marginLeft - innerLeftMargin);
            offsetTop = pos[1] + (marginTop - innerTopMargin);
            offsetRight = (int) (realScreenHeight * (1 - scale)) - offsetLeft;
            offsetBottom = (int) (realScreenWidth * (1 - scale)) - offsetTop;
            // The smaller of the two per-axis fractions of the screen not taken by offsets; passed
            // on to the ad layout.
            fitScale = Math.min(1.0f - 1.0f * (offsetLeft + offsetRight) / realScreenHeight, 1.0f - 1.0f * (offsetTop + offsetBottom) / realScreenWidth);
        }
    }

    /**
     * 根据当前的界面状态，执行展开或关闭播放界面
     */
    private void animateToggle() {

        if (controller == null)
            return;

        updateAdLayout(true, viewState == VIEW_NORMAL, fitScale, calSizeView);
        if (playerControl.isCompleted()) {
            if (viewState == VIEW_FULL) {
                // Toggle -> Normal
                setControlsVisible(false);
                animateScale(100, 1, 400, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        viewState = VIEW_NORMAL;
                    }
                });
            } else {
                if (videoSplashAd != null) {
                    videoSplashAd.hideTitle();
                }
                // Toggle -> Full
                animateScale(1, 100, 400, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setControlsVisible(true);
                        // Scrolls the playlist to the current item once the controls are shown.
                        orderListView.setSelection(PlayerLocator.getPlayer().getIndex());
                        viewState = VIEW_FULL;
                        startAutoHide();
                    }
                });
            }

            // Set after starting the animator; its end listener replaces this with the final
            // state, and taps are ignored until then.
            viewState = VIEW_ANIMATING;
        } else {
            if (viewState == VIEW_FULL) {
                setControlsVisible(false);
                applyScale(0);
                viewState = VIEW_NORMAL;
            } else {
                setControlsVisible(true);
                applyScale(1);
                viewState = VIEW_FULL;
                startAutoHide();
            }
        }

    }

    /**
     * 根据锁定状态设置播放控制按钮的显示与否
     *
     * @param visible true：显示 false ：隐藏
     */
    private void setControlsVisible(boolean visible) {
        View[] views = new View[]{titleLayout, controlLayout, orderListView};
        for (View v : views) {
            if (visible) {
                fadeIn(v);
            } else {
                makeInvisible(v);
            }
        }
        // With false this only starts the auto-hide countdown; the play mode is not changed.
        updatePlayModeState(false);
        if ((locked || visible) && !casting) {
            lockButton.setVisibility(View.VISIBLE);
            if (locked && !visible) {
                // A locked screen hides its lock button again after the delay once the controls
                // are hidden.
                scheduleHideLock();
            } else {
                hideLockHandler.removeCallbacksAndMessages(null);
            }
        } else {
            lockButton.setVisibility(View.GONE);
        }
        // 更新购买按钮显示状态
        if ((visible) && (!UserManager.getInstance().canUseVip()) && controller != null && controller.isLocked()) {
            vipButton.setVisibility(View.VISIBLE);
        } else {
            vipButton.setVisibility(View.GONE);
        }
        // The frame ad collapses when controls show and expands when they hide.
        if (visible) {
            videoSplashAd.collapse();
        } else {
            videoSplashAd.expand();
        }

    }

    private void makeInvisible(View v) {
        v.setVisibility(View.INVISIBLE);
    }

    /**
     * Shares the playing bean. For a recommended item, a new source bean carrying the playing
     * bean's parentPid and a fixed from label is built first.
     */
    protected void shareCurrent() {

        CommonBean bi = PlayerLocator.getPlayer().getPlayingBean();
        CommonBean si = PlayerLocator.getPlayer().getBean();
        CommonBean curBean = PlayerLocator.getPlayer().getCurrent();
        boolean isRecommandBean = (curBean != null && curBean.isRecommend());
        if (isRecommandBean) {
            si = new CommonBean();
            si.resourceId = bi.parentPid;
            si.from = "fr_link_rec";
        }
        // The from label is "unknown" when there is no source bean.
        ShareHelper.shareContent(activity, bi, si, si == null ? "unknown"
                : si.from, 2);

    }

    /**
     * Only a horizontal seek drag moves the position, by whole seconds, e.g. a 150 pixel drag
     * gives 15 and seeks 15000 ms ahead.
     */
    protected void seekByGesture() {

        if (playerControl != null) {
            switch (gestureMode) {
                case GESTURE_SEEK:
                    playerControl.seekTo(playerControl.getCurrentPosition() + seekOffsetTotal * 1000);
                    break;
            }
        }

    }

    /**
     * The gesture detector gets a null handler, so it runs on the calling thread's looper.
     */
    protected void initListeners() {
        gestureDetector = new GestureDetector(activity, new GestureListener(), null);
        screenController = new ScreenController(pluginRoot, activity, false);

        progressBar.setOnSeekBarChangeListener(progressListener);
        updateResolutionLabel();
        videoSplashAd.setListener(splashAdListener);
        setPanelState(PANEL_PREPARING);
    }

    /**
     * CIRCLE gets the default icon; every other mode gets the single-item icon.
     */
    public void updatePlayModeIcon() {
        String drawableName = PlayerLocator.getPlayer().getPlayMode() == PlayMode.CIRCLE ?
                "icon_video_play_mode_default" : "icon_video_play_mode_single_new";
        playModeButton.setStatusImage(drawableName);
    }

    /**
     * true shows the play image, used while paused; false shows the pause image.
     */
    protected void updatePlayButton(boolean play) {
        playButton.setStatusImage(play ? "mv_play" : "mv_pause");
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        EventCenter.getInstance().unregister(EventType.OBSERVER_PLAY, playModeObserver);
        if (endCountdown != null)
            endCountdown.stop();
        if (autoHideTimer != null)
            autoHideTimer.stop();
        controller = null;
        if (castController != null) {
            castController.destroy();
            castController = null;
        }
        DLNAManager.getInstance().release();
        if (sizeAnimator != null)
            sizeAnimator.cancel();
    }

    @Override
    public boolean isFullScreen() {
        return locked;
    }

    @Override
    public void onClick(View v) {
        if (locked) {
            if (v.getId() == R.id.main_layout) {
                if (lockButton.getVisibility() == View.VISIBLE) {
                    lockButton.setVisibility(View.GONE);
                } else {
                    lockButton.setVisibility(View.VISIBLE);
                    scheduleHideLock();
                }
                return;
            }
            if (v.getId() != R.id.video_lock_op) {
                return;
            }
        }


        switch (v.getId()) {
            // Hides the next-item tip, turns off auto-next for this item, stops the countdown and
            // pauses the player.
            case R.id.btn_retryplay:
                playNextTips.setVisibility(View.INVISIBLE);
                autoNextAble = false;
                if (endCountdown != null)
                    endCountdown.stop();
                restartHideTimer();
                if (playerControl != null) {
                    playerControl.pausePlayback();
                }
                break;
            case R.id.mv_btnnext:
                // A finished sleep timer ends playback instead of moving on.
                if (SleepTimer.getInstance().isFinished()) {
                    finishForTimer();
                    return;
                }
                if (controller != null) {
                    controller.init();
                }
                break;
            case R.id.mv_btnplay:
                // During a cast, the play button pauses or resumes the TV instead of the phone.
                if (casting) {
                    DLNAManager.getInstance().togglePlayPause();
                    return;
                }
                togglePlayback();
                break;
            case R.id.mv_btnreturn:
                if (controller != null) {
                    controller.release();
                }
                break;
            case R.id.mv_cast_screen:
                ShareHelper.onEventWithLabel("play_ope", "dlna");

                startDlnaCast();
                break;

            case R.id.iv_to_audio:
                ShareHelper.onEventWithLabel("play_ope", "to_audio");
                // Ignored while the player exists but reports not initialized.
                if (hasLivePlayer()) {
                    return;
                }
                toggleAudioContainer();
                break;
            case R.id.iv_timer:// 睡眠时长
                getTimerDialog().show();

                break;
            case R.id.iv_share:// 分享
                ShareHelper.onEventWithLabel("play_ope", "share");

                shareCurrent();
                break;
            case R.id.iv_ban_video:

                // The chooser's single option removes the current item; the collect option adds
                // the collection's bean to the ban data and releases the controller.
                BanChoiceDialog.show3(activity, new BanChoiceDialog.ChoiceListener() {
                    @Override
                    public void onSingle() {
                        confirmDeleteCurrent();
                    }

                    @Override
                    public void onCollect() {
                        confirmAddFavorite();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                ShareHelper.onEvent("ban_video_dialogg");

                break;
            case R.id.video_lock_op:
                toggleLock();
                break;
            case R.id.main_layout:
                // Toggles expansion only when the screen controller is not blocking, the player is
                // initialized, no cast is running and, on API 24 or later, the activity is not in
                // multi-window mode.
                if (!isShowing() && !hasLivePlayer()) {
                    if (!casting) {
                        // 分屏模式下屏蔽点击事件
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
                            return;
                        }
                        toggleExpand();
                    }
                }
                break;
            case R.id.mv_btn_playmode:
                ShareHelper.onEventWithLabel("play_ope", "playmode");

                cyclePlayMode();
                break;

            case R.id.v_download: // 点击下载
                // Needs a non-empty playlist and a current collection bean; paid resources are
                // refused with a toast.
                if (orderAdapter != null && orderAdapter.ensureItems() != null && orderAdapter.ensureItems().size() > 0) {// 没有视频资源在列表里显示的情况
                    CommonBean curInfo = PlayerLocator.getPlayer().getBean();
                    if (curInfo != null) {
                        if (ResourceFlags.isEitherPaid(null, curInfo)) {
                            ToastUtil.showToast(activity.getResources().getString(R.string.ban_down));
                            return;
                        }
                        ShareHelper.onEventWithLabel("play_ope", "download");

                        new DownloadVideoDialog(activity, orderAdapter.ensureItems(), curInfo).show();
                    }
                }
                break;
            case R.id.tv_govip: // 去购买VIP
                BuyWebActivity.start(activity, "play", PlayerLocator.getPlayer().getCurrentId(), PlayerLocator.getPlayer().getBeanId(), 0);

                break;

            case R.id.v_resolution:
                CommonBean curInfo = PlayerLocator.getPlayer().getPlayingBean();
                if (curInfo != null) {
                    ShareHelper.onEventWithLabel("play_ope", "resolution");

                    // A chosen quality is only stored in pendingQuality; bindBean applies it when
                    // a bean offering it arrives.
                    QualityWnd.show(activity, getDefaultQuality(), curInfo.videoList, new QualityWnd.DownloadCallback() {
                        @Override
                        public void onQualityChanged(boolean bDown, VideoQuality videoQuality) {
                            pendingQuality = videoQuality.getValue();
                        }

                        @Override
                        public void onQualityApplied() {
                            updateResolutionLabel();
                        }
                    }, resolutionView, curInfo.resourceId, PlayerLocator.getPlayer().getBeanId());
                    restartHideTimer();
                }
                break;
            case R.id.v_speed:
                ShareHelper.onEventWithLabel("play_ope", "speed");

                // Reads the chosen speed from PlaybackSettings, applies it to the player and shows
                // its label, at 12sp for normal speed and 11sp otherwise.
                SpeedWnd.show(activity, new SpeedWnd.SpeedListener() {
                    @Override
                    public void onSpeedChanged() {
                        if (playerControl == null)
                            return;
                        PlaybackSpeed speed = PlaybackSettings.getPlayMode();
                        playerControl.setPlaybackSpeed(speed);
                        if (speed == PlaybackSpeed.NORMAL) {
                            speedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                        } else {
                            speedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                        }
                        speedView.setText(speed.getLabel());
                    }
                }, speedView, getSpeedShowType());
                restartHideTimer();
                break;

        }

    }

    /**
     * Quality preselected in the quality popup; subclasses override it.
     */
    protected int getDefaultQuality() {
        return 1;
    }

    /**
     * Shown only when the playing bean has videos. The quality from VideoUtils is replaced by the
     * stored shortcut choice unless that is -1; without videos the label is hidden.
     */
    private void updateResolutionLabel() {

        CommonBean curInfo = PlayerLocator.getPlayer().getPlayingBean();
        if (curInfo != null) {
            ArrayList<VideoInfo> mps = curInfo.videoList;
            if (mps != null && mps.size() > 0) {
                resolutionView.setVisibility(View.VISIBLE);
                int videoQuality = VideoUtils.getVideoQuality(curInfo, true);
                if (ShortcutInitializer.getPlayQuality() != -1) {
                    videoQuality = ShortcutInitializer.getPlayQuality();
                }
                VideoQuality quality = VideoQuality.fromValue(videoQuality);
                resolutionView.setText(quality.getLabel());
                return;
            }
        }
        resolutionView.setVisibility(View.GONE);

    }

    /**
     * The slider value moves opposite to change and is clamped to 0..max. It is then mapped to the
     * stream volume in the same way as the slider listener.
     */
    protected void adjustVolume(int change) {
        if (volumeSlider != null) {
            volumeValue = volumeValue - change;
            if (volumeValue < 0) {
                volumeValue = 0;
            } else if (volumeValue > volumeSlider.getMax()) {
                volumeValue = volumeSlider.getMax();
            }
            volumeSlider.setProgressAndThumb(volumeValue);
            StreamVolume.from(activity).setVolume(volumeValue * StreamVolume.from(activity).getMaxVolume() / 100);
        }
    }

    /**
     * Shows the download view only when the item's resType is that one VideoSource value; any
     * other source, or a null item, hides it.
     */
    protected void updateAudioButton(CommonBean curSi) {
        if (curSi != null && curSi.resType == VideoSource.Melnodex)
            downloadView.setVisibility(View.VISIBLE);
        else
            downloadView.setVisibility(View.GONE);
    }

    @Override
    public void loadBean(CommonBean si, FilterableList<CommonBean> data, int startIndex) {
        if (orderListView.getAdapter() == null) {
            orderAdapter = new PlaylistAdapter(activity);
            orderListView.setAdapter(orderAdapter);
        }
        ContentManager.getInstance().getBanDataHelper().filterBanned(data);
        PlayerLocator.getPlayer().setPlaylist(si, data, startIndex);
        updateAudioButton(si);
        orderAdapter.replaceItems(PlayerManager.getInstance().getPlaylist());
        orderListView.setLoadMoreEnabled(data.isMore());
    }

    @Override
    public void onDeviceSelected(DeviceItem device) {
        if (controller != null && controller.isAutoPlay()) {
            casting = true;
            if (isExpanded()) {
                lockButton.setVisibility(View.GONE);
            } else {
                expandIfHidden();
            }
            int position = playerControl.getCurrentPosition();
            playerControl.stop();
            setTotalTime(position);
        } else {
            ToastUtil.showToast(activity.getString(R.string.this_video_not_support_cast_screen));
        }
    }

    /**
     * Built once with the same two actions as the ban chooser; the ban dialog event is logged on
     * every call.
     */
    private VideoBanDialog getBanDialog() {
        if (banDialog == null) {
            banDialog = new VideoBanDialog(activity, new VideoBanDialog.VideoBanListener() {
                @Override
                public void onVideoClicked() {
                    confirmDeleteCurrent();
                }

                @Override
                public void onCollClicked() {
                    confirmAddFavorite();
                }
            });
            DialogUtils.setImmersiveMode(banDialog.getWindow());
        }

        ShareHelper.onEvent("ban_video_dialogg");
        return banDialog;
    }

    private VideoBanDialog banDialog;

    /**
     * Pauses first, then asks through the parent dialog and removes the captured item only when
     * that dialog runs its action.
     */
    private void confirmDeleteCurrent() {
        CommonBean curSi = PlayerLocator.getPlayer().getCurrent();
        if (curSi == null) {
            return;
        }

        {

            pausePlayback();
            ParentDialog.show(activity, () -> removeCurrentItem(curSi));
        }

    }

    /**
     * Works on the collection bean from getBean, whereas confirmDeleteCurrent uses the current
     * item.
     */
    private void confirmAddFavorite() {
        {
            final CommonBean curSi = PlayerLocator.getPlayer().getBean();
            if (curSi == null) {
                return;
            }

            pausePlayback();
            ParentDialog.show(activity, () -> addFavorite(curSi));
        }
    }

    @Override
    public void updateBean(CommonBean si, int index, boolean existed) {

        if (orderListView.getAdapter() == null) {
            orderAdapter = new PlaylistAdapter(activity);
            orderListView.setAdapter(orderAdapter);
        }
        orderAdapter.insert(si, index);
        orderListView.setLoadMoreEnabled(existed);
        PlayerLocator.getPlayer().getPlaylist().add(index, si);
    }

    @Override
    public void setAutoNext(boolean isSingle) {
        toAudioButton.setVisibility(isSingle ? View.VISIBLE : View.GONE);
    }

    /**
     * A null bean falls back to the playing bean and -1 to the player's index. It updates title,
     * highlighted row, scroll position, cast button and timer text.
     */
    public void updatePlaylist(int index, CommonBean si) {
        if (si == null) {
            si = PlayerLocator.getPlayer().getPlayingBean();
        }
        if (si == null) {
            return;
        }

        if (index == -1) {
            index = PlayerManager.getInstance().getIndex();
        }
        titleView.setText(si.title);
        titleView.setSelected(true);
        if (orderListView.getAdapter() == null) {
            orderAdapter = new PlaylistAdapter(activity);
            orderListView.setAdapter(orderAdapter);
        }
        orderAdapter.updateSelection(orderListView, index);

        orderListView.setSelection(index);

        if (castButton != null)
            castButton.setVisibility(si.resType == VideoSource.Melnodex ? View.VISIBLE
                    : View.GONE);
        showTimerText(SleepTimer.getInstance().getRemaining());
    }

    /**
     * A finished sleep timer ends playback. The row's bean is used when the index is in range,
     * otherwise updatePlaylist falls back to the playing bean, and the controller then plays that
     * index.
     */
    private void playIndex(int index) {
        if (SleepTimer.getInstance().isFinished()) {
            finishForTimer();
            return;
        }
        ArrayList list = orderAdapter.ensureItems();
        updatePlaylist(index, list != null && list.size() > index ? (CommonBean) list.get(index) : null);
        if (controller != null) {
            controller.setMode(index);
        }
    }

    // state 为 6 时表示播放出错
    private void setPanelState(int state) {
        updateAds(state == PANEL_PREPARING, false);
        if (state == 6) {
            endPageView.setVisibility(View.VISIBLE);
        } else {
            endPageView.setVisibility(View.GONE);
            if (endCountdown != null) {
                endCountdown.stop();
            }
        }
        bufferingText.setVisibility(state == PANEL_BUFFERING ? View.VISIBLE : View.GONE);
        switch (state) {
            case PANEL_PLAYING:
                seekPending = false;
                break;
            case 6:
                // The countdown starts only when entering the error state with auto-next allowed;
                // a repeated error call just hides the tip.
                if (!autoNextAble || panelState == 6) {
                    playNextTips.setVisibility(View.INVISIBLE);
                } else {
                    nextCountdown = NEXT_COUNTDOWN_SECONDS;
                    playNextTips.setVisibility(View.VISIBLE);
                    playNextTips.setText(nextCountdown + "秒后自动播放下一首");
                    // Each tick lowers the count and updates the tip; the tick that finds it at
                    // zero plays the next item and stops the timer.
                    endCountdown = new CountdownTimer(new CountdownTimer.OnTick() {
                        @Override
                        public void onTick(CountdownTimer timer) {
                            if (nextCountdown > 0) {
                                nextCountdown--;
                                playNextTips.setText(nextCountdown
                                        + "秒后自动播放下一首");
                            } else {
                                if (controller != null) {
                                    controller.init();
                                }
                                timer.stop();
                            }
                        }
                    });
                    endCountdown.startLoop(1000);
                }
                break;
        }

        panelState = state;
    }

    /**
     * Shows the frame ad for the playing bean with any source notice, or an empty ad when there is
     * none, and loads the new wait ad when the config enables it. false hides the frame ad.
     */
    private void updateAds(boolean show, boolean resUpdate) {
        if (show) {
            CommonBean curBean = PlayerLocator.getPlayer().getPlayingBean();
            if (curBean != null) {
                String context = getSourceNotice(curBean.resType);
                videoSplashAd.showAd(curBean.title, curBean.resourceId, 0, resUpdate, context, curBean);
            } else {
                videoSplashAd.showAd("", 0, 0, true, null, null);
            }
            if (curBean != null && AppConfig.VSPLASH_AD_CONF_NEW.isVSplashEnableN()) {
                vSplashAd.loadAd(curBean.resourceId, AppConfig.VSPLASH_AD_CONF_NEW.getDur());
            }
        } else {
            videoSplashAd.hide();
        }
    }

    private String getSourceNotice(VideoSource source) {
        switch (source) {
            case Iqiyi:
                return "该视频内容来源于爱奇艺，如果涉及版权问题，请与我们联系";

            default:
                return null;
        }

    }

    /**
     * Ignored while animating or without player, surface or controller. Open popups are closed,
     * and when nothing has been measured yet it measures once on the next layout and then toggles.
     */
    protected void toggleExpand() {
        if (viewState == VIEW_ANIMATING) {
            // Ignore taps
            return;
        }

        if (playerControl == null) {
            return;
        }

        if (playerControl.getSurfaceView() == null) {
            return;
        }

        if (controller == null) {
            return;
        }
        // 关闭已弹出的设置弹层
        QualityWnd.dismissIfShowing();
        SpeedWnd.dismissIfShowing();
        PlayModeVWnd.dismissCurrent();
        if (offsetLeft == 0) { // Haven't calculated the view yet?
            if (pendingLayout)
                return;

            pendingLayout = true;
            waitForLayout(true);
        } else {
            animateToggle();
        }

    }

    /**
     * Sets the icon from the state before the call, play image and auto-hide restart when it was
     * playing, pause image otherwise, then calls releasePlayer on the player.
     */
    protected void togglePlayback() {
        if (playerControl != null) {
            if (playerControl.isPlaying()) {
                updatePlayButton(true);
                restartHideTimer();
            } else
                updatePlayButton(false);

            playerControl.releasePlayer();
        }
    }

    /**
     * Casting needs a controller that allows auto play; otherwise a not-supported toast appears.
     * This view becomes the device listener.
     */
    private void startDlnaCast() {
        if (controller == null) {
            ToastUtil.showToast(activity.getString(R.string.this_video_not_support_cast_screen));
            return;
        }
        if (controller.isAutoPlay()) {
            DLNAManager.getInstance().showDeviceDialog(activity);
            DLNAManager.getInstance().setDeviceSelectListener(this);
        } else {
            ToastUtil.showToast(activity
                    .getString(R.string.this_video_not_support_cast_screen));
        }
    }

    /**
     * Returns false, so the long press is not reported as consumed.
     */
    private boolean onLongPressVideo(View v) {
        ShareHelper.onEventWithLabel("play_ope", "long_click_to_video");

        toggleAudioContainer();
        return false;
    }

    /**
     * Only while playing: the container is shown unless the player is buffering, otherwise it is
     * hidden. When not playing, a toast asks the user to start playback.
     */
    protected void toggleAudioContainer() {
        restartHideTimer();
        if (playerControl != null && playerControl.isPlaying()) {
            boolean isBufferring = playerControl.isBuffering();
            audioContainerHolder.setVisibility(!isBufferring ? View.VISIBLE : View.GONE);
        } else {
            ToastUtil.showToast("请先开启播放");
        }


    }

    /**
     * Pauses, posts a video TimerEvent with count 0 (which hides the count label through
     * onTimerMinutes), resets the sleep timer, expands the controls and opens the end screen with
     * 3.
     */
    private void finishForTimer() {
        pausePlayback();
        EventBus.getDefault().post(new TimerEvent(0, EventSource.MediaKind.video));
        SleepTimer.getInstance().reset();
        expandPanel();
        TimerEndActivity.start(activity, 3);
    }

    /**
     * Expands without animation, and only from the collapsed state.
     */
    private void expandPanel() {
        int state = viewState;
        if (state != VIEW_NORMAL) {
            return;
        }
        updateAdLayout(true, state == VIEW_NORMAL, fitScale, calSizeView);
        setControlsVisible(true);
        applyScale(1);
        viewState = VIEW_FULL;
        startAutoHide();
    }

    /**
     * 10dp margins on the sides and bottom and none on top, set before hidePanel re-measures.
     */
    private void updateControlMargins() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();
        int margin = DensityUtil.dip2px(10.0F);
        params.setMargins(margin, 0, margin, margin);
        controlLayout.setLayoutParams(params);
    }

    @Override
    public void hidePanel() {
        updateControlMargins();
        waitForLayout(false);
        if (isExpanded())
            toggleExpand();
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        if (playerControl != null && playerControl.isPlaying()) {
            playerControl.releasePlayer();
        }
        updatePlayButton(true);
        restartHideTimer();
    }

    private void cyclePlayMode() {
        updatePlayModeState(true);
    }

    /**
     * A click pushes back auto-hide and flips the mode, CIRCLE to SINGLE and anything else to
     * CIRCLE, then notifies observers. Without a click it only starts the auto-hide.
     */
    protected void updatePlayModeState(boolean clicked) {

        if (clicked) {
            restartHideTimer();
        } else {
            startAutoHide();
        }

        if (clicked) {
            PlayMode mode = PlayerLocator.getPlayer().getPlayMode();
            if (mode == PlayMode.CIRCLE) {
                mode = PlayMode.SINGLE;
            } else {
                mode = PlayMode.CIRCLE;
            }
            PlayerLocator.getPlayer().setPlayMode(mode);
            EventCenter.getInstance().dispatch(EventType.OBSERVER_PLAY, new EventCenter.EventCallback<PlayEventMessage>() {

                @Override
                public void call() {
                    observer.onLoopChanged(true);
                }

            });


        }
    }

    /**
     * Makes the view visible and, on API 11 or later, fades its alpha from 0 to 1 over 500 ms.
     */
    private void fadeIn(View v) {
        v.setVisibility(View.VISIBLE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator.ofFloat(v, "alpha", 0f, 1f).setDuration(500).start();
        }
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public boolean canSeekTo(int anInt) {
        if (casting) {
            seekPending = castController.seekTo(anInt);
        } else if (playerControl != null) {
            seekPending = playerControl.seekTo(anInt);
        }
        return seekPending;
    }

    @Override
    public void setMuted(boolean isMuted) {

        if (playerControl != null && (playerControl.isPlaying() && !isMuted || !playerControl.isPlaying() && isMuted)) {
            togglePlayback();
        }
    }

    @Override
    public void setProgress(int duration) {
        if (getTotalDuration() != duration)
            totalDuration = duration;

    }

    @Override
    public void setAdVisible(boolean visible) {
        casting = false;
        if (castController != null) {
            castController.unregisterListeners();
        }
        DLNAManager.getInstance().stopCasting();
        if (controller != null && visible) {
            controller.setMode(PlayerManager.getInstance().getPlaylist().ensureIndex());
        }
        if (playerControl != null) {
            playerControl.showControls();
        }

    }

    @Override
    public void bindBean(CommonBean bi) {

        if (pendingQuality > 0 && VideoUtils.hasQuality(bi, pendingQuality)) {
            ToastUtil.showToast("切换中，请稍候");
            ShortcutInitializer.setPlayQuality(pendingQuality);
            pendingQuality = -1;
            // 通知清晰度改变
            EventBus.getDefault().post(new ShareEvent.ShareEnd());
            updateResolutionLabel();
        }
    }

    @Override
    public boolean handleSeek(int what, int extra, VideoSource source) {
        setPanelState(6);
        Map<String, String> armap = new HashMap<>();
        armap.put("reason", "pluginOnError:w:" + what + " e:" + extra);
        ShareHelper.onEventWithMap("play_fail", armap);
        return true;
    }

    @Override
    public boolean isShowing() {
        if (screenController != null)
            return screenController.isBlocking();
        else {
            return false;
        }
    }

    @Override
    public void setListener(PlayerState state) {
        Logger.d("playstate", "PlayState::" + state.toString());

        switch (state) {
            case PREPAREING:

                resetState();
                updatePlaylist(-1, null);
                setPanelState(PANEL_PREPARING);
                break;
            case ADSHOW:
            case PLAYING:
                if (state == PlayerState.PLAYING) {
                    playStarted = true;
                    if (!casting)
                        startAutoHide();
                    AudioRepository.Ins.saveIndex(PlayerLocator.getPlayer().getIndex());
                }
                playbackActive = true;
                setPanelState(PANEL_PLAYING);
                updatePlayButton(false);
                seekPending = false;
                seekEnabled = true;
                break;
            case PAUSED://onPause
                updatePlayButton(true);
                break;
            case COMPLETED:
                // Live stream completion is treated like loading finished and returns early,
                // leaving the flags and lastPlayerState as they were.
                if (PlayerManager.getInstance().isLiveStream()) {
                    hideLoading();
                    return;
                }
                if (SleepTimer.getInstance().isFinished()) {
                    finishForTimer();
                } else {
                    setPanelState(PANEL_COMPLETED);
                    if (controller != null) {
                        controller.next();
                    }
                }
                playStarted = false;
                playbackActive = false;
                break;
            case BUFFERING:
                // Buffering text appears only after playback started and when the state before was
                // neither PREPAREING nor PREPARED, so startup loading does not show it.
                if (playStarted && lastPlayerState != PlayerState.PREPAREING && lastPlayerState != PlayerState.PREPARED)
                    setPanelState(PANEL_BUFFERING);
                break;

            case ERROR:
                setPanelState(6);
                break;
            default:
                break;
        }

        lastPlayerState = state;
    }

    /**
     * Previous state from setListener; null before the first call.
     */
    private PlayerState lastPlayerState;

    public boolean isExpanded() {
        return viewState == VIEW_FULL;
    }

    /**
     * Creates the timer once and starts it only when idle. Each tick stops it when collapsed,
     * casting, not PLAYING or the player is uninitialized; reaching 25 ticks collapses the
     * controls.
     */
    public void startAutoHide() {
        if (autoHideTimer == null)
            autoHideTimer = new CountdownTimer(new CountdownTimer.OnTick() {
                @Override
                public void onTick(CountdownTimer timer) {
                    if (viewState != VIEW_FULL || casting || lastPlayerState != PlayerState.PLAYING) {
                        timer.stop();
                    }
                    boolean screenBlocked = hasLivePlayer();
                    if (screenBlocked) {
                        timer.stop();
                    } else if (timer.getTicks() >= 25) {
                        timer.stop();
                        restartHideTimerIfPlaying();
                    }
                }

            });
        if (!autoHideTimer.isRunning()) {
            autoHideTimer.start(250, 25);
        }
    }

    /**
     * True when a player exists but reports not initialized; clicks, taps and auto-hide treat this
     * as blocked.
     */
    private boolean hasLivePlayer() {
        return playerControl != null && !playerControl.isInitialized();
    }

    /**
     * Runs on the main thread for the video kind only: pauses, expands the controls and opens the
     * end screen with the event's position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerMinutes(EventSource.DefaultTypedEvent event) {
        // 接收到定时结束的广播
        if (event.getType() != EventSource.MediaKind.video) {
            return;
        }
        pausePlayback();
        expandPanel();
        TimerEndActivity.start(activity, event.getPosition());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerMinutes(TimerEvent timerEvent) {
        if (timerEvent.getType() != EventSource.MediaKind.video) {
            return;
        }
        showTimerText(timerEvent.getCount());
    }

    // 移除当前节目
    private void removeCurrentItem(CommonBean curSi) {
        ContentManager.getInstance().getBanDataHelper().addBan(curSi);
        int currentIndex = PlayerLocator.getPlayer().getIndex();
        Playlist list = PlayerLocator.getPlayer().getPlaylist();
        if (CollectionUtil.isEmpty(list) || currentIndex < 0 || currentIndex >= list.size()) {
            return;
        }
        list.remove(currentIndex);
        orderAdapter.replaceItems(list);
        AudioRepository.Ins.savePlaylist(list);
        if (CollectionUtil.isEmpty(list)) {
            return;
        }
        playIndex(currentIndex == list.size() ? 0 : currentIndex);
    }

    // 屏蔽当前合集
    private void addFavorite(CommonBean curSi) {
        ContentManager.getInstance().getBanDataHelper().insert(curSi);
        if (controller != null)
            controller.release();
    }

    /**
     * Highlights one row, the selected index, which starts at -1 for none.
     */
    private class PlaylistAdapter extends BaseListAdapter<CommonBean> {
        private int selectedIndex = -1;

        public PlaylistAdapter(Context context) {
            super(context);
        }

        /**
         * Refreshes only the old and new rows instead of the whole list; the same index again does
         * nothing.
         */
        private void updateSelection(ListView view, int index) {
            if (index == selectedIndex)
                return;
            int oldIndex = selectedIndex;
            selectedIndex = index;
            TextViewBinder.refreshItem(view, this, oldIndex);
            TextViewBinder.refreshItem(view, this, index);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getInflater().inflate(
                        R.layout.video_item_gallery_image, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.video_image_item);
                holder.title = (TextView) convertView.findViewById(R.id.video_text_item);
                holder.tag = (TagView) convertView.findViewById(R.id.v_tag);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (selectedIndex == pos) {
                convertView.setBackgroundResource(R.drawable.bg_video_playlist_selected_item);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_video_playlist_item);
            }

            CommonBean si = getItem(pos);
            holder.title.setText(si.title);
            ImageDisplayManager.getInstance().displayDefault(holder.image, si.image);
            BuyHelper.bindTags(PlayerLocator.getPlayer().getBean(), si, holder.tag);

            return convertView;
        }

        private class ViewHolder {

            public ImageView image;

            public TextView title;

            public TagView tag;
        }

    }

    @Override
    public void setPlaylist(final FilterableList<CommonBean> data, final int index) {
        if (data == null)
            return;
        if (data.size() >= 2) {
            int remCount = recLayout.getChildCount() - (AppConfig.IS_SHARE_OPEN ? 5 : 4);
            recLayout.removeViews(0, remCount);
            recLayout.setVisibility(View.VISIBLE);

            int itemWidth = DensityUtil.dip2px(55.0F);
            for (int i = data.size() - 1; i >= 0; i--) {
                final CommonBean bi = data.get(i);
                starItems.add(bi);
                RelativeLayout layout = new RelativeLayout(activity);
                CircleImageView imageView = new CircleImageView(activity);
                ImageView deskImg = new ImageView(activity);
                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                starViews.add(deskImg);
                imageView.setPadding(15, 15, 15, 15);
                layout.addView(imageView, imgParams);
                layout.addView(deskImg, imgParams);

                // Falls back from iconUrl to image and shows the default album image when both are
                // empty.
                String icoUrl;
                if (TextUtils.isEmpty(bi.iconUrl)) {
                    icoUrl = bi.image;
                } else {
                    icoUrl = bi.iconUrl;
                }
                if (!StringUtil.isEmpty(icoUrl)) {
                    ImageDisplayManager.getInstance().display(imageView, icoUrl, ImageDisplayManager.createOptions(R.drawable.default_star, 0));
                } else {
                    imageView.setImageResource(R.drawable.default_album_rec);
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth, 1.0f);
                params.setMargins(25, 0, 0, 0);
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the already selected item does nothing; a finished sleep timer
                        // ends playback; otherwise it plays that bean and marks it.
                        if (bi.resourceId == selectedStar) {
                            return;
                        }
                        if (SleepTimer.getInstance().isFinished()) {
                            finishForTimer();
                        } else {
                            restartHideTimer();
                            controller.play(bi, false);
                            setSelectedStar(bi.resourceId);

                        }
                    }
                });
                recLayout.addView(layout, 0, params);
            }
            setSelectedStar(index);
        }
    }

    /**
     * Puts the ring image over each icon whose id matches and clears the others with resource 0.
     */
    private void setSelectedStar(int selectedStar) {
        this.selectedStar = selectedStar;
        for (int i = 0; i < starItems.size(); i++) {
            if (starItems.get(i).resourceId == selectedStar) {
                starViews.get(i).setImageResource(R.drawable.bg_star_selected);
            } else {
                starViews.get(i).setImageResource(0);
            }
        }

    }

    /**
     * Locking collapses the controls when expanded and playing; unlocking hides the lock button. A
     * toast reports each change.
     */
    public void toggleLock() {
        locked = !locked;
        if (locked) {
            lockButton.setImageResource(R.drawable.video_lock);
            restartHideTimerIfPlaying();
            ToastUtil.showToast("屏幕已锁定");
        } else {
            lockButton.setImageResource(R.drawable.video_unlock);
            makeInvisible(lockButton);
            ToastUtil.showToast("屏幕已解锁");
        }
    }

    @Override
    public void onSeekComplete() {

        seekPending = false;
        bufferingText.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerMinutes(EventSource.PlayEvent event) {
        // 接收播放的广播，用于更新定时等
        if (event.getType() != EventSource.MediaKind.video)
            return;
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler.sendEmptyMessage(0);
    }

    /**
     * Gestures act only after playback started and while the controls are collapsed; otherwise the
     * touch is consumed and nothing happens.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            if (!playStarted) {
                return true;
            }
            if (viewState == VIEW_FULL) {
                return true;
            }
            gestureMode = GESTURE_NONE;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (!playStarted) {
                return true;
            }
            if (viewState == VIEW_FULL) {
                return true;
            }
            // Locked and not preparing disables gestures for this drag.
            if (isFullScreen() && panelState != PANEL_PREPARING) {
                gestureMode = GESTURE_NONE;
            } else {
                switch (gestureMode) {
                    case GESTURE_NONE:
                        // The first scroll of a drag fixes its direction; horizontal becomes a
                        // seek only once seeking is enabled.
                        if (Math.abs(distanceX) > Math.abs(distanceY)) {
                            if (!seekEnabled) {
                                break;
                            }
                            gestureDownX = e2.getX();
                            gestureMode = GESTURE_SEEK;
                        } else {
                            gestureDownY = e2.getY();

                            if (StreamVolume.from(activity).getMaxVolume() != 0) {
                                // Takes the starting percentage from the stream volume. For
                                // example, volume 3 of 12 gives 25. A zero maximum leaves the
                                // previous value.
                                volumeValue = StreamVolume.from(activity).getVolume() * 100 / StreamVolume.from(activity).getMaxVolume();
                            }
                            gestureMode = GESTURE_VOLUME;
                        }
                        break;
                    case GESTURE_SEEK:
                        // Measured from where the seek began at 10 pixels per second, e.g. 80
                        // pixels left gives -8.
                        seekOffsetTotal = (int) ((e2.getX() - gestureDownX) / 10);
                        break;
                    case GESTURE_VOLUME:

                        // Each 4 pixels of vertical movement since the last change is one step.
                        // Moving down gives a positive change, which adjustVolume subtracts, e.g.
                        // 12 pixels down lowers the slider by 3.
                        if (Math.abs(e2.getY() - gestureDownY) >= 4) {
                            adjustVolume((int) ((e2.getY() - gestureDownY) / 4));
                            gestureDownY = e2.getY();
                        }
                        break;
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap expands the controls only when playback is active, nothing is cast, the player
            // is initialized and it is playing.
            if (playbackActive && !casting) {
                if (hasLivePlayer()) {
                    return true;
                }
                if (isPlayerPlaying()) {
                    toggleExpand();
                }
            }
            return true;
        }

    }

}
