/*
 * Wraps an AliPlayer in the video fragment: getOrCreatePlayer builds one player lazily, wires its
 * listeners and cache settings, and prepareAndPlay feeds it the URL in videoUri. The listeners
 * write playerState, currentPosition and bufferedPosition, and every getter and lifecycle hook
 * reads them instead of querying the player. open() saves the position, sets resumePending and
 * pauses. close() restarts the load timer and resumes. onSurfaceReady consumes resumePending and
 * either just reattaches the surface or prepares the source again. The player is stopped and
 * released in onDestroyView, and the next call to getOrCreatePlayer builds a new one.
 */
package com.melnodex.child.story.ui.frg.videocache;

import android.os.Build;
import android.view.Surface;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.media.cache.ProxyCacheManager;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.media.PlaybackSpeed;
import com.melnodex.child.story.media.playlist.PlayerState;
import com.melnodex.child.story.ui.view.player.PlayerController;
import com.melnodex.child.story.ui.view.player.PlayerPanel;
import com.melnodex.child.story.util.SplashAdManager;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;

import java.util.HashMap;

/**
 * 使用阿里播放器的视频播放页Fragment。
 */
public class AliVideoCacheFrg extends BaseVideoCacheFrg {

    /**
     * Null until getOrCreatePlayer runs with an activity attached, and set back to null in
     * onDestroyView.
     */
    private AliPlayer player;
    /**
     * Last value from OnStateChangedListener, compared against IPlayer.started, prepared and
     * paused. It stays 0 until the first callback and keeps updating after destroyed is set.
     */
    private int playerState;
    /**
     * Filled from onInfo position codes. currentPosition is also reset in loadCurrentMv and
     * overwritten by onSeekRequested, so it can run ahead of the player after a seek.
     */
    private long currentPosition, bufferedPosition;
    // 暂停后置位，下次Surface就绪时据此判断是否继续播放
    private boolean resumePending = false;

    /**
     * Does not start playback itself. It installs a controller callback, and only when the
     * controller invokes it is start() called on the player captured here.
     */
    private void startPlayback(AliPlayer player) {
        controller.setCallback(new Callback<Object>() {
            @Override
            public Object call(Object data, Object extra) {
                if (player != null) {
                    ShareHelper.onEventWithLabel("ali_player_video", "start()");
                    player.start();
                }
                return null;
            }
        });
    }

    /**
     * Order matters: data source, then surface, then optional seek, then prepare, then the start
     * callback. The surface is attached only when directPlay is true; otherwise the source is
     * prepared with no output.
     */
    private void prepareAndPlay() {
        if (playerManager != null && playerManager.isFinished()) {
            return;
        }
        final AliPlayer player = getOrCreatePlayer();
        if (player == null) {
            return;
        }
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(videoUri.toString());
        player.setDataSource(urlSource);
        player.setSurface(directPlay ? surface : null);
        // A savedPosition of 0 or less plays from the start. The seek is issued before prepare so
        // playback begins at that point.
        if (savedPosition > 0) {
            player.seekTo(savedPosition);
        }
        player.prepare();
        startPlayback(player);
    }

