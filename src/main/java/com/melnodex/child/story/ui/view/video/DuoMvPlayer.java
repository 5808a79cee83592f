/*
 * Plays the current video from PlayManager through a lazily created DuoMediaPlayer that draws onto
 * a TextureView inside this layout. The constructor casts the context to IMvPlayerHost, binds to
 * it and gets the callback used for titles, state changes and posted tasks, then starts
 * DuoMvCacheMgr and attaches a cache observer; release undoes both. loadMvUrl looks for a resolved
 * URI or cached file, checks the network and may ask about mobile data, then resetToMp4Play
 * discards the player and asks DuoMvCacheMgr for the URL. startPlayback does nothing until both
 * videoUri and surface are set. A DuoTimer calls onTick every timerIntervalMs to push progress
 * and, while nothing plays, count ticks toward a URL re-request and then an error state.
 */
package com.melnodex.child.story.ui.view.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.AnalysisMgr;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PlayConfig;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.FlowPackageMgr;
import com.melnodex.child.story.data.mgr.PlaySourceMgr;
import com.melnodex.child.story.media.BasePlayer;
import com.melnodex.child.story.media.DuoMediaPlayer;
import com.melnodex.child.story.media.manager.PlayManager;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.media.playlist.PlayerState;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.mvcache.DuoMvCacheMgr;
import com.melnodex.child.story.observer.MVCacheMessage;
import com.melnodex.base.util.StringUtil;
import com.melnodex.base.log.AppLog;
import com.melnodex.core.utils.DuoTimer;
import com.melnodex.common.util.NetworkUtil;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("NewApi")
public class DuoMvPlayer extends RelativeLayout implements DuoTimer.Listener,
        IMvPlayer {
    public static final String Tag = "DuoMvPlayer";
    boolean reset = false;
    /**
     * Created on demand by getMediaPlayer; release and resetToMp4Play set it to null so the next
     * getMediaPlayer call builds a fresh player with both listeners attached again.
     */
    DuoMediaPlayer mediaPlayer;
    Uri videoUri = null;

    public String videoFormat = null;
    private PlayerTextureView textureView = null;
    Surface surface = null;

    /**
     * Calls back into onTick; loadMvUrl and later resumes start it, while onFragmentPause, release
     * and a destroyed onTick stop it.
     */
    DuoTimer playTimer = new DuoTimer(this);
    // 具备跳转功能时作为记录播放位置的缓存
    int seekPosition = 0;
    int savedPosition = 0;
    // 当前播放的位置
    int currentPosition = 0;
    boolean pendingLoad = false;
    /**
     * A value of -1 turns off stall counting in onTick; startPlayback and requestMvUrl set it to 0
     * to start counting, and onTick sets it back to -1 once it reports an error.
     */
    int retryCounter = -1;
    /**
     * Also the divisor for the stall limits: with 1000 ms, BUFFER_WAIT_MS becomes 12 ticks and
     * PLAY_STALL_MS becomes 32 ticks.
     */
    int timerIntervalMs = 1000;
    /**
     * loadMvUrl shows the no-network dialog once networkRetryCount exceeds this, which is on the
     * sixth offline attempt in a row.
     */
    protected static final int MAX_NETWORK_RETRY = 5;
    // 播放的视频是否已经下载过
    boolean isCached = false;
    boolean destroyed = false;
    IMvPlayerCallback viewCallback = null;
    private Context context = null;

    private TextureView.SurfaceTextureListener surfaceListener = new MvSurfaceTextureListener(this);

    boolean localMode = false;

    boolean paused = false;
    IMvPlayerHost host;

    /**
     * The context must implement IMvPlayerHost or the cast throws; viewCallback is set before
     * applyMvInfo, which does nothing while the callback is null.
     */
    public DuoMvPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        destroyed = false;
        host = (IMvPlayerHost) this.context;
        viewCallback = ((IMvPlayerHost) this.context).bindPlayer(this, SourceType.Melnodex);

        DuoMvCacheMgr.getInstance().start();
        //注意释放
        MessageManager.getInstance().attach(MessageID.OBSERVER_MVCACHE, mvCacheObserver);
        applyMvInfo(PlayManager.getInstance().getCurrentMv());
    }


    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * clearViews removes any earlier view and hides the layout, and addPlayerView makes it visible
     * again; the surface listener is attached after the view is added.
     */
    final void createTextureView() {
        clearViews();

        textureView = new PlayerTextureView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        textureView.setLayoutParams(params);
        textureView.setBackgroundColor(Color.TRANSPARENT);

        addPlayerView(textureView, params);

        textureView.setSurfaceTextureListener(surfaceListener);
    }

    /**
     * Adds the textureView field with the given params, turns on child clipping and makes this
     * layout visible again after clearViews hid it.
     */
    public void addPlayerView(PlayerTextureView view, RelativeLayout.LayoutParams params) {
        setClipChildren(true);
        addView(textureView, params);
        this.setVisibility(VISIBLE);
    }

    public void clearViews() {
        removeAllViews();
        this.setVisibility(GONE);
    }

    // 释放资源
    public void release() {
        if (playTimer != null) {
            playTimer.stop();
        }

        MessageManager.getInstance().detach(MessageID.OBSERVER_MVCACHE, mvCacheObserver);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        destroyed = true;
        DuoMvCacheMgr.getInstance().stop();
    }

    /**
     * Synchronized, so concurrent callers share one player; listeners are set before
     * init(context).
     */
    synchronized DuoMediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            AppLog.d(Tag, "create new media player");
            mediaPlayer = DuoMediaPlayer.create();
            mediaPlayer.setPlayerListener(bufferListener);
            mediaPlayer.setSeekCompleteListener(seekListener);
            mediaPlayer.init(context);
        }

        return mediaPlayer;
    }

    /**
     * Seeks to the saved seekPosition before the start is posted, so a position of 45000 kept by
     * onFragmentPause resumes there; setting retryCounter to 0 lets onTick detect a stall if
     * playback never begins.
     */
    final void startPlayback() {
        if (videoUri == null || surface == null) {
            return;
        }

        DuoMediaPlayer player = getMediaPlayer();
        if (player != null) {
            player.setSurface(surface);
            player.setVideoUri(videoUri);

            if (seekPosition != 0) {
                player.seekTo(seekPosition);
            }

            postPlayerSetup(player);
            if (viewCallback != null) {
                viewCallback.onPrepare();
            }

            this.retryCounter = 0;
        }
    }


    protected boolean isMp4Format() {
        return "MP4".equals(videoFormat);
    }

    /**
     * The current player is reset, released and dropped, so the following requestMvUrl works with
     * no player; the next getMediaPlayer call creates a new one.
     */
    final void resetToMp4Play() {
        this.videoFormat = QUALITYTYPE_HIGH;
        pendingLoad = true;
        mp4Active = false;
        getMediaPlayer().reset();
        mediaPlayer.release();
        mediaPlayer = null;
        requestMvUrl();
    }

    /**
     * The first onFragmentResume is ignored; each later one restarts the timer and reloads the
     * video.
     */
    private boolean skipFirstResume = true;
    /**
     * Counts loadMvUrl calls in a row made with no network; any path that finds a network, URI or
     * cached file resets it to 0.
     */
    private int networkRetryCount = 0;

    public void onFragmentResume() {
        AppLog.d(Tag, "fragment resume");
        if (skipFirstResume) {

            skipFirstResume = false;
        } else {
            if (playTimer != null) {
                playTimer.start(timerIntervalMs);
            }

            App.getGlobalParams().put("play_from", "page_resume");
            loadMvUrl();
        }
    }

    /**
     * Reports only when the playlist has a current item.
     */
    final void reportPlayStart() {
        CommonBean mv = PlayManager.getInstance().getPlayList().getCurrent();
        if (mv != null)
            AnalysisMgr.reportEvent("play_net_video", "start_play", "&rid=" + mv.resourceId);
    }

    // 加载视频的url，并开始播放
    public void loadMvUrl() {
        AppLog.i(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());

        isCached = false;
        videoFormat = QUALITYTYPE_HIGH;
        if (playTimer != null) {
            playTimer.start(timerIntervalMs);
        }

        Playlist playItem = PlayManager.getInstance().getPlayList();
        PlaySourceMgr.Ins.setSource(playItem.getSource());

        CommonBean mv = playItem.getCurrent();
        if (StringUtil.isEmpty(mv.getPlayUrl())) {
            ToastUtil.show("该视频无法播放");
            return;
        }

        // For Melnodex sources, the URL host is replaced with the configured CDN host. The CommonBean is
        // changed in place, so the new URL stays with it.
        if (mv.sourceType == SourceType.Melnodex) {
            String cdnHost = AppConfig.SERVER_CONF.getCdn1Host();
            if (!StringUtil.isEmpty(cdnHost) && !StringUtil.isEmpty(mv.getPlayUrl())) {
                Uri uri = Uri.parse(mv.getPlayUrl());
                if (uri != null && !StringUtil.isEmpty(uri.getHost())) {
                    // String.replace swaps every occurrence of the host text in the URL, not only
                    // the host part.
                    mv.setUrl(mv.getPlayUrl().replace(uri.getHost(), cdnHost));
                    AppLog.i(Tag, "play url::" + mv.getPlayUrl());

                }

            }
        }

        // A resolved URI or a cached file skips the network and mobile-data checks and goes
        // straight to resetToMp4Play.
        Uri uri = DuoMvCacheMgr.getUriResolver().getPlayUri(mv, videoFormat);
        String cachedPath = DuoMvCacheMgr.getInstance().getCacheFile(mv, videoFormat);
        if (uri == null && TextUtils.isEmpty(cachedPath)) {
            if (NetworkUtil.isAvailable()) {
                networkRetryCount = 0;
                // The mobile-data prompt appears only when it was not confirmed before, no flow
                // package is subscribed and the network is mobile; with no activity to show it, a
                // toast is shown and playback goes ahead.
                if (!PlayConfig.PLAY_MOBILE_CONFIRM && !FlowPackageMgr.getInstance().isSubscribed() && NetworkUtil.isMobile()) {
                    if (Cocos2dxHelper.getActivity() != null) {
                        DuoDialog.create(Cocos2dxHelper.getActivity(), R.id.common_dialog)
                                .show("提示", "当前正在使用手机流量，会由运营商收取流量费用，或者可以开通电信流量包月服务（仅限电信4G用户），确定要继续播放么？",
                                        new DialogButton[]{new DialogButton("取消", new MobileCancelListener(this)),
                                                new DialogButton("购买流量包月", new BuyFlowPackListener(this)),
                                                new DialogButton("继续播放", new ContinuePlayListener(this))});
                    } else {
                        ToastUtil.show("当前正在试用移动网络，请注意流量");
                        reportPlayStart();
                        resetToMp4Play();
                    }

                } else {
                    reportPlayStart();
                    resetToMp4Play();
                }
            } else {

                // For attempts one to five this moves to the next item through reloadHost; from
                // the sixth on, the dialog replaces that step, but only when an activity exists.
                networkRetryCount++;
                if (networkRetryCount > MAX_NETWORK_RETRY && Cocos2dxHelper.getActivity() != null) {
                    new AlertDialog.Builder(Cocos2dxHelper.getActivity()).setMessage("当前网络不可用，建议您播放已下载资源。").setNegativeButton("取消", new NoNetworkCancelListener(this)).show();
                } else {
                    AppLog.d(Tag, "no network, try next one, times:" + networkRetryCount);
                    reloadHost();
                }
            }
        } else {
            networkRetryCount = 0;
            resetToMp4Play();
        }

    }

    // 页面离开时，调用此函数
    public void onFragmentPause() {
        AppLog.d(Tag, "fragment pasue");
        int pos = 0;
        if (playTimer != null) {
            playTimer.stop();
        }

        DuoMediaPlayer player = getMediaPlayer();
        if (player.getState() != 2)
        {
            pos = player.getCurrentPosition();
        }
        wasPlaying = player.isPlaying();
        stopPlayback();
        seekPosition = pos;

    }

    private MVCacheMessage mvCacheObserver = new MvCacheObserver(this);

    /**
     * Does nothing when there is no current video; otherwise it sets the stall counter to 0 before
     * the request.
     */
    private void requestMvUrl() {
        CommonBean mv = PlayManager.getInstance().getCurrentMv();
        if (mv != null) {
            AppLog.d(Tag, "requestMvUrl");
            this.retryCounter = 0;
            DuoMvCacheMgr.getInstance().requestMvUrl(mv, videoFormat);
        }
    }

    @Override
    public View getVideoView() {
        return textureView;
    }

    private void postPlayerSetup(final DuoMediaPlayer player) {
        viewCallback.post(new PlayerStartTask(this, player));
    }

    private boolean wasPlaying = true;

    // 定时触发，此函数在轮询时，调用
    @Override
    public void onTick() {
        updateProgress();
        if (viewCallback.isUserPaused())
            return;
        if (getMediaPlayer() != null && getMediaPlayer().isPlaying()) {
            return;
        }
        if (destroyed) {
            AppLog.d(Tag, "onTimer, Frg has destroyed, return");
            playTimer.stop();
            return;
        }
        if (retryCounter < 0)
            return;
        retryCounter++;
        CommonBean mv = PlayManager.getInstance().getCurrentMv();

        if (retryCounter > (BUFFER_WAIT_MS / timerIntervalMs) && mv != null && !isRetryPending(mv.resourceId)) {
            DuoMvCacheMgr.getInstance().requestMvUrl(mv, videoFormat);
            markRetry(mv.resourceId);
        } else if (retryCounter > (PLAY_STALL_MS / timerIntervalMs)) {
            retryCounter = -1;
            AppLog.i(Tag, "playNextMv");
            updateStallCounter();
            if (viewCallback != null)
                viewCallback.onStateChanged(PlayerState.ERROR);
            bufferLoading = false;
        }
    }

    /**
     * Counts repeat stalls of the same resource: the first stall of a new id sets stallCount to 0,
     * and a second stall of that id makes it 1.
     */
    protected void updateStallCounter() {
        CommonBean mv = PlayManager.getInstance().getCurrentMv();
        if (mv != null) {
            if (lastMvIdStall != mv.resourceId) {
                lastMvIdStall = mv.resourceId;
                stallCount = 0;
            } else
                stallCount++;
        }
    }

    protected boolean retryScheduled = false;
    protected long lastMvIdStall = 0;
    protected int stallCount = 0;

    private static final int BUFFER_WAIT_MS = 12000;
    private static final int PLAY_STALL_MS = 32000;

    private boolean bufferLoading = false;

    long retryMvId = 0;

    boolean warnedSeek = false;

    /**
     * A new id clears bufferLoading, so each resource gets its own re-request in onTick.
     */
    private boolean isRetryPending(long nextMvId) {
        if (retryMvId != nextMvId) {
            retryMvId = nextMvId;
            bufferLoading = false;
        }
        return bufferLoading;
    }

    /**
     * Sets bufferLoading so later ticks for the same id skip the re-request and can reach the
     * error limit.
     */
    private void markRetry(long mvid) {
        if (retryMvId != mvid) {
            retryMvId = mvid;
        }
        bufferLoading = true;
    }

    boolean inPlayNext = false;

    protected boolean autoPlayed = false;
    protected boolean nextPlayed = false;

    // 已缓存时按本地文件大小或直接按100计算，否则取播放器的缓冲进度
    private int getBufferPercent() {
        int bufferPercent = 0;
        if (!isCached) {
            DuoMediaPlayer player = getMediaPlayer();
            if (player != null) {
                bufferPercent = player.getBufferPercentage();
            }

        } else if (localMode) {
            String cacheFile = DuoMvCacheMgr.getInstance().getCacheFile(PlayManager.getInstance().getCurrentMv(), videoFormat);
            if (!TextUtils.isEmpty(cacheFile)) {
                File file = new File(cacheFile);
                if (file.exists()) {
                    long mvSize = PlayManager.getInstance().getCurrentMv().fileSize;
                    float downSize = file.length();
                    float percent = (downSize * 1.0f / (float) mvSize) * 1.0f;
                    bufferPercent = (int) (percent * 100f);
                }
            }
        } else {
            bufferPercent = 100;
        }
        return bufferPercent;
    }

    /**
     * currentPosition and the posted ProgressUpdateTask are updated only while the player reports
     * that it is playing.
     */
    void updateProgress() {
        if (destroyed)
            return;

        final DuoMediaPlayer player = getMediaPlayer();
        if (player.isPlaying()) {
            currentPosition = player.getCurrentPosition();
            if (viewCallback != null) {
                MessageManager.getInstance().post(new ProgressUpdateTask(this, player));
            }

        }
    }

    boolean isFirstPlay = false;

    public void applyMvInfo(CommonBean mv) {
        if (mv != null && viewCallback != null) {
            viewCallback.setTitle(mv.title);
            viewCallback.setDescription(mv.description);
        }
    }

    /**
     * togglePlayPause pauses on this same state value 4 and resumes in any other state.
     */
    @Override
    public boolean isPlaying2() {
        return getMediaPlayer().getState() == 4;
    }

    @Override
    public void togglePlayPause() {
        DuoMediaPlayer player = getMediaPlayer();
        if (player.getState() == 4) {
            player.pause();
        } else {
            player.resume();
        }
    }

    /**
     * Stops this playback and hands control to the host's playNext.
     */
    public void reloadHost() {
        stopPlayback();
        host.playNext();
    }

    /**
     * Called by stopPlayback, so any position a caller wants to keep must be set after the stop.
     */
    private void resetState() {
        seekPosition = 0;
        reset = false;
        savedPosition = 0;
        currentPosition = 0;
        isCached = false;
    }

    /**
     * On a mobile network the first call sets nextPlayed and autoPlayed, and nothing here clears
     * them again; the player is reset before loadMvUrl.
     */
    private void playNext(CommonBean mv) {
        if (mv == null) {
            return;
        }

        applyMvInfo(mv);
        seekPosition = 0;
        currentPosition = 0;
        if (NetworkUtil.isMobile() && !nextPlayed)
        {
            nextPlayed = true;
            autoPlayed = true;
        }
        getMediaPlayer().reset();
        AppLog.d(Tag, "playNext");
        App.getGlobalParams().put("play_from", "play_next");
        loadMvUrl();
    }

    private MediaPlayer.OnSeekCompleteListener seekListener = new MvSeekCompleteListener(this);

    private BasePlayer.Listener bufferListener = new MvPlayerListener(this);

    @Override
    public void stopPlayback() {
        AppLog.d(Tag, "Stop play mv");
        final DuoMediaPlayer player = getMediaPlayer();

        player.stop();
        player.setSurface((Surface) null);
        surface = null;


        videoUri = null;
        clearViews();

        resetState();
    }

    @Override
    public void onPlayNext() {
        CommonBean mv = PlayManager.getInstance().getCurrentMv();
        playNext(mv);
    }

    @Override
    public int getDuration() {
        return getMediaPlayer().getDuration();
    }

    @Override
    public boolean seekToProgress(int newProgress) {
        boolean result = false;

        DuoMediaPlayer player = getMediaPlayer();
        if (player != null) {
            int duration = player.getDuration();


            int bufPercent = getBufferPercent();
            int playPercent = (int) (((newProgress * 1.0f) / (1.0f * duration)) * 100.0f);
            AppLog.d(Tag,
                    "changeProgress, bufPercent:" + bufPercent + ", playPercent:" + playPercent);
            if (playPercent >= 100) {

            } else if (playPercent <= bufPercent) {
                int newPostion = (newProgress < 0) ? 0 : newProgress;
                AppLog.i("SeekTo", "track seeTo::" + newProgress);
                player.seekTo(newPostion);
                player.start();
            } else {
                if (newProgress > duration)
                    newProgress = duration;
                if (DuoMvCacheMgr.getInstance().canSeek()) {
                    DuoMvCacheMgr.getInstance().markSeek();
                    currentPosition = newProgress;
                    player.seekTo(newProgress);
                    player.start();
                    result = true;
                    AppLog.d("SeekTo", "at buffer outter:" + playPercent + ">" + bufPercent + ",but <"
                            + duration);
                    // 显示缓冲状态
                    viewCallback.onStateChanged(PlayerState.BUFFERING);
                } else if (!warnedSeek) {
                    warnedSeek = true;
                    ToastUtil.show("无法调整进度，请下载完成后重试");
                }
            }
        }
        return result;
    }

    @Override
    public void retryPlay() {
        AppLog.d(Tag, "retryPlay");
        App.getGlobalParams().put("play_from", "user_retry");
        DuoMvCacheMgr.getInstance().clearCache(PlayManager.getInstance().getCurrentMv(), videoFormat);
        loadMvUrl();
    }


    @Override
    public int getPlayProgress() {
        return getMediaPlayer().getCurrentPosition();
    }

    /**
     * Touch and trackball events return false, so the view does not take them and they go to its
     * parents.
     */
    private class PlayerTextureView extends TextureView {

        public PlayerTextureView(Context context) {
            super(context);

        }

        public PlayerTextureView(Context context, AttributeSet attrs) {
            super(context, attrs);

        }

        public PlayerTextureView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onTrackballEvent(final MotionEvent event) {
            return false;
        }

    }

    String lastUrl = "";
    int lastBufferPercent = 0;
    int lastErrorCode = 0;
    /**
     * isMp4Format compares against this same string, so after loadMvUrl or resetToMp4Play it
     * returns true.
     */
    public final static String QUALITYTYPE_HIGH = "MP4";

    boolean mp4Active = false;
}
