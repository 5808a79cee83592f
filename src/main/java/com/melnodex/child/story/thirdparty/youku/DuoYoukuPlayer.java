/*
 * Wraps a YoukuPlayer in a FrameLayout so it can serve as a VideoPlayer. bindPlayer sets
 * everything up: it creates a controller for the Youku source, builds the player on the activity,
 * runs its onCreate, uses this view as the display container, registers a DuoPlayerListener and
 * adds an inner FrameLayout that attachDisplayContainer can switch rendering to. The host then
 * forwards lifecycle steps (start, pause, resume, stop2, destroy) and configuration and focus
 * changes, while play controls go straight to the player. Each player-backed method first checks
 * that player is not null, so after destroy they do nothing or return defaults.
 */
package com.melnodex.child.story.thirdparty.youku;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.media.playlist.PlayerState;
import com.melnodex.child.story.ui.view.video.VideoController;
import com.melnodex.child.story.ui.view.video.VideoControllerFactory;
import com.melnodex.child.story.ui.view.video.VideoPlayer;
import com.youku.cloud.player.YoukuPlayer;

public class DuoYoukuPlayer extends FrameLayout implements VideoPlayer {

    private static final String TAG = "DuoYoukuPlayer";
    /**
     * Package-visible and not assigned in this class; isPlaying, togglePlayPause and doPause all
     * decide from it.
     */
    boolean playing;
    YoukuPlayer player;

    VideoController controller;
    private Activity activity;
    private VideoControllerFactory factory;
    private FrameLayout container;
    /**
     * Stays false within this class, so playYoukuVideo reports PLAYING to the controller after
     * every playVideo call that does not throw.
     */
    private boolean videoStarted = false;

    /**
     * Starts true so that the first resume only resumes the player without telling the controller.
     */
    private boolean skipNextResume = true;

    public DuoYoukuPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DuoYoukuPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuoYoukuPlayer(Context context) {
        super(context);
    }

    /**
     * Must run before other calls: until then player is null and player-backed methods do nothing
     * or return defaults. create() runs the player's onCreate right after construction, before the
     * display container and listener are set.
     */
    public void bindPlayer(final VideoControllerFactory factory, final Activity activity) {
        this.activity = activity;
        this.factory = factory;
        controller = factory.createController(this, SourceType.Youku);
        player = new YoukuPlayer(activity);
        create();
        player.setDisplayContainer(this);
        addPlayerListener();

        container = new FrameLayout(activity);
        this.addView(container);
    }

    @Override
    public boolean isSystemSupported() {
        // True only on API level 24 or higher.
        return Build.VERSION.SDK_INT > 23;
    }

    @Override
    public void onPlayerShown() {

    }

    @Override
    public void onPlayerHidden() {

    }

    @Override
    public int getOriTopMargin() {
        return 0;
    }

    @Override
    public int getOriLeftMargin() {
        return 0;
    }

    @Override
    public void onSizeChanged(int newSizeType) {

    }

    @Override
    public View getVideoView() {
        return this;
    }

    private void addPlayerListener() {
        if (player != null) {
            player.addPlayerListener(new DuoPlayerListener(this));
        }
    }

    /**
     * Each lifecycle forwarder here checks for a player and swallows exceptions from it, so a host
     * can call them in any state, including after destroy.
     */
    public void create() {
        if (player != null) {
            try {
                AppLog.log(TAG, "----onCreate");

                player.onCreate();
            } catch (Exception e) {
            }
        }
    }

    public void start() {
        if (player != null) {
            try {
                AppLog.log(TAG, "----onStart");

                player.onStart();
            } catch (Exception e) {
            }
        }
    }

    public void stop2() {
        if (player != null) {
            try {
                AppLog.log(TAG, "----onStop");

                player.onStop();
            } catch (Exception e) {
            }
        }
    }

