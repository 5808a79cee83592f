/*
 * Plays the current playlist item's video in a SurfaceView through a lazily created MvPlayer,
 * sending remote URLs through an HttpProxyCacheServer so the stream is cached while it plays.
 * loadMvUrl checks the current bean, may swap its host for a detected CDN domain and checks the
 * network; resetPlayer then releases the old player, and requestMvUrl picks a cached file or proxy
 * URL and builds a new surface. That surface's surfaceCreated callback gives the player its
 * display, source and saved position. A KwTimer tick drives progress reporting and a stall
 * watchdog counted in timeoutCounter. Pausing saves the position and releases the player on a pool
 * thread, and each resumePlayback after the first reloads through loadMvUrl.
 */
package com.melnodex.child.story.thirdparty.vidoecache;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.base.utils.NetworkUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.download.DownloadMgr;
import com.melnodex.child.story.base.network.DnsDetector;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.DataPathMgr;
import com.melnodex.child.story.media.MvPlayer;
import com.melnodex.child.story.media.manager.PlayManager;
import com.melnodex.child.story.media.callback.PlayerCallback;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.media.playlist.PlayerState;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.ui.frg.BaseFragment;
import com.melnodex.child.story.ui.view.player.PlayerPanel;
import com.melnodex.child.story.ui.view.player.PlayerController;
import com.melnodex.child.story.ui.view.player.MediaPlayerControl;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.ui.utils.ThrottleUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Registered with the proxy as CacheListener for download percentages, with the timer as
 * TickListener for the watchdog, and with the player panel as MediaPlayerControl.
 */
