/*
 * Drives cached-video playback for a BaseVideoCacheFrg through a lazily built SystemVideoPlayer2.
 * getPlayer creates the player on first use and attaches the engine and seek listeners. open()
 * (for completed videos) and detachView() (for unfinished ones) release the player on the thread
 * pool and null the field, so the next getPlayer call builds a fresh instance. Engine callbacks
 * turn player states into PlayerState updates on the controller; an error deletes the file at
 * videoUri and moves to the next item. Starting is deferred through startPlayback, and
 * onSurfaceReady loads the URI and restores savedPosition before asking for a start; needsReload,
 * set by open(), gates the next such call.
 */
package com.melnodex.child.story.ui.frg.videocache;

import android.media.MediaPlayer;
import android.view.Surface;

import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.media.MediaEngine;
import com.melnodex.child.story.media.PlaybackSpeed;
import com.melnodex.child.story.media.playlist.PlayerState;
import com.melnodex.child.story.media.SystemVideoPlayer2;
import com.melnodex.child.story.ui.view.player.PlayerController;
import com.melnodex.child.story.util.SplashAdManager;

import lib.common.base.log.Logger;
import lib.common.core.callback.Callback;
import com.melnodex.core.thread.ThreadPool;

import java.lang.ref.WeakReference;

public class VideoCacheFrg extends BaseVideoCacheFrg {
    /**
     * Created by getPlayer and set to null once a release has been scheduled.
     */
    SystemVideoPlayer2 mediaPlayer;

    public static VideoCacheFrg newInstance(PlayerController controller) {
        VideoCacheFrg f = new VideoCacheFrg();
        // The controller is stored in the inherited playerManager field.
        f.playerManager = controller;
        return f;
    }

    /**
     * Set by open() and cleared by the next onSurfaceReady call that is not a view switch; that
     * call proceeds only if isCompleted() is true.
     */
    private boolean needsReload = false;