    public void pause() {
        if (player != null) {
            try {
                AppLog.log(TAG, "----onPause");

                player.onPause();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as resume but without logging and without touching the controller or skipNextResume.
     */
    public void resumePlayer() {
        if (player != null) {
            try {
                player.onResume();
            } catch (Exception e) {
            }
        }
    }

    public void resume() {
        if (player != null) {
            try {
                AppLog.log(TAG, "----onResume");
                player.onResume();
            } catch (Exception e) {
            }
            // Example: the first resume after construction only clears the flag; the second and
            // every later one sets the controller to PLAYING, if a controller exists.
            if (skipNextResume) {
                skipNextResume = false;
            } else if (controller != null) {
                controller.setPlayState(PlayerState.PLAYING);
            }
        }
    }

    public void destroy() {
        if (player != null) {
            try {
                AppLog.log(TAG, "----onDestroy");
                player.onDestroy();
            } catch (Exception e) {}
            // Dropping the reference turns every later player-backed call into a no-op; playing
            // again needs bindPlayer.
            player = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (player != null) {
            try {
                player.onConfigurationChanged(newConfig);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (player != null) {
            try {
                player.onWindowFocusChanged(hasFocus);
            } catch (Exception e) {
            }
        }
    }

    public boolean isFullScreen() {
        // False after destroy, otherwise whatever the player reports.
        return player != null && player.isFullScreen();
    }

    public void enterFullScreen() {
        if (player != null) {
        }
    }

    public void setFullScreen(boolean bFullScreen) {
        if (player != null) {

        }
    }

    public void playYoukuVideo(String videoId) {
        AppLog.log(TAG, "调用了playYoukuVideo");

        if (player != null) {
            // Points the display back at this view, undoing any earlier attachDisplayContainer,
            // then requests the HD2 quality level.
            player.setDisplayContainer(this);
            int quality = VideoQuality.VIDEO_HD2.toInt();



            try {
                player.playVideo(videoId, null, quality);
                if (controller != null && !videoStarted) {
                    controller.setPlayState(PlayerState.PLAYING);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Moves rendering into the inner FrameLayout created by bindPlayer; does nothing before
     * bindPlayer or after destroy.
     */
    public void attachDisplayContainer() {
        if (player != null) {
            if (container != null) {
                player.setDisplayContainer(container);
            }
        }
    }

    @Override
    public void togglePlayPause() {
        if (player != null) {
            // Chooses pause or start from the playing flag rather than by asking the player.
            if (isPlaying()) {
                try {
                    AppLog.log(TAG, "pause");
                    player.pause();
                } catch (Exception e) {
                    AppLog.log(TAG, "pause error:" + (e == null ? "unknown" : e.getMessage()));
                }
            } else {
                try {
                    AppLog.log(TAG, "start");
                    player.start();
                } catch (Exception e) {
                    AppLog.log(TAG, "start error:" + (e == null ? "unknown" : e.getMessage()));
                }
            }
        }
    }

    /**
     * Unlike togglePlayPause this only ever pauses, and only when the playing flag is set.
     */
    public void doPause() {
        if (player != null && isPlaying()) {
            try {
                AppLog.log(TAG, "doPause");
                player.pause();
            } catch (Exception e) {
                AppLog.log(TAG, "pause error:" + (e == null ? "unknown" : e.getMessage()));
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && playing;
    }

    public YoukuPlayer getPlayer() {
        return player;
    }

    @Override
    public void stop() {
        if (player != null) {
            try {
                AppLog.log(TAG, "stop");
                player.stop();
            } catch (Exception e) {
                AppLog.log(TAG, "stop error:" + (e == null ? "unknown" : e.getMessage()));
            }
        }
    }

    @Override
    public void replay() {
        if (player != null) {
            try {
                AppLog.log(TAG, "replay");
                player.replay();
            } catch (Exception e) {
                AppLog.log(TAG, "replay error:" + (e == null ? "unknown" : e.getMessage()));
            }
        }
    }

    /**
     * Same as replay: it calls player.replay() and logs under the same messages.
     */
    @Override
    public void restart() {
        if (player != null) {
            try {
                AppLog.log(TAG, "replay");
                player.replay();
            } catch (Exception e) {
                AppLog.log(TAG, "replay error:" + (e == null ? "unknown" : e.getMessage()));
            }
        }
    }

    @Override
    public int getDuration() {
        // Always 0; the length is not read from the player.
        return 0;
    }

    @Override
    public boolean seekTo(int position) {
        boolean ret = false;
        // Returns false only when there is no player.
        if (player != null) {
            try {
                player.seekTo(position);
            } catch (Exception e) {
                AppLog.log(TAG, "seekTo position:" + position + " error:" + (e == null ? "unknown" : e.getMessage()));
            }
            // reported as handled even when the seek failed
            ret = true;
        }
        return ret;
    }

    @Override
    public int getPlayProgress() {
        // Stays 0 when there is no player or getCurrentPosition throws.
        int position = 0;
        if (player != null) {
            try {
                position = player.getCurrentPosition();
            } catch (Exception e) {
                AppLog.log(TAG, "getPlayProgress error:" + (e == null ? "unknown" : e.getMessage()));
            }
        }
        return position;
    }

    /**
     * Unlike destroy, release keeps the player reference, so later calls still reach the released
     * player.
     */
    public void release() {
        if (player != null) {
            try {
                AppLog.log(TAG, "release");
                player.release();
            } catch (Exception e) {
                AppLog.log(TAG, "release error:" + (e == null ? "unknown" : e.getMessage()));
            }
        }
    }

    public String getTitle() {
        return "";
    }
}