public class VideoCacheFrg extends BaseFragment
        implements CacheListener, KwTimer.TickListener, MediaPlayerControl {

    protected static final int MAX_RETRY_COUNT = 5;
    /**
     * At the default 1000 ms interval the watchdog gives up after more than 32 idle ticks, since
     * 32000 / 1000 = 32.
     */
    private static final int MAX_WAIT_MS = 32 * 1000;
    /**
     * At the default interval the watchdog starts checking for an item change after more than 12
     * idle ticks (12000 / 1000).
     */
    private static final int SWITCH_TIMEOUT_MS = 12 * 1000;
    public static final String Tag = "VideoCacheFrg";
    public static final String QUALITYTYPE_HIGH = "MP4";
    private RelativeLayout containerLayout;
    /**
     * Set by onDetach; while true, loadMvUrl returns without loading.
     */
    private boolean detached;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Both zero means no layout has been applied yet; initSurface zeroes them so
     * onVideoSizeChanged lays out each new surface once.
     */
    private int lastVideoWidth = 0;
    private int lastVideoHeight = 0;
    private int oriLeftMargin = 0;
    private int oriTopMargin = 0;
    /**
     * Built lazily by getPlayer; resetPlayer and onFragmentPause null it after release so the next
     * getPlayer call builds a fresh player with the shared listeners.
     */
    MvPlayer mediaPlayer;
    int videoWidth;
    int videoHeight;
    boolean needReset = false;
    /**
     * Set when loadMvUrl runs before onCreateView; onCreateView then performs that load once.
     */
    private boolean loadPending;
    private boolean viewCreated;
    /**
     * Source the player opens in surfaceCreated: a local cache file path or the proxy URL, chosen
     * by requestMvUrl.
     */
    private Uri videoUri = null;
    public String qualityType = null;
    private PlayerController callback;
    private VideoSurfaceView videoSurface = null;
    SurfaceCallback surfaceCallback = null;
    KwTimer timer = new KwTimer(this);
    int playPosition = 0;
    int stallCounter = 0;
    int lastPosition = 0;
    boolean urlRequested = false;
    /**
     * Watchdog tick counter: -1 disarms it, requestMvUrl and surfaceCreated set it to 0, and each
     * idle onTimerTick adds one.
     */
    int timeoutCounter = -1;
    int timerInterval = 1000;
    private boolean loadingUrl = false;
    boolean destroyed = false;
    PlayerPanel viewCallback = null;
    /**
     * Starts true, so the first resumePlayback only restarts the timer; later calls reload the
     * video.
     */
    private boolean skipNextResume = true;
    private boolean wasPlaying = true;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new SeekCompleteListener(this);
    private PlayerCallback playerCallback = new PlaybackListener(this);

    /**
     * onAttach replaces the controller given here when the host activity itself implements
     * PlayerController.
     */
    public static VideoCacheFrg newInstance(PlayerController callback) {
        VideoCacheFrg frg = new VideoCacheFrg();
        frg.callback = callback;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        AppLog.d(Tag, "onCreateView");
        destroyed = false;
        View view = inflater.inflate(R.layout.fragment_video_cache_player, parent, false);
        containerLayout = (RelativeLayout) view.findViewById(R.id.mv_video_view);
        if (callback != null) {
            viewCallback = callback.createPlugin(this, SourceType.Melnodex);
        }
        readScreenSize();
        CommonBean bean = PlayManager.getInstance().getCurrentBean();
        showMvInfo(bean);

        viewCreated = true;
        if (loadPending) {
            loadPending = false;
            loadMvUrl();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        AppLog.d(Tag, "onDestroyView");
        cancelCache();
        if (timer != null) {
            timer.stop();
        }
        destroyed = true;
        VideoProxyProvider.getProxy(getActivity()).unregisterCacheListener(this);
        super.onDestroyView();
    }

    /**
     * Synchronized so concurrent callers get one shared player; a new player receives the playback
     * and seek listeners and the activity as context.
     */
    synchronized MvPlayer getPlayer() {
        if (mediaPlayer == null) {
            AppLog.d(Tag, "create new media player");
            mediaPlayer = MvPlayer.create();
            mediaPlayer.setPlaybackListener(playerCallback);
            mediaPlayer.setSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setContext(getActivity());
        }

        return mediaPlayer;
    }

    private boolean switchingNext = false;

    /**
     * The player is wired up only later, in surfaceCreated, so surfaceCallback and videoUri must
     * already be set, as requestMvUrl does before calling this.
     */
    private void initSurface() {
        removeSurface();
        lastVideoWidth = 0;
        lastVideoHeight = 0;
        videoSurface = new VideoSurfaceView(getContext());
        videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        videoSurface.getHolder().addCallback(surfaceCallback);
        videoSurface.setFocusable(true);
        videoSurface.setFocusableInTouchMode(true);
        videoSurface.requestFocus();
        RelativeLayout.LayoutParams lpf = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoSurface.setLayoutParams(lpf);
        // Color 0 is fully transparent, so the view's background does not hide the video frames.
        videoSurface.setBackgroundColor(0x0000);

        addSurfaceView(videoSurface, lpf);
        videoSurface.setZOrderMediaOverlay(true);
        viewCallback.showControls();
        showSurface();
        videoSurface.requestLayout();
        videoSurface.invalidate();
        videoSurface.requestFocus();
    }


    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof PlayerController) {
            this.callback = (PlayerController) activity;
        }

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        this.detached = true;
        super.onDetach();
    }

    /**
     * Only calls getPlayer, creating a player when none exists.
     */
    void releasePlayer() {
        getPlayer();
    }

    private void setFullScreen(boolean isFull) {
        final Window win = getActivity().getWindow();
        final WindowManager.LayoutParams winParams = win.getAttributes();
        if (isFull) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            winParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        win.setAttributes(winParams);
    }

    boolean isPaused = false;
    boolean urlPending = false;
    boolean isBuffering = false;
    boolean playStarted = false;

    /**
     * Releases the current player and drops the reference, so requestMvUrl and the later
     * surfaceCreated work on a fresh player from getPlayer.
     */
    private void resetPlayer() {
        qualityType = QUALITYTYPE_HIGH;
        urlRequested = true;
        urlPending = false;
        final MvPlayer player = getPlayer();
        player.release();
        mediaPlayer = null;
        requestMvUrl();
    }

    @Override
    public void resumePlayback() {
        AppLog.d(Tag, "fragment resume");
        timer.start(timerInterval);
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            loadMvUrl();
        }
    }

    private void logStartPlay(String type) {
        CurPlaylist pl = PlayManager.getInstance().getPlaylist();
        CommonBean bean = pl.getCurBean();
        if (bean != null) {
            final String s = "&rid=" + bean.resourceId;
            AppLog.v("startPlay", "logStartPlay:" + type);
        }
    }

    /**
     * Does nothing until requestMvUrl has stored a URL key; proxy exceptions are printed and
     * swallowed so loadMvUrl and onDestroyView carry on.
     */
    private void cancelCache() {
        //取消网络访问缓存本次缓存
        if (!TextUtils.isEmpty(mUrlKey)) {
            try {
                VideoProxyProvider.getProxy(getContextSafely()).stopCaching(mUrlKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void loadMvUrl() {
        // Before the view exists the load is deferred to onCreateView, since initSurface needs
        // containerLayout.
        if (!viewCreated) {
            loadPending = true;
            return;
        }
        if (detached) {
            return;
        }
        cancelCache();

        AppLog.i(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
        loadingUrl = false;
        qualityType = QUALITYTYPE_HIGH;
        timer.start(timerInterval);

        CurPlaylist pl = PlayManager.getInstance().getPlaylist();
        if (pl == null) {
            return;
        }
        CommonBean bean = pl.getCurBean();
        if (bean == null || StringUtils.isEmpty(bean.getPlayUrl())) {
            ToastUtils.showLong("该视频无法播放");
            return;
        }

        // For Melnodex items with a detected CDN domain the host is swapped and written back into
        // the shared bean, so later loads see the rewritten URL; String.replace changes every
        // occurrence of the host text, not just the host part.
        if (SourceType.parse(bean.resType.getKey()) == SourceType.Melnodex) {
            String CDNDomain = DnsDetector.getInstance().getCdnDomain();
            if (!StringUtils.isEmpty(CDNDomain) && !StringUtils.isEmpty(bean.getPlayUrl())) {
                Uri uri = Uri.parse(bean.getPlayUrl());
                if (uri != null && !StringUtils.isEmpty(uri.getHost())) {
                    String url = bean.getPlayUrl();
                    url = url.replace(uri.getHost(), CDNDomain);
                    bean.setPlayUrl(url);
                    AppLog.v("playtrace", "play url::" + bean.getPlayUrl());
                }
            }
        }

        // This local videoUri shadows the field and is only checked for null. The copy with
        // downloadSize 0 is used only for the local path lookup, leaving the bean untouched.
        Uri videoUri = DownloadMgr.getInstance().getPlayUri(bean, qualityType);
        CommonBean bean2 = CommonBean.copy(bean);
        bean2.downloadSize = 0;
        String localPath = DownloadMgr.getLocalInstance().getLocalPath(bean2,
                qualityType);

        // Local items play without a network check; otherwise a connected network plays, with a
        // toast on mobile data, and only the offline case stops here.
        final boolean inLocal = videoUri != null || !TextUtils.isEmpty(localPath);
        if (inLocal) {
            resetPlayer();
        } else {
            boolean isConnect = NetworkUtils.isNetworkConnected();
            if (isConnect) {
                if (NetworkUtils.isMobileNetwork()) { //移动数据
                    ToastUtils.showLong("当前正在使用移动网络，请注意流量");
                }
                resetPlayer();
            } else {
                // Without an activity to host the dialog, a toast is shown and the surface
                // callback and controller are released.
                if (getActivity() != null) {
                    new AlertDialog.Builder(getActivity()).
                            setMessage("当前网络不可用，建议您播放已下载资源。").
                            setNegativeButton("取消", new CancelClickListener(this)).show();
                } else {
                    ToastUtils.show("当前网络不可用，建议您播放已下载资源。");
                    releaseViewCallback();
                }
            }
        }
    }

    @Override
    public void onFragmentPause() {
        AppLog.d(Tag, "fragment pasue");
        timer.stop();
        releasePlayer();
        final MvPlayer player = getPlayer();
        if (player.getPlayState() != 2) {
            playPosition = player.getCurrentPosition();
        }
        wasPlaying = player.isPlaying();
        DuoThreadPool.execute(DuoThreadPool.JobType.IMMEDIATELY, new DuoThreadRunnable(player));
        mediaPlayer = null;
        if (surfaceCallback != null) {
            surfaceCallback = null;
        }
        removeSurface();

    }

    /**
     * Arms the watchdog and points cache callbacks at the current URL only, then picks a file in
     * the cache directory named by the bean's cache key plus -0.mp4, or else the proxy URL.
     * initPlayState must come before initSurface because it creates the SurfaceCallback the new
     * surface registers.
     */
    private void requestMvUrl() {
        CommonBean bean = PlayManager.getInstance().getCurrentBean();
        if (bean == null) {
            return;
        }
        AppLog.d(Tag, "requestMvUrl");
        timeoutCounter = 0;
        if (viewCallback != null) {
            viewCallback.setAutoNext(CommonBean.canCastToAudio(bean));
        }

        HttpProxyCacheServer proxy = VideoProxyProvider.getProxy(getActivity());
        proxy.unregisterCacheListener(this);
        proxy.registerCacheListener(this, bean.getPlayUrl());
        mUrlKey = bean.getPlayUrl();

        String proxyUrl = "";

        String path = DataPathMgr.getDir(2) + CacheKeyHelper.getInstance().getCacheKey(bean) + "-0.mp4";
        File file = new File(path);
        if (file.exists()) {
            proxyUrl = file.getPath();
            // fileCached makes getBufferPercent report 100, so every seek counts as inside the
            // buffer.
            fileCached = true;
        } else {
            proxyUrl = proxy.getProxyUrl(bean.getPlayUrl());
            fileCached = proxy.isCached(bean.getPlayUrl());
        }
        AppLog.v(Tag, "proxyUrl: " + proxyUrl);
        videoUri = Uri.parse(proxyUrl);
        // Until the proxy reports for the new URL, an uncached source's buffer percent falls back
        // to the player.
        cacheProgress = 0;

        initPlayState();
        initSurface();
    }


    private boolean fileCached;
    private int cacheProgress;
    private String mUrlKey;

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        if (ThrottleUtils.shouldUpdate("updateProg", 500L) || percentsAvailable > 85) {
            viewCallback.setBufferProgress(percentsAvailable);
            AppLog.d(Tag, String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, cacheFile, url));
        }

        cacheProgress = percentsAvailable;
    }


    /**
     * A positive position from the controller replaces playPosition; zero or less keeps the
     * position saved at pause.
     */
    void initPlayState() {
        int pos = callback.getPosition();
        if (pos > 0) {
            playPosition = pos;
        }

        surfaceCallback = new SurfaceCallback();
        stallCounter = 0;
    }

    @Override
    public View getVideoView() {
        return videoSurface;
    }

    /**
     * Posts HttpSessionCallback through the panel plugin's view, so it runs on the UI thread after
     * surfaceCreated returns.
     */
    private void attachPlayer(MvPlayer player) {
        viewCallback.getPlugin().post(new HttpSessionCallback(this, player));
    }

    /**
     * Any failure, such as no activity attached, is printed and leaves the sizes at their previous
     * values, 0 initially.
     */
    private void readScreenSize() {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager mWM = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            mWM.getDefaultDisplay().getMetrics(dm);
            this.screenWidth = dm.widthPixels;
            this.screenHeight = dm.heightPixels;
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    @Override
    public int getOriTopMargin() {
        return oriTopMargin;
    }

    @Override
    public int getOriLeftMargin() {
        return oriLeftMargin;
    }

    @Override
    public void onVideoSizeChanged(final boolean isScreenChange) {
        int width = this.videoWidth;
        int height = this.videoHeight;
        AppConfig.initScreenMetrics(getContextSafely());
        int screenWidth = AppConfig.FULL_HEIGHT;
        int screenHeight = AppConfig.FULL_WIDTH;
        AppLog.v("hw_screen", "doVideoSizeChanged width:" + width
                + " height:" + height + " screen width:" + screenWidth + " screen height:" + screenHeight);

        if (width != 0 && ((lastVideoWidth == 0 && lastVideoHeight == 0) || isScreenChange)) {
            double rate1 = screenHeight * 1.0 / screenWidth;
            double rate2 = height * 1.0 / width;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // With screenWidth 1920 and screenHeight 1080 (rate1 0.5625): a 1920x800 video gets
            // top and bottom margins of (1080 - 800) / 2 = 140; a 640x480 video gets side margins
            // of (1920 - 1440) / 2 = 240.
            if (rate1 > rate2) {
                int margin = (screenHeight - screenWidth * height / width) / 2;
                layoutParams.setMargins(0, margin, 0, margin);
                oriTopMargin = margin;
                oriLeftMargin = 0;
            } else {
                int margin = (screenWidth - screenHeight * width / height) / 2;
                layoutParams.setMargins(margin, 0, margin, 0);
                oriLeftMargin = margin;
                oriTopMargin = 0;
            }
            videoSurface.setLayoutParams(layoutParams);
            lastVideoHeight = height;
            lastVideoWidth = width;

            if (viewCallback != null && !isScreenChange) {
                DuoThreadPool.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        viewCallback.showControls();
                    }
                });
            }
        }
        if (videoSurface != null && width != 0 && height != 0) {
            videoSurface.getHolder().setFixedSize(width, height);
        }
    }

    @Override
    public void setPlayPosition(int pos) {
        playPosition = pos;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }


    @Override
    public void onPlayStart() {
    }

    @Override
    public void onPlayEnd() {
    }

    @Override
    public void onTimerTick() {
        reportProgress();


        if (viewCallback.isShowing()) {
            return;
        }

        MvPlayer player = getPlayer();
        if (player != null && player.isPlaying()) {
            return;
        }

        if (destroyed) {
            AppLog.d(Tag, "onTimer, Frg has destroyed, return");
            timer.stop();
            return;
        }

        if (timeoutCounter < 0) {
            return;
        }
        timeoutCounter++;

        CommonBean bean = PlayManager.getInstance().getCurrentBean();

        // Past the switch limit, isSameMv returns false for a new id or a clear flag; setCurrentMv
        // then sets the flag and this tick ends, so the next tick for that id reaches the wait
        // limit.
        if (timeoutCounter > SWITCH_TIMEOUT_MS / timerInterval) {
            if (bean != null && !isSameMv(bean.resourceId)) {
                setCurrentMv(bean.resourceId);
                return;
            }
        }
        // With interval 1000, counts up to 32 return here; the first count above 32 disarms the
        // counter, so the error below is reported once until something re-arms it.
        if (timeoutCounter > MAX_WAIT_MS / timerInterval) {
            timeoutCounter = -1;
        } else {
            return;
        }


        AppLog.v("playtrace", "playNextMv");
        updateRepeatCount();
        if (viewCallback != null) {
            // The panel gets the ERROR state after updateRepeatCount has counted this failure.
            viewCallback.setListener(PlayerState.ERROR);
        }
        switchingNext = false;
    }

    protected boolean autoPlayNext = false;
    protected boolean mobileWarned = false;
    protected boolean hasError = false;

    protected long lastMvId = 0;
    protected int repeatCount = 0;

    /**
     * A new resource id resets the count to 0, the same id adds one; lastMvId starts at 0, so a
     * first item with id 0 goes straight to 1.
     */
    protected void updateRepeatCount() {
        CommonBean bean = PlayManager.getInstance().getCurrentBean();
        if (bean != null) {
            if (lastMvId != bean.resourceId) {
                lastMvId = bean.resourceId;
                repeatCount = 0;
            } else {
                repeatCount++;
            }
        }

    }

    /**
     * Returns switchingNext after clearing it when the id differs from currentMvId, so it is true
     * only when setCurrentMv already flagged this same id.
     */
    private boolean isSameMv(long newMvId) {
        if (currentMvId != newMvId) {
            currentMvId = newMvId;
            switchingNext = false;
        }
        return switchingNext;
    }

    private long currentMvId = 0;

    /**
     * Records the id and sets switchingNext, which makes the next isSameMv call for that id return
     * true.
     */
    private void setCurrentMv(long newId) {
        if (currentMvId != newId) {
            currentMvId = newId;
        }
        this.switchingNext = true;
    }

    /**
     * Priority: a cache-directory file counts as 100, then positive proxy progress, then the
     * player's own buffer percentage; proxy progress of 40 gives 40 whatever the player reports.
     */
    private int getBufferPercent() {
        int percent;
        if (fileCached) {
            percent = 100;
        } else if (cacheProgress > 0) {
            percent = cacheProgress;
        } else {
            MvPlayer player = getPlayer();
            percent = (player != null) ? player.getBufferPercentage() : 0;
        }
        return percent;
    }

    /**
     * Installed on each new surface by initSurface; player setup waits for surfaceCreated because
     * the holder's surface exists only from then.
     */
    class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            AppLog.d(Tag, "surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            AppLog.d(Tag, "surfaceCreated");
            MvPlayer player = getPlayer();
            // Order: display, source, saved seek, then attachPlayer; a null videoUri leaves the
            // player untouched. Resetting timeoutCounter restarts the watchdog from surface
            // creation.
            if (player != null && videoUri != null) {
                player.setDisplay(holder);
                player.setDataSource(videoUri);

                if (playPosition != 0) {
                    player.seekTo(playPosition);
                }

                attachPlayer(player);

                if (viewCallback != null) {
                    viewCallback.showControls();
                }
                timeoutCounter = 0;
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    /**
     * Touch and trackball events return false, leaving them to parent views; onMeasure passes the
     * video's pixel size to getDefaultSize, which keeps it only for an UNSPECIFIED measure spec.
     */
    class VideoSurfaceView extends SurfaceView {
        public VideoSurfaceView(Context context) {
            super(context);
        }

        public VideoSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onTrackballEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent ev) {
            return super.onKeyDown(keyCode, ev);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final MvPlayer player = getPlayer();
            if (player != null) {
                int width = getDefaultSize(player.getVideoWidth(), widthMeasureSpec);
                int height = getDefaultSize(player.getVideoHeight(), heightMeasureSpec);
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    public void addSurfaceView(VideoSurfaceView vsv, RelativeLayout.LayoutParams lpf) {
        containerLayout.setClipChildren(true);
        containerLayout.addView(vsv, lpf);
    }

    public void removeSurface() {
        containerLayout.removeAllViews();
        containerLayout.setVisibility(View.GONE);
    }

    public void showSurface() {
        containerLayout.setVisibility(View.VISIBLE);
    }

    void reportProgress() {
        // The position is read now, but the panel update posted to MessageManager reads
        // lastPosition and the duration when it runs, possibly after a later tick.
        if (isResumed()) {
            final MvPlayer player = getPlayer();
            if (player.isPlaying()) {
                lastPosition = player.getCurrentPosition();
                if (viewCallback != null) {
                    MessageManager.getInstance().post(new MessageManager.Runner() {

                        @Override
                        public void call() {
                            viewCallback.setPosition(lastPosition);
                            viewCallback.setProgress(player.getDuration());
                        }
                    });
                }
            }
        }
    }

    public void showMvInfo(CommonBean bean) {
        if (bean == null) {
            return;
        }
        if (viewCallback != null) {
            viewCallback.setTitle(bean.title);
            viewCallback.setProgress(bean.totalTime);
        }
    }

    @Override
    public boolean isPlaying2() {
        return getPlayer().getPlayState() == 4;
    }

    public void releaseViewCallback() {
        // Detaching surfaceCallback keeps surface events away from the player before the
        // controller is released.
        if (videoSurface != null) {
            videoSurface.getHolder().removeCallback(surfaceCallback);
        }
        callback.release();
    }

    @Override
    public void togglePlayPause() {
        MvPlayer player = getPlayer();
        if (player.getPlayState() == 4) {
            player.pause();
        } else {
            player.resume();
        }
    }

    public void stopPlayback() {
        stopPlay();

        callback.reset();
    }

    private void resetState() {
        playPosition = 0;
        needReset = false;
        stallCounter = 0;
        lastPosition = 0;
        loadingUrl = false;
    }


    private void playNext(CommonBean bean) {
        // On mobile data the first call sets mobileWarned and autoPlayNext; later calls leave
        // them. The player is released before loadMvUrl builds the next one.
        if (bean == null) {
            return;
        }

        showMvInfo(bean);
        playPosition = 0;
        lastPosition = 0;
        if (NetworkUtils.isMobileNetwork()) { //移动数据
            if (!mobileWarned) {
                mobileWarned = true;
                autoPlayNext = true;
            }
        }

        getPlayer().release();
        AppLog.d(Tag, "playNext");
        loadMvUrl();
    }

    @Override
    public void stopPlay() {
        AppLog.d(Tag, "Stop play mv");
        getPlayer().release();
        removeSurface();

        resetState();
    }

    @Override
    public void playNextFromPlaylist() {
        CommonBean bean = PlayManager.getInstance().getCurrentBean();
        playNext(bean);
    }

    @Override
    public int getDuration() {
        return getPlayer().getDuration();
    }

    @Override
    public boolean changeProgress(int time) {
        boolean play = false;
        final MvPlayer player = getPlayer();
        if (player != null) {
            int duration = player.getDuration();
            int bufferPercent = getBufferPercent();
            int playPercent = (int) (time * 1.f / duration * 100);
            AppLog.d(Tag, "changeProgress, bufPercent:" + bufferPercent + ", playPercent:" + playPercent);
            if (playPercent < 100) {
                if (playPercent > bufferPercent) {
                    if (time > duration) {
                        time = duration;
                    }
                    lastPosition = time;
                    player.seekTo(time);
                    player.start();
                    play = true;
                    AppLog.d("SeekTo", "at buffer outter:" + playPercent + ">" + bufferPercent + ",but <" + duration);
                    viewCallback.setListener(PlayerState.BUFFERING);
                } else {
                    int seekTime = time < 0 ? 0 : time;
                    AppLog.v("SeekTo", "track seeTo::" + time);
                    player.seekTo(seekTime);
                    player.start();
                }
            }
        }

        return play;
    }

    @Override
    public void retryPlay() {
        AppLog.d(Tag, "retryPlay");
        loadMvUrl();
    }

    @Override
    public int getPlayProgress() {
        return getPlayer().getCurrentPosition();
    }

    /**
     * Holds the player through a WeakReference, so release is skipped when the player has already
     * been garbage collected by the time the job runs.
     */
    private static class DuoThreadRunnable implements Runnable {
        private WeakReference<MvPlayer> player;

        public DuoThreadRunnable(MvPlayer player) {
            this.player = new WeakReference<>(player);
        }

        @Override
        public void run() {
            if (player.get() != null) {
                player.get().release();
            }
        }
    }
}