    /**
     * Listeners and configs are attached only on the call that creates the player; later calls
     * return the same instance. Returns null without an activity, so every caller checks for null.
     */
    private AliPlayer getOrCreatePlayer() {
        if (player != null) {
            return player;
        }
        if (getActivity() == null) {
            return null;
        }
        player = AliPlayerFactory.createAliPlayer(getActivity());

        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                ShareHelper.onEventWithLabel("ali_player_video", "onCompletion");
            }
        });

        player.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                controller.onSeekComplete();
            }
        });

        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                int errorcode = errorInfo.getCode().getValue();
                String mixExtra = errorInfo.getExtra();
                // After the fragment is destroyed, errors are only logged, with no retry and no
                // panel change.
                if (destroyed) {
                    Logger.info(Tag, "onError, " + errorcode + "--->" + mixExtra);
                    Logger.info(Tag, "onError, mvFrag 已经退出，不在处理错误");
                    return;
                }
                Logger.info(Tag, "onError, code:" + errorcode + " extra:" + mixExtra + " msg:" + errorInfo.getMsg());
                // For these stream-open and I/O errors, the cached file for videoUri is deleted so
                // the retry does not read it again.
                if (errorInfo.getCode() == ErrorCode.ERROR_DEMUXER_OPENSTREAM || errorInfo.getCode() == ErrorCode.ERROR_GENERAL_EIO || errorInfo.getCode() == ErrorCode.ERROR_DEMUXER_OPENSTREAM) {
                    VideoCacheChecker.deleteFile(videoUri);
                }
                // After playNextMv, more than 3 errors on one item go to the panel and stop here.
                // Otherwise the panel shows buffering if a seek target is set, or preparing if
                // none is.
                playNextMv();
                if (repeatCount > 3) {
                    controller.handleSeek(errorcode, -1, VideoSource.Melnodex);
                    return;
                } else {
                    if (seekPosition > 0)
                        controller.setListener(PlayerState.BUFFERING);
                    else
                        controller.setListener(PlayerState.PREPAREING);
                }
                // The analytics event is sent only on the retry path, because the branch for more
                // than 3 errors returns first.
                ShareHelper.onEventWithLabel("ali_player_video", "onError code: " + errorcode + " msg:" + errorInfo.getMsg());
            }
        });

        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                Logger.info(Tag, "onPrepared");
                AliPlayer player = getOrCreatePlayer();
                if (player == null) {
                    return;
                }
                getPlayerState();
                ShareHelper.onEventWithLabel("ali_player_video", "onPrepared");
            }
        });

        player.setOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                Logger.debug("DuoMvFrg", "onVideoSizeChanged width: " + width + " height: " + height);
                // Stores the reported size in the base-class fields and turns looping off on every
                // size report.
                videoWidth = width;
                videoHeight = height;
                setLooping(false);
            }
        });

        player.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
            }
        });

        player.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int state) {
                // Stored before the destroyed check, so getPlayerState stays accurate even after
                // exit.
                playerState = state;
                Logger.debug(Tag, "onStateChanged state: " + state);
                if (destroyed) {
                    Logger.info(Tag, "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                    return;
                }
                updateProgress();
                if (state == IPlayer.started) {
                    // Reaching started sets tickCounter to -2 and resets the error count, so later
                    // failures count again from zero.
                    tickCounter = -2;
                    repeatCount = 0;
                    controller.setListener(PlayerState.PLAYING);
                } else if (state == IPlayer.prepared) {
                    if (seekPosition > 0)
                        controller.setListener(PlayerState.BUFFERING);
                    else
                        controller.setListener(PlayerState.PREPAREING);
                }
                // Checked separately from the chain above, so completion always reports COMPLETED
                // to the panel.
                if (state == IPlayer.completion) {
                    Logger.debug(Tag, "mv complete");
                    controller.setListener(PlayerState.COMPLETED);
                }
            }
        });

        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // These two codes feed getCurrentPosition, getBufferedPosition and
                // getFallbackPercent.
                if (infoBean.getCode() == InfoCode.BufferedPosition) {
                    bufferedPosition = infoBean.getExtraValue();
                } else if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    currentPosition = infoBean.getExtraValue();
                } else if (infoBean.getCode() == InfoCode.CacheSuccess) {
                    Logger.debug(Tag, "onInfo: CacheSuccess");
                } else if (infoBean.getCode() == InfoCode.CacheError) {
                    Logger.debug(Tag, "onInfo: CacheError: " + infoBean.getExtraMsg());
                } else if (infoBean.getCode() == InfoCode.SwitchToSoftwareVideoDecoder) {
                    ShareHelper.onEventWithLabel("ali_player_video", "SwitchToSoftwareVideoDecoder");
                }
                // Position updates arrive often, so only the other codes reach the debug log.
                if (infoBean.getCode() == InfoCode.BufferedPosition || infoBean.getCode() == InfoCode.CurrentPosition) {
                } else {
                    Logger.debug(Tag, "onInfo code:" + infoBean.getCode() + "   value:" + infoBean.getExtraValue());
                }
            }
        });

        // Sets max delay to 5000, enables caching in StoragePaths.getDir(23), and sets duration
        // and size limits to Integer.MAX_VALUE.
        PlayerConfig config = player.getConfig();
        config.mMaxDelayTime = 5000;
        player.setConfig(config);
        CacheConfig cacheConfig = new CacheConfig();
        cacheConfig.mEnable = true;
        cacheConfig.mMaxDurationS = 2147483647;
        cacheConfig.mDir = StoragePaths.getDir(23);
        cacheConfig.mMaxSizeMB = Integer.MAX_VALUE;
        player.setCacheConfig(cacheConfig);
        return player;
    }

    private int getPlayerState() {
        return playerState;
    }

    /**
     * Only playerManager is set here; the controller panel used elsewhere is assigned separately.
     */
    public static AliVideoCacheFrg newInstance(PlayerController controller) {
        AliVideoCacheFrg aliMvFrg = new AliVideoCacheFrg();
        aliMvFrg.playerManager = controller;
        return aliMvFrg;
    }

    @Override
    public void setPlaybackSpeed(PlaybackSpeed speed) {
        // May create the player, so a speed set before loading is applied to that new instance.
        AliPlayer player = getOrCreatePlayer();
        if (player != null) {
            player.setSpeed(speed.getSpeed());
        }
    }

    @Override
    protected void loadCurrentMv() {
        // When space is short, it reports device model, app version code, SDK level and the
        // minimum size, shows a toast, and skips loading.
        if (!ProxyCacheManager.hasEnoughSpace()) {
            HashMap label = new HashMap<>();
            String Device = Build.MODEL;
            label.put("mobile", Device);
            label.put("vers", AppConfig.VERSION_CODE);
            label.put("androidVers", "" + Build.VERSION.SDK_INT);
            label.put("minsize", ProxyCacheManager.MIN_REMAIN_SIZE + "M");
            ShareHelper.onEventWithMap("clear_cache_user", label);

            ToastUtil.show("手机剩余空间不足，无法正常播放，请前往设置清理空间后继续播放");
        } else {
            // Reset so the new item does not report the previous item's position before onInfo
            // updates it.
            currentPosition = 0;
            ShareHelper.onEventWithLabel("ali_player_video", "requestMvUrl() 播放");
            super.loadCurrentMv();
        }
    }

    @Override
    public int getCurrentPosition() {
        // Narrowing cast from long; a position beyond Integer.MAX_VALUE would wrap.
        return (int) currentPosition;
    }

    @Override
    public boolean isBuffering() {
        // Without a player, it returns directPlay unchanged. Otherwise it flips directPlay and
        // moves the surface. For example, with true it detaches the surface, becomes false and
        // returns false.
        if (player == null) {
            return directPlay;
        }
        if (directPlay) {
            player.setSurface(null);
        } else {
            player.setSurface(surface);
        }
        directPlay = !directPlay;
        return directPlay;
    }

    @Override
    public void open() {
        super.open();
        if (playerManager != null && playerManager.isFinished()) {
            return;
        }
        // Read in onSurfaceReady, so the next surface callback after this method decides whether
        // to prepare again.
        resumePending = true;
        if (!isCompleted()) {
            return;
        }
        AliPlayer player = getOrCreatePlayer();
        // Because of short-circuiting, consumeSplashPending is called only when the state is not
        // prepared. The position is kept unless the splash flag was pending.
        if (getPlayerState() != IPlayer.prepared && !SplashAdManager.consumeSplashPending()) {
            savedPosition = (int) currentPosition;
        }
        if (player != null && (getPlayerState() == IPlayer.started || getPlayerState() == IPlayer.prepared)) {
            player.pause();
        }
    }

    /**
     * The first call after autoPlay is set only clears the flag, although the timer has already
     * been restarted.
     */
    @Override
    public void close() {
        Logger.info(Tag, "fragment resume");
        // The timer that watches loading is started again on every resume.
        playTimer.start(timerPeriod);
        if (autoPlay) {
            autoPlay = false;
            return;
        }
        if (playerManager != null && playerManager.isFinished()) {
            return;
        }
        if (!isCompleted()) {
            return;
        }
        // Resumes only from paused or prepared; other states are left alone.
        if (player != null && (getPlayerState() == IPlayer.paused || getPlayerState() == IPlayer.prepared)) {
            player.start();
        }
    }

    @Override
    public int getDuration() {
        // Returns 0 without a player; the long duration is narrowed to int.
        return getOrCreatePlayer() != null ? (int) getOrCreatePlayer().getDuration() : 0;
    }

    @Override
    public int getVideoHeight() {
        AliPlayer player = getOrCreatePlayer();
        return player != null ? player.getVideoHeight() : 0;
    }

    @Override
    public int getVideoWidth() {
        AliPlayer player = getOrCreatePlayer();
        return player != null ? player.getVideoWidth() : 0;
    }

    @Override
    public boolean isPlaying() {
        // Relies on the cached state, not on a query to the player.
        return getOrCreatePlayer() != null && getPlayerState() == IPlayer.started;
    }

    @Override
    public void releasePlayer() {
        final AliPlayer player = getOrCreatePlayer();
        if (player == null) {
            return;
        }
        // Toggles playback: started pauses, and any other state, including idle or stopped, calls
        // start().
        if (getPlayerState() == IPlayer.started) {
            player.pause();
        } else {
            player.start();
        }
    }

    @Override
    protected void onUrlReady() {
        prepareAndPlay();
    }

    @Override
    protected void onSeekRequested(int position) {
        // Only updates the cached position; the actual seek happens in seekPlayer.
        currentPosition = position;
    }

    @Override
    protected boolean isVideoSizeFixed() {
        // True only when no player can be created, which means no activity is attached.
        return getOrCreatePlayer() == null;
    }

    @Override
    public void onDestroyView() {
        // If no player exists yet and an activity is attached, one is created here and released
        // right away. The field is cleared before super so a later call builds a fresh player.
        AliPlayer player = getOrCreatePlayer();
        if (player != null) {
            player.stop();
            player.release();
            this.player = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void initPlayerState() {
        // With no surface listener, the base class handles setup. Otherwise playback is prepared
        // directly using the controller's saved position.
        if (surfaceListener == null) {
            super.initPlayerState();
        } else {
            // The controller's position is used only when it is positive. Otherwise any existing
            // savedPosition is kept.
            int savedSeek = playerManager.getPosition();
            if (savedSeek > 0) {
                savedPosition = savedSeek;
            }
            prepareAndPlay();
        }
    }

    @Override
    public int getBufferedPosition() {
        return getOrCreatePlayer() != null ? (int) bufferedPosition : 0;
    }

    @Override
    protected int getFallbackPercent() {
        int duration = getDuration();
        // The multiplication runs in long because bufferedPosition is long. For example, 30000
        // buffered of a 60000 duration gives 50; a duration of 0 gives 0.
        return duration > 0 ? (int) (bufferedPosition * 100 / duration) : 0;
    }

    @Override
    public void detachView() {
        // Pauses only when isCompleted() is false, and only from started or prepared.
        if (isCompleted()) {
            return;
        }
        AliPlayer player = getOrCreatePlayer();
        if (player != null && (getPlayerState() == IPlayer.started || getPlayerState() == IPlayer.prepared)) {
            player.pause();
        }
    }

    @Override
    void startDirectPlay() {
        prepareAndPlay();
    }

    @Override
    protected void seekPlayer(int position) {
        AliPlayer player = getOrCreatePlayer();
        if (player != null) {
            // Always starts after seeking, so a paused video resumes at the new position.
            player.seekTo(position);
            player.start();
        }
    }

    @Override
    protected boolean stopPlayer() {
        // Returns true whenever a player exists or can be created, and false only without an
        // activity.
        AliPlayer player = getOrCreatePlayer();
        if (player != null) {
            player.stop();
            return true;
        }
        return false;
    }

    @Override
    protected void onSurfaceSizeChanged() {
        // Reads the field directly so a resize never creates a player.
        AliPlayer player = this.player;
        if (player != null) {
            player.redraw();
        }
    }

    @Override
    protected void onSurfaceReady(Surface surface, boolean clear) {
        AliPlayer player = getOrCreatePlayer();
        if (player == null || videoUri == null) {
            return;
        }
        // When clear is true, the surface is only reattached and playback is not prepared again.
        if (clear) {
            player.setSurface(surface);
        } else {
            // The first surface after open() consumes the flag and stops here while isCompleted()
            // is false.
            if (resumePending) {
                resumePending = false;
                if (!isCompleted()) {
                    return;
                }
            }
            player.setSurface(surface);
            PlayerPanel panel = this.controller;
            if (panel != null) {
                panel.showControls();
            }
            // The panel is shown and tickCounter set to 0 before the source is prepared again on
            // the new surface.
            tickCounter = 0;
            prepareAndPlay();
        }
    }

    @Override
    protected void onSurfaceDestroyed() {
        // Drops the destroyed surface from the player without creating one.
        if (player != null) {
            player.setSurface(null);
        }
    }

    @Override
    protected String getPlayerName() {
        return "2";
    }

    protected boolean isLiveStream() {
        // Always false for this player.
        return false;
    }
}
