/*
 * Base fragment for video playback through a caching proxy. It picks a source for the current
 * playlist item, lays out a TextureView in a container, and leaves the player calls to subclasses
 * through abstract hooks. resume() checks the sleep timer, view readiness, playlist and network,
 * then startPlayback() stops the old player and proxy, post-processes the previous local file and
 * runs loadCurrentMv(). loadCurrentMv() chooses between encrypted local caches, checked cache
 * files and the proxy URL. A CountdownTimer started with timerPeriod drives onTick(), which
 * refreshes progress and, while nothing plays, first retries through a redirected URL and later
 * gives up on the item; proxy progress arriving in onCacheAvailable() feeds seeking and the
 * buffered position.
 */
package com.melnodex.child.story.ui.frg.videocache;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.melnodex.child.story.App;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.event.ShareEvent;
import com.melnodex.child.story.media.player.PlayerManager;
import com.melnodex.child.story.media.playlist.PlayerState;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.media.cache.ProxyCacheManager;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.base.network.DnsDetector;
import com.melnodex.child.story.ui.controller.timer.TimerEndLauncher;
import com.melnodex.child.story.ui.frg.BaseFragment;
import com.melnodex.child.story.ui.util.cache.CacheCipher;
import com.melnodex.child.story.ui.util.cache.CacheFiles;
import com.melnodex.child.story.ui.view.player.MediaPlayerControl;
import com.melnodex.child.story.ui.view.player.PlayerController;
import com.melnodex.child.story.ui.view.player.PlayerPanel;