    @Override
    public void setPlaybackSpeed(PlaybackSpeed playbackSpeed) {
        if (getPlayer() == null) {
            return;
        }

        getPlayer().startWithSpeed();
    }

    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Forwards the MediaPlayer seek-complete event to the controller.
            controller.onSeekComplete();
        }
    };

    // 通过控制器回调启动播放
    private void startPlayback(final SystemVideoPlayer2 player) {
        // Playback begins only when the controller invokes this callback, not when startPlayback
        // returns.
        controller.setCallback(new Callback<Object>() {
            @Override
            public Object call(Object data, Object extra) {
                player.start();
                return null;
            }
        });
    }

    /**
     * Synchronized so concurrent first calls share one player, and listeners are attached once per
     * created instance.
     */
    synchronized SystemVideoPlayer2 getPlayer() {
        if (mediaPlayer == null) {
            Logger.info(Tag, "create new media player");

            mediaPlayer = SystemVideoPlayer2.newInstance();
            mediaPlayer.setEngineListener(playerListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setContext(getActivity());
        }
        return mediaPlayer;
    }

    private MediaEngine.MediaEngineListener playerListener = new MediaEngine.MediaEngineListener() {

        @Override
        public boolean onError(MediaEngine mp, final int what, final int extra) {
            // Once destroyed, errors are only logged and false is returned instead of true.
            if (destroyed) {
                Logger.info(Tag, "onError, " + what + "--->" + extra);
                Logger.info(Tag, "onError, mvFrag \u5df2\u7ecf\u9000\u51fa\uff0c\u4e0d\u5728\u5904\u7406\u9519\u8bef");
                return false;
            }
            // Before any branching, tickCounter is reset, the file at videoUri is deleted and the
            // next item is requested.
            tickCounter = 0;
            Logger.info(Tag, "onError, " + what + "--->" + extra);

            Logger.debug("TAG", "\u64ad\u653e\u4e0d\u4e86\uff0c\u8d70\u4e86 onError()");

            VideoCacheChecker.deleteFile(videoUri);

            playNextMv();

            // More than 3 repeats hands the error straight to controller.handleSeek and skips the
            // state update below.
            if (repeatCount > 3) {
                controller.handleSeek(what, extra, VideoSource.Melnodex);
                return true;
            }

            // A positive seek position shows BUFFERING and zero shows PREPAREING, the same choice
            // made for state 1.
            if (seekPosition > 0) {
                controller.setListener(PlayerState.BUFFERING);
            } else {
                controller.setListener(PlayerState.PREPAREING);
            }


            // Only MEDIA_ERROR_UNKNOWN, 260 or 261 combined with extra MEDIA_ERROR_IO saves the
            // seek position and posts handleSeek through EventCenter; other errors return true
            // without calling handleSeek.
            if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == 260 || what == 261)
                    && extra == MediaPlayer.MEDIA_ERROR_IO) {
                savedPosition = seekPosition;
                Logger.info(Tag, "onError  position:" + savedPosition + "--->");
                EventCenter.getInstance().post(new EventCenter.HubTask() {
                    @Override
                    public void call() {
                        controller.handleSeek(what, extra, VideoSource.Melnodex);
                    }

                });

                Logger.info("MVCache", savedPosition + "###2###--------------OnErrorListener----" + what + "-" + extra + "-----######"+mp.getState());
            }
            return true;
        }

        @Override
        public void onCompletion(MediaEngine mp) {
        }


        @Override
        public void onBufferingUpdate(MediaEngine mp, int p) {
        }

        @Override
        public void onVideoSizeChanged(MediaEngine mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            // Looping is switched off on every size change.
            setLooping(false);
        }

        @Override
        public void onStateChanged(MediaEngine mp) {
            if (destroyed) {
                Logger.info(Tag, "onStateChanged, mvFrag \u5df2\u7ecf\u9000\u51fa\uff0c\u4e0d\u5728\u5904\u7406\u6d88\u606f\u901a\u77e5");
                return;
            }
            // Progress is refreshed on every state change, before the state is examined.
            updateProgress();

            MediaEngine player = getPlayer();

            switch (player.getState()) {
                case 4: // 状态 4 表示正在播放
                    // Reaching playing resets repeatCount, which restarts the "more than 3" limit
                    // checked in onError.
                    tickCounter = -2;
                    repeatCount = 0;

                    controller.setListener(PlayerState.PLAYING);


                    break;
                case 1:
                    if (seekPosition > 0) {
                        controller.setListener(PlayerState.BUFFERING);
                    } else {
                        controller.setListener(PlayerState.PREPAREING);
                    }
                    break;
                default:
                    break;
            }

            // Checked after the switch, so COMPLETED is reported after any state update in the
            // same callback.
            if (player.isCompleted()) {//是否播放完了
                Logger.debug(Tag, "mv complete");
                controller.setListener(PlayerState.COMPLETED);
            }
        }

        @Override
        public void onPrepared(MediaEngine mp) {
            Logger.info(Tag, "onPrepared");

            SystemVideoPlayer2 player = getPlayer();
            // Asks for a start only when the target state is 4; the start itself still waits on
            // the controller callback.
            if (player.getTargetState() == 4) {
                startPlayback(player);
            }
        }


        @Override
        public void onInfo(MediaEngine mp, int incrementBy, int totalSize) {
        }
    };


    @Override
    public int getCurrentPosition() {

        // getPlayer builds a player if none exists, so this can report the position of a fresh
        // instance.
        return getPlayer().getCurrentPosition();
    }

    @Override
    public boolean isBuffering() {
        SystemVideoPlayer2 player = getPlayer();

        // Toggles directPlay: when it is true the surface is cleared, otherwise the existing
        // surface is attached or a new video view is built. The flipped flag is returned, so with
        // directPlay false and a surface present, setSurface runs and true is returned.
        if (directPlay) {
            player.clearSurface();
        } else if (surface != null) {
            player.setSurface(surface);
        } else {
            surfaceListener = new SurfaceListener(true);
            initVideoView();
        }

        directPlay = !directPlay;
        return directPlay;
    }

    @Override
    public void open() {
        super.open();
        // Does nothing once the controller is finished.
        if (playerManager != null && playerManager.isFinished()) return;

        // needsReload is set even when the player is kept, because it happens before the
        // isCompleted check.
        needsReload = true;

        if (!isCompleted()) {

            return;
        }

        SystemVideoPlayer2 player = getPlayer();
        // Because of short-circuiting, consumeSplashPending is only called when the state is not
        // 2; if it returns true, the position is not saved.
        if (player.getState() != 2 && !SplashAdManager.consumeSplashPending()) {
            savedPosition = player.getCurrentPosition();
        }

        // Release runs on the thread pool, and the field is nulled right after so the next
        // getPlayer call makes a new player.
        ThreadPool.execute(ThreadPool.ThreadPriority.IMMEDIATELY, new PlayerReleaseTask(player));

        mediaPlayer = null;

        if (surfaceListener != null) {
            surfaceListener = null;
        }

        removeVideoView();


    }

    @Override
    public void close() {
        Logger.info(Tag, "fragment resume");

        // The timer starts before any early return.
        playTimer.start(timerPeriod);

        // The first close after autoPlay is set only clears the flag.
        if (autoPlay) {
            autoPlay = false;
            return;
        }

        if (playerManager != null && playerManager.isFinished()) return;

        if (!isCompleted()) {
            return;
        }


        // resume runs only for a completed video while the controller is not finished.
        resume();
    }




    @Override
    public int getDuration() {
        return getPlayer().getDuration();
    }

    @Override
    public int getVideoHeight() {
        SystemVideoPlayer2 player = getPlayer();
        if (player != null) {
            return player.getVideoHeight();
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        SystemVideoPlayer2 player = getPlayer();
        if (player != null) {
            return player.getVideoWidth();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return getPlayer().getState() == 4;
    }

    @Override
    public void releasePlayer() {
        SystemVideoPlayer2 player = getPlayer();
        // Pauses when in state 4, otherwise calls play.
        if (player.getState() == 4) {
            player.pause();
        } else {
            player.play();
        }
    }


    @Override
    protected void onUrlReady() {
        SystemVideoPlayer2 player = getPlayer();
        if (player != null && videoUri != null) {
            // Sets the URI, then waits for the controller callback to start.
            player.setVideoUri(videoUri);
            startPlayback(player);
        }
    }

    /**
     * Holds the player weakly, so if it is collected before run, the task does nothing.
     */
    private static class PlayerReleaseTask implements Runnable {
        private WeakReference<SystemVideoPlayer2> playerRef;

        public PlayerReleaseTask(SystemVideoPlayer2 player) {
            playerRef = new WeakReference<SystemVideoPlayer2>(player);
        }

        @Override
        public void run() {
            if (playerRef.get() != null) {
                playerRef.get().release();
            }
        }
    }

    @Override
    protected boolean isVideoSizeFixed() {

        return getPlayer() == null;
    }

    @Override
    protected String getPlayerName() {
        return "1";
    }

    @Override
    protected int getFallbackPercent() {
        SystemVideoPlayer2 player = getPlayer();
        if (player != null) {
            // Reports the player's buffer percentage.
            return player.getBufferPercentage();
        }
        return 0;
    }

    @Override
    public void detachView() {

        //检查这个视频是否播放完成
        //播放完成以后  不进行回收操作
        if (isCompleted()) {
            return;
        }

        // The same release sequence as open(), but taken for videos that are not completed, the
        // opposite of open()'s condition.
        SystemVideoPlayer2 player = getPlayer();


        ThreadPool.execute(ThreadPool.ThreadPriority.IMMEDIATELY, new PlayerReleaseTask(player));

        mediaPlayer = null;

        if (surfaceListener != null) {
            surfaceListener = null;
        }
        removeVideoView();

    }

    @Override
    public void startDirectPlay() {
        SystemVideoPlayer2 player = getPlayer();
        if (player != null && videoUri != null) {
            player.setVideoUri(videoUri);
            // Unlike onUrlReady, this starts immediately without waiting on the controller
            // callback.
            tickCounter = 0;
            player.start();
        }
    }

    @Override
    protected void onSurfaceDestroyed() {
    }

    @Override
    protected void onSurfaceSizeChanged() {
    }

    @Override
    protected void seekPlayer(int position) {
        SystemVideoPlayer2 player = getPlayer();
        if (player != null) {
            player.seekTo(position);
            // Playback resumes right after seekTo without waiting for the seek-complete event.
            player.start();   // seek 之后继续播放
        }
    }

    @Override
    protected void onSeekRequested(int position) {
    }

    @Override
    protected boolean stopPlayer() {
        // Releases the current player and reports true.
        getPlayer().release();
        return true;
    }



    @Override
    protected void onSurfaceReady(Surface surface, boolean isViewSwitching) {
        SystemVideoPlayer2 player = getPlayer();
        if (player != null && videoUri != null) {
            // A view switch only swaps the surface; the URI and position are left untouched.
            if (isViewSwitching) {
                player.setSurface(surface);
            } else
            {
                // The first non-switch call after open() consumes needsReload and continues only
                // for a completed video.
                if (needsReload) {
                    needsReload = false;
                    if (!isCompleted()) {
                        return;
                    }
                }
                player.attachSurface(surface);
                player.setVideoUri(videoUri);

                // savedPosition, saved by open() or onError, is restored before starting; 0 means
                // start from the beginning.
                if (savedPosition != 0) {
                    player.seekTo(savedPosition);
                }
                if (controller != null) controller.showControls();
                tickCounter = 0;
                // Checked after setup, so the URI and seek are applied even when no start is
                // requested.
                if (playerManager != null && playerManager.isFinished()) return;
                startPlayback(player);
            }
        }
    }
}