import lib.common.base.log.Logger;
import common.core.base.util.CountdownTimer;
import common.lib.core.util.NetUtil;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.core.thread.ThreadPool;
import lib.base.ext.util.ClickUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseVideoCacheFrg extends BaseFragment implements CountdownTimer.TickListener, com.danikula.videocache.CacheListener, MediaPlayerControl {
    public static final String Tag = com.melnodex.child.story.ui.frg.videocache.BaseVideoCacheFrg.class.getSimpleName();
    public static final String QUALITYTYPE_HIGH = "MP4";
    /**
     * Milliseconds without playback before onTick() retries through a redirected URL; it is
     * divided by timerPeriod into ticks, so 12000 / 1000 = 12 ticks.
     */
    private static final int LOAD_TIMEOUT = 12000;
    /**
     * Milliseconds without playback before onTick() abandons the item; with timerPeriod 1000 that
     * is 32 ticks.
     */
    private static final int BUFFER_TIMEOUT = 32000;
    protected Uri videoUri = null;
    protected Surface surface;
    protected int videoWidth;
    protected int videoHeight;
    protected PlayerPanel controller = null;
    protected PlayerController playerManager;
    /**
     * When true, loadCurrentMv() builds a fresh texture view through startVideo(); when false, it
     * hands off to the subclass's startDirectPlay(). isCompleted() also returns this flag.
     */
    protected boolean directPlay = true;
    protected boolean destroyed = false;
    /**
     * Counts consecutive buffer timeouts for the resource in lastBeanId; playNextMv() resets it to
     * 0 when that resource changes.
     */
    protected int repeatCount = 0;
    protected int screenWidth = 0;
    protected int screenHeight = 0;
    protected boolean seeking = false;
    protected long lastBeanId = 0;
    protected boolean prepared = false;
    boolean prepareFlag = false;
    /**
     * Last percentage from onCacheAvailable(). It is cleared to 0 on each load, and while it is 0
     * getBufferPercent() falls back to the subclass value.
     */
    private int bufferPercent;
    /**
     * True when the source is a file on disk or is already fully cached by the proxy;
     * getBufferPercent() then reports 100. Every source branch in loadCurrentMv() and
     * prepareMvUrl() assigns it.
     */
    private boolean fromLocalCache;
    private RelativeLayout container;
    private VideoTextureView videoView = null;
    /**
     * Set at the end of onCreateView(). A resume() that arrives earlier sets pendingPlay instead,
     * and onCreateView() replays it once.
     */
    private boolean viewReady;
    private boolean pendingPlay;
    private boolean detached;
    protected SurfaceListener surfaceListener = null;
    CountdownTimer playTimer = new CountdownTimer(this);
    protected boolean autoPlay = true;
    int savedPosition = 0;
    int seekPosition = 0;
    /**
     * -1 means no load is being watched. loadCurrentMv() sets it to 0, onTick() counts up from
     * there, and the buffer timeout sets it back to -1.
     */
    int tickCounter = -1;
    int timerPeriod = 1000;
    /**
     * Consecutive offline resume() attempts; it is reset whenever a cached item or a network
     * connection lets playback start.
     */
    private int retryCount = 0;
    /**
     * Keeps the mobile-data toast to once per fragment instance.
     */
    private boolean mobileWarned = false;
    /**
     * Letterbox margins computed in setLooping(); getCurrentPosition2() and getAudioSessionId()
     * return them.
     */
    private int horizontalMargin = 0;
    private int verticalMargin = 0;
    /**
     * Decorated network URL of the last loaded item. stopProxy() cancels caching for it and
     * prepareMvUrl() redirects it, so it still holds the previous item's URL when startPlayback()
     * calls stopProxy().
     */
    private String mvUrl;
    /**
     * Whether the redirect retry already ran for currentMvId; see isCurrentMv() and
     * setCurrentMv().
     */
    private boolean mvLoaded = false;
    private long currentMvId = 0;

    @Override
    public boolean seekTo(int position) {
        if (isVideoSizeFixed()) {
            return false;
        }
        int totalTime = getDuration();
        int bufferPercent = getBufferPercent();
        int playPercent = (int) (position * 1.0f / totalTime * 100.0f);
        Logger.info(Tag, "changeProgress, bufPercent:" + bufferPercent + ", playPercent:" + playPercent);
        if (playPercent >= 100) {
            return false;
        }
        onSeekRequested(position);

        // 拖动位置在已缓冲范围内时直接跳转
        if (playPercent <= bufferPercent) {
            // Negative positions are clamped to 0 only on this in-buffer path.
            int target = position < 0 ? 0 : position;
            Logger.debug("SeekTo", "track seeTo::" + position);
            seekPlayer(target);
        } else {
            // Out-of-buffer targets are clamped to the duration and kept in seekPosition as the
            // pending target.
            if (position > totalTime) {
                position = totalTime;
            }
            seekPosition = position;
            seekPlayer(position);
            Logger.info("SeekTo", "at buffer outter:" + playPercent + ">" + bufferPercent + ",but <" + totalTime);
            controller.setListener(PlayerState.BUFFERING);
            return true;
        }
        return false;
    }

    private int getBufferPercent() {
        // Local sources count as fully buffered. Otherwise it uses the proxy's last report, or the
        // subclass fallback until the first non-zero report.
        if (fromLocalCache)
            return 100;
        if (bufferPercent > 0)
            return bufferPercent;
        return getFallbackPercent();
    }

    protected abstract void onSeekRequested(int position);

    protected abstract boolean isVideoSizeFixed();

    protected abstract int getFallbackPercent();

    protected abstract void seekPlayer(int pos);

    protected abstract boolean stopPlayer();

    /**
     * Runs on the main thread after prepareMvUrl() has replaced videoUri with a redirected proxy
     * URL.
     */
    protected abstract void onUrlReady();

    /**
     * resume is true only on the first availability of a SurfaceListener built with pendingStart
     * true; the listener from initPlayerState() always passes false.
     */
    protected abstract void onSurfaceReady(Surface surface, boolean resume);

    protected abstract void onSurfaceDestroyed();

    protected abstract void onSurfaceSizeChanged();

    /**
     * Called by loadCurrentMv() instead of startVideo() when directPlay is false, after videoUri
     * has been set.
     */
    abstract void startDirectPlay();

    public abstract int getCurrentPosition();


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgQuality(final ShareEvent.ShareEnd event) {
        // The position reached before the share is saved, and then resume() reloads the current
        // item.
        savedPosition = getCurrentPosition();
        resume();
    }

    class SurfaceListener implements TextureView.SurfaceTextureListener {
        private boolean pendingStart = false;

        public SurfaceListener(boolean pendingStart) {
            this.pendingStart = pendingStart;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Each new texture gets a new Surface. pendingStart is passed once and then cleared,
            // so later re-creations report false.
            surface = new Surface(surfaceTexture);
            onSurfaceReady(surface, pendingStart);
            pendingStart = false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            onSurfaceSizeChanged();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // surface is nulled before subclasses are told. Returning true lets the TextureView
            // release the SurfaceTexture itself.
            surface = null;
            onSurfaceDestroyed();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    }


    private void updateScreenSize() {
        // Any failure, such as having no attached activity, is printed, and screenWidth and
        // screenHeight keep their previous values, initially 0.
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    private boolean isCurrentMv(long id) {
        // Asking about a different id moves currentMvId to it and clears mvLoaded. The result says
        // whether the redirect retry already ran for this id since the last timeout.
        if (currentMvId != id) {
            currentMvId = id;
            mvLoaded = false;
        }
        return mvLoaded;
    }

    private void setCurrentMv(long id) {
        if (currentMvId != id) {
            currentMvId = id;
        }
        // Marks the redirect retry as done for id, so onTick() does not start another one for it
        // until mvLoaded is cleared.
        mvLoaded = true;
    }

    @Override
    public void setLooping(boolean forceUpdate) {
        int videoWidth = this.videoWidth;
        int videoHeight = this.videoHeight;
        AppConfig.isFullScreen(getHostActivity());
        // width is read from AppConfig.FULL_HEIGHT and height from AppConfig.FULL_WIDTH. In
        // multi-window mode on API 24 and above, both come from the decor view instead.
        int width = AppConfig.FULL_HEIGHT;
        int height = AppConfig.FULL_WIDTH;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 分屏时播放区域按窗口尺寸重新计算
            if (getHostActivity().isInMultiWindowMode()) {
                width = getHostActivity().getWindow().getDecorView().getWidth();
                height = getHostActivity().getWindow().getDecorView().getHeight();
            }
        }

        // Nothing is laid out before the video width is known. A zero area width is accepted only
        // when forceUpdate is set.
        if (videoWidth == 0 || (width == 0 && !forceUpdate)) {
            //当视频尺寸或播放控件初始化尺寸为零时
            return;
        }
        double screenRatio = height * 1.0 / width;
        double videRatio = videoHeight * 1.0 / videoWidth;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Screen relatively taller than the video: equal top and bottom margins. Example: a
        // 1080x1920 area with a 1280x720 video gives newH = 1920 - 720*1080/1280 = 1920 - 607 =
        // 1313, so 656 px go above and below.
        if (screenRatio > videRatio) {
            int newH = height - videoHeight * width / videoWidth;
            lp.setMargins(0, newH / 2, 0, newH / 2);
            horizontalMargin = 0;
            verticalMargin = newH/2;
        } else {
            // Example: a 1920x1080 area (ratio 0.5625) with a 640x480 video (0.75) gives newW =
            // 1920 - 640*1080/480 = 480, so 240 px go left and right. A 1280x720 video has an
            // equal ratio, lands here and gets margins of 0.
            int newW = width - videoWidth * height / videoHeight;
            lp.setMargins(newW / 2, 0, newW / 2, 0);
            horizontalMargin = newW/2;
            verticalMargin = 0;
        }
        videoView.setLayoutParams(lp);
        if (controller != null) {
            // Controls are shown on the UI thread only for ordinary layout passes, not forced
            // ones.
            if (!forceUpdate)
                ThreadPool.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        controller.showControls();
                    }
                });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with unregister() in onDestroy(), so share events reach the
        // fragment across view re-creation.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Logger.info(Tag, "onCreateView");
        destroyed = false;
        View rootView = layoutInflater.inflate(R.layout.fragment_video_cache_player, viewGroup, false);
        container = (RelativeLayout) rootView.findViewById(R.id.mv_video_view);
        // A controller exists only if playerManager was assigned before the view was created.
        if (playerManager != null)
            controller = playerManager.createPlugin(this, VideoSource.Melnodex);
        updateScreenSize();
        // Fills the title and progress from the PlayerManager's current bean once the controller
        // exists.
        bindBean(PlayerManager.getInstance().getCurrent());
        viewReady = true;
        if (pendingPlay) {
            pendingPlay = false;
            resume();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        Logger.info(Tag, "onDestroyView");
        // The timer stops and destroyed is set first, so a late tick bails out. Then caching of
        // mvUrl stops, the cache directory is cleaned and this fragment leaves the proxy's
        // listeners.
        if (playTimer != null) {
            playTimer.stop();
        }
        destroyed = true;
        stopProxy();
        CacheFiles.cleanCacheDir();
        ProxyCacheManager.getInstance().unregisterCacheListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        detached = true;
        super.onDetach();
    }

    protected abstract String getPlayerName();

    void initPlayerState() {
        // A positive position from playerManager is copied into savedPosition. This must run
        // before initVideoView(), which attaches the fresh SurfaceListener built here.
        int pos = playerManager.getPosition();
        if (pos > 0) {
            savedPosition = pos;
        }
        surfaceListener = new SurfaceListener(false);
    }

    /**
     * Touch and trackball events are not consumed, which leaves them to the parent layout.
     */
    class VideoTextureView extends TextureView {
        public VideoTextureView(Context context) {
            super(context);
        }

        public VideoTextureView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VideoTextureView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            return false;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Unless the subclass fixes the size, it measures from getVideoWidth() and
            // getVideoHeight() via getDefaultSize(), which still respects an exact spec from the
            // parent.
            if (!isVideoSizeFixed()) {
                setMeasuredDimension(getDefaultSize(getVideoWidth(), widthMeasureSpec), getDefaultSize(getVideoHeight(), heightMeasureSpec));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }


    public void removeVideoView() {
        // Clearing and hiding the container drops the texture view, whose surface is then torn
        // down through SurfaceListener.
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    public void showContainer() {
        container.setVisibility(View.VISIBLE);
    }

    public void addVideoView(VideoTextureView view, RelativeLayout.LayoutParams params) {
        container.setClipChildren(true);
        container.addView(view, params);
    }

    protected void loadCurrentMv() {
        // Prepares the controller, builds the decorated network URL, picks the playable source
        // into videoUri and starts playback. bufferPercent is reset before starting so seeks use
        // only the new item's progress.
        CommonBean mv = PlayerManager.getInstance().getPlayingBean();
        if (mv == null)
            return;
        if (controller != null) {
            controller.setAutoNext(CommonBean.isValid(mv));
            controller.setLocked(CommonBean.isNotVip(mv));
        }
        Logger.info(Tag, "requestMvUrl");
        // Setting tickCounter to 0 starts the load watchdog in onTick().
        tickCounter = 0;

        String videoUrl = null;
        com.danikula.videocache.HttpProxyCacheServer proxyCache = ProxyCacheManager.getInstance();
        // An item without a playable URL stops here, leaving videoUri from the previous load in
        // place.
        if (TextUtils.isEmpty(mv.getPlayableUrl())) {
            return;
        } else {
            // Example: a playable URL u becomes u?alive=1&ver=&from=F&player=P, where F is the
            // playlist bean's from value and P is getPlayerName().
            if (proxyCache.isAlive()) {
                videoUrl = new StringBuilder(mv.getPlayableUrl()).append("?alive=1").toString();
            } else {
                videoUrl = new StringBuilder(mv.getPlayableUrl()).append("?alive=0").toString();
            }

            videoUrl = new StringBuilder(videoUrl).append("&ver=").append("&from="+PlayerManager.getInstance().getBean().from)
                    .append("&player="+getPlayerName()).toString();

        }

        if(mv.resType == VideoSource.Melnodex){   // 替换为配置的服务器地址
            String hostUrl = DnsDetector.getInstance().getCdnDomain();
            if(!StringUtils.isEmpty(hostUrl) && !StringUtils.isEmpty(videoUrl)){
                Uri uri = Uri.parse(videoUrl);
                if(uri!=null && !StringUtils.isEmpty(uri.getHost())){
                    // String.replace swaps every occurrence of the parsed host text, not only the
                    // host part.
                    videoUrl = videoUrl.replace(uri.getHost(), hostUrl);
                    Logger.debug("mvdebug", "play url::"+mv.getPlayableUrl());
                }
            }
        }

        mvUrl = videoUrl;


        proxyCache.unregisterCacheListener(this);
        // Re-registering for videoUrl ties onCacheAvailable() to the new item's progress.
        proxyCache.registerCacheListener(this, videoUrl);

        String proxyUrl = "";
        // Paid items (vipLevel > 0) outside ad mode look first in the encrypted secondary dir,
        // then move a file from the primary dir into the cache. An empty move result leaves
        // proxyUrl empty so the general lookup below runs.
        if (mv.vipLevel > 0 && !PlayerManager.getInstance().isAdMode()) {
            //收费资源优先从加密缓存中读取
            File loc = CacheFiles.findCachedFile(mv, CacheCipher.ENCRYPT_100.getSecondaryDir());
            if (loc != null) {
                proxyUrl = loc.getPath();
                fromLocalCache = true;
            } else {
                loc = CacheFiles.findCachedFile(mv, CacheCipher.ENCRYPT_100.getPrimaryDir());
                if (loc != null) {
                    proxyUrl = CacheFiles.moveToCache(loc, mv);
                    if (!TextUtils.isEmpty(proxyUrl)) {
                        fromLocalCache = true;
                    } else {
                        proxyUrl = "";
                    }
                }
            }
        }
        // General lookup order: the playable file, then the cached file, then the proxy URL.
        if (TextUtils.isEmpty(proxyUrl)) {
            File path = VideoCacheChecker.findPlayableFile(mv);
            if (path != null) {
                proxyUrl = path.getPath();
                fromLocalCache = true;
            } else {
                path = VideoCacheChecker.findCachedFile(mv);
                if (path != null) {
                    proxyUrl = path.getPath();
                    fromLocalCache = true;
                } else {
                    proxyUrl = proxyCache.getProxyUrl(videoUrl);
                    fromLocalCache = proxyCache.isCached(videoUrl);
                    // The event label records whether the proxy returned a URL different from
                    // videoUrl.
                    ShareHelper.onEventWithLabel("video_cache_alive", "alive():" + (!TextUtils.equals(proxyUrl, videoUrl)));
                }
            }
        }
        Logger.debug(Tag, "proxyUrl: " + proxyUrl);
        Logger.debug(Tag, "orgUrl: " + videoUrl);
        videoUri = Uri.parse(proxyUrl);
        // Progress left over from the previous item is cleared; onCacheAvailable() refills it as the cache
        // reports.
        bufferPercent = 0;
        // videoUri must be set before either start path, since both read it.
        if (!directPlay)
            startDirectPlay();
        else
            startVideo();
    }

    protected void updateProgress() {
        // This only runs while the fragment is resumed and playing; seekPosition follows the live
        // position between seeks.
        if (!isResumed()) {
            return;
        }
        if (isPlaying()) {
            seekPosition = getCurrentPosition();
            if (controller != null) {
                // The controller update is posted through EventCenter, using the seekPosition
                // captured at this tick.
                EventCenter.getInstance().post(new EventCenter.HubTask() {
                    @Override
                    public void call() {
                        controller.setPosition(seekPosition);
                        controller.setProgress(getDuration());
                    }
                });
            }
        }
    }

    @Override
    public void pausePlayback() {
        // This calls resume(), which goes through the full checks and reloads the current item.
        Logger.info(Tag, "retryPlay");
        resume();
    }

    @Override
    public boolean isCompleted() {
        return directPlay;
    }

    @Override
    public void open() {
        Logger.info(Tag, "fragment pasue");
        playTimer.stop();
    }

    @Override
    public void close() {
    }

    @Override
    public void prepareAsync() {
    }

    @Override
    public int getBufferedPosition() {
        return getBufferPercent() * getDuration() / 100;
    }

    @Override
    public void showControls() {
    }

    public void bindBean(CommonBean mv) {
        if (mv != null && controller != null) {
            controller.setTitle(mv.title);
            controller.setProgress(mv.trackIndex);
        }
    }

    /**
     * The order matters. stopProxy() and encryptCachedFile() act on mvUrl and videoUri of the
     * previous item, which loadCurrentMv() then overwrites.
     */
    protected void startPlayback() {
        stopPlayer();
        stopProxy();
        encryptCachedFile();
        loadCurrentMv();
    }

    /**
     * Subclasses can return false to keep the texture view in place when stop() runs.
     */
    protected boolean shouldRemoveViewOnStop() {
        return true;
    }

    @Override
    public void stop() {
        // Stops the player, drops the view when allowed and clears savedPosition and seekPosition,
        // so the next load starts from 0.
        Logger.info(Tag, "Stop play mv");
        stopPlayer();
        if (shouldRemoveViewOnStop())
            removeVideoView();
        resetProgress();
    }

    public void next() {
        stop();
        playerManager.next();
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public void resume() {
        if (TimerEndLauncher.tryShowEnd(getHostActivity())) {
            return;
        }

        if (!viewReady) {
            pendingPlay = true;
            return;
        }
        if (detached) {
            return;
        }
        Logger.warn(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
        // The timer starts before the playlist check, so ticks keep running even when there is
        // nothing to load.
        playTimer.start(timerPeriod);
        Playlist pl = PlayerManager.getInstance().getPlaylist();
        if (pl == null) {
            return;
        }
        final CommonBean mv = pl.getResolvedCurrent();
        if (mv != null && !StringUtils.isEmpty(mv.getPlayableUrl())) {
            // While an ad is showing in ad mode, the loading indicator is hidden and nothing is
            // loaded.
            if (controller != null && controller.isAdShowing() && PlayerManager.getInstance().isAdMode()) {   //广告播放完后才显示loading
                controller.hideLoading();
                return;
            }

            if (controller != null) {
                controller.showLoading();
            }

            //本地缓存文件优先
            if (VideoCacheChecker.isCached(mv)) {
                retryCount = 0;
                startPlayback();
                return;
            }

            if (NetUtil.isAvailable()) {
                retryCount = 0;
                if (NetUtil.isMobile() && !mobileWarned) {
                    ToastUtil.show("当前正在使用移动网络，请注意流量");
                    mobileWarned = true;
                }
                startPlayback();
            } else {
                // Offline, the first five failures each skip to the next item through next(). From
                // the sixth on, with an activity present, a dialog offers only a cancel button,
                // which calls playNextOnError().
                retryCount++;
                if (retryCount > 5 && getActivity() != null) {
                    new AlertDialog.Builder(getActivity()).setMessage("当前网络不可用，建议您播放已下载资源。")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    playNextOnError();
                                }
                            })

                            .show();
                } else {
                    Logger.info(Tag, "no network, try next one, times:" + retryCount);
                    next();
                }
            }
        } else {
            if (controller != null) {
                controller.hideLoading();
            }
        }
    }

    public void playNextOnError() {
        // Releases playerManager rather than advancing it.
        playerManager.release();
    }


    private void stopProxy() {
        // Only mvUrl from the last load is stopped. Proxy exceptions are printed and ignored so
        // teardown goes on.
        if (!TextUtils.isEmpty(mvUrl)) {
            try {
                ProxyCacheManager.getInstance().stopCaching(mvUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void resetProgress() {
        // Clears both the restore point and the pending seek target.
        savedPosition = 0;
        seekPosition = 0;
    }


    /**
     * 对已缓存到加密目录下的本地文件做后续处理
     */
    private void encryptCachedFile() {
        // Because startPlayback() calls this before loadCurrentMv(), videoUri still points to the
        // previous item. Network URLs, tmp prefixes and .download files are skipped, and only
        // paths under the encrypted secondary dir get refreshCacheName().
        Logger.debug("TAG", "doEncryptFile() " + videoUri);
        if (videoUri == null) {
            return;
        }
        String videoUrl = videoUri.toString();
        if (TextUtils.isEmpty(videoUrl) || videoUrl.startsWith("http") || videoUrl.startsWith("tmp")
                || videoUrl.endsWith(".download")) {
            //已经本地化了吗？
            return;
        }
        if (!videoUrl.startsWith(StoragePaths.getDir(CacheCipher.ENCRYPT_100.getSecondaryDir()))) {
            return;
        }
        Logger.debug("TAG", "doEncryptFile() " + "加密了");
        CacheFiles.refreshCacheName(videoUrl);
    }

    /*
     * 如果加载MV花的时间较长，或者无法加载MV时，播放下一个
     */
    @Override
    public void onTick() {
        // Progress is refreshed on every tick. The watchdog counts only while controls are hidden
        // and nothing plays, and the counter pauses rather than resets while playing.
        updateProgress();
        if (controller.isShowing()) {
            return;
        }
        if (isPlaying()) {
            return;
        }
        if (destroyed) {
            Logger.info(Tag, "onTimer, Frg has destroyed, return");
            playTimer.stop();
            return;
        }

        if (tickCounter >= 0) {
            ++tickCounter;
            CommonBean bean = PlayerManager.getInstance().getCurrent();
            // With timerPeriod 1000, tick 13 starts one redirect retry for the current resource.
            // If playback still has not begun by tick 33, the item is given up.
            if (tickCounter > LOAD_TIMEOUT / timerPeriod && bean != null && !isCurrentMv(bean.resourceId)) {
                prepareMvUrl(bean.getPlayableUrl());
                setCurrentMv(bean.resourceId);
                return;
            } else if (tickCounter > BUFFER_TIMEOUT / timerPeriod) {
                // 缓冲超时超时，播放下一首
                tickCounter = -1;
                Logger.debug("mvdebug", "playNextMv");
                playNextMv();
                if (controller != null) {
                    controller.setListener(PlayerState.ERROR);
                }
                // Clearing mvLoaded lets the next load of the same resource retry through a
                // redirect again.
                mvLoaded = false;
            }
        }

    }

    private void prepareMvUrl(final String oldUrl) {
        // The decorated mvUrl is preferred, and the bean's URL is used before any load has set
        // one.
        final String url = !TextUtils.isEmpty(mvUrl) ? mvUrl : oldUrl;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String newUrl = BabyApi.redirectUrl(url);
                Logger.debug(Tag, "切换前的url: " + url);
                Logger.debug(Tag, "切换后的url: " + newUrl);
                if (!TextUtils.isEmpty(newUrl)) {
                    String proxyUrl = null;

                    com.danikula.videocache.HttpProxyCacheServer proxy = ProxyCacheManager.getInstance();
                    proxyUrl = proxy.getProxyUrl(newUrl);
                    fromLocalCache = proxy.isCached(newUrl);
                    // videoUri and fromLocalCache are written on the worker thread, and only then
                    // is onUrlReady() posted to the host activity's main looper. An empty redirect
                    // result changes nothing.
                    videoUri = Uri.parse(proxyUrl);

                    new Handler(getHostActivity().getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onUrlReady();
                                }
                            }
                    );
                }
            }
        }).start();
    }

    /**
     * 缓冲超时后调用，统计同一资源连续超时的次数
     */
    protected void playNextMv() {
        // In this class it only updates the timeout counters; a new resourceId restarts
        // repeatCount at 0, the same one increments it.
        CommonBean mv = PlayerManager.getInstance().getCurrent();
        if (mv != null) {
            if (lastBeanId != mv.resourceId) {
                lastBeanId = mv.resourceId;
                repeatCount = 0;
            } else {
                repeatCount++;
            }
        }
    }

    /**
     * 开始播放当前视频（未初始化）
     */
    protected void startVideo() {
        // Restores the position and builds the surface listener before the view that uses it is
        // created.
        initPlayerState();
        initVideoView();
    }

    /**
     * 初始化视频View
     */
    protected void initVideoView() {
        // The previous view is removed first, so only one texture view lives in the container. The
        // player starts from the surface callbacks once the new texture is available.
        removeVideoView();
        videoView = new VideoTextureView(App.getContext());
        videoView.setSurfaceTextureListener(surfaceListener);
        videoView.setFocusable(true);
        videoView.setFocusableInTouchMode(true);
        videoView.requestFocus();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(params);

        addVideoView(videoView, params);
        controller.showControls();
        showContainer();
        videoView.requestLayout();
        videoView.invalidate();
        videoView.requestFocus();
    }

    @Override
    public int getCurrentPosition2() {
        // Returns the horizontal margin last computed by setLooping(); getAudioSessionId() returns
        // the vertical one.
        return horizontalMargin ;
    }

    @Override
    public int getAudioSessionId() {
        return verticalMargin ;
    }

    @Override
    public void setSpeed(int speed) {
        // The value is stored as savedPosition.
        savedPosition = speed;
    }


    @Override
    public View getSurfaceView() {
        return videoView;
    }


    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        // The controller updates at most once per 500 ms interval, but always above 85 percent. At
        // 100 percent the cache file is normalized for the current bean.
        if (ClickUtil.checkInterval("updateProg", 500L) || percentsAvailable > 85) {
            if (percentsAvailable == 100)
                CacheFiles.normalizeCacheFile(cacheFile, PlayerManager.getInstance().getCurrent());
            controller.setBufferProgress(percentsAvailable);
        }

        // The stored value always updates, even when the UI update is throttled, so seekTo() and
        // getBufferedPosition() see the latest report.
        bufferPercent = percentsAvailable;
    }
}
