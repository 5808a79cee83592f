// Stand-in for the Aliyun video player SDK: the player hands its work on to android.media.MediaPlayer.
package com.aliyun.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;

import java.util.HashMap;
import java.util.Map;

/** AliPlayer and AliListPlayer on top of MediaPlayer; reports the position every 500 ms while playing. */
class MediaPlayerBackedPlayer implements AliPlayer, AliListPlayer {
    private static final long POSITION_INTERVAL = 500;

    private final MediaPlayer mp = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> urls = new HashMap<>();
    private PlayerConfig config = new PlayerConfig();
    private CacheConfig cacheConfig;
    private ScaleMode scaleMode = ScaleMode.SCALE_ASPECT_FIT;
    private String url;
    private int state = idle;
    private float speed = 1f;
    /** start() came while the source was still preparing: the player starts once it is prepared. */
    private boolean startWhenPrepared;
    /** seekTo() came before the source was prepared: the player seeks there once it is prepared. */
    private long seekWhenPrepared;

    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private OnRenderingStartListener onRenderingStart;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private OnStateChangedListener onStateChanged;
    private OnSeekCompleteListener onSeekComplete;

    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            if (state != started) return;
            if (onInfo != null) onInfo.onInfo(new InfoBean(InfoCode.CurrentPosition, mp.getCurrentPosition(), null));
            handler.postDelayed(this, POSITION_INTERVAL);
        }
    };

    MediaPlayerBackedPlayer() {
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                setState(prepared);
                if (speed != 1f) applySpeed();
                if (seekWhenPrepared > 0) mp.seekTo((int) seekWhenPrepared);
                if (onPrepared != null) onPrepared.onPrepared();
                if (startWhenPrepared) start();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                setState(completion);
                if (onCompletion != null) onCompletion.onCompletion();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer m, int what, int extra) {
                error(extra == MediaPlayer.MEDIA_ERROR_IO ? ErrorCode.ERROR_GENERAL_EIO : ErrorCode.ERROR_DEMUXER_OPENSTREAM,
                        "MediaPlayer error " + what, String.valueOf(extra));
                return true;
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer m, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && onRenderingStart != null) {
                    onRenderingStart.onRenderingStart();
                }
                return false;
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer m, int width, int height) {
                if (onVideoSizeChanged != null) onVideoSizeChanged.onVideoSizeChanged(width, height);
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer m, int percent) {
                // The buffered position is estimated from MediaPlayer's percentage, so 20% of a
                // 60000 ms duration gives 12000, rather than coming from the player's own buffer
                // as in the Aliyun player.
                if (onInfo != null) onInfo.onInfo(new InfoBean(InfoCode.BufferedPosition, getDuration() * percent / 100, null));
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer m) {
                if (onSeekComplete != null) onSeekComplete.onSeekComplete();
            }
        });
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        if (newState == started) {
            handler.removeCallbacks(positionTicker);
            handler.post(positionTicker);
        }
        if (onStateChanged != null) onStateChanged.onStateChanged(newState);
    }

    private void error(ErrorCode code, String msg, String extra) {
        setState(error);
        if (onError != null) onError.onError(new ErrorInfo(code, msg, extra));
    }

    private boolean playable() {
        return state == prepared || state == started || state == paused || state == completion;
    }

    private void applySpeed() {
        try {
            mp.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (RuntimeException e) {
            // not supported for this stream
        }
    }

    @Override
    public void setDataSource(UrlSource source) {
        url = source.getUri();
        mp.reset();
        state = idle;
        try {
            mp.setDataSource(url);
            setState(initalized);
        } catch (Exception e) {
            error(ErrorCode.ERROR_DEMUXER_OPENSTREAM, e.toString(), url);
        }
    }

    @Override
    public void setCacheConfig(CacheConfig config) {
        // The cache settings are only stored here and nothing is cached, unlike the Aliyun player,
        // which caches media under the set folder.
        this.cacheConfig = config;
    }

    @Override
    public void addUrl(String url, String uid) {
        urls.put(uid, url);
    }

    @Override
    public boolean moveTo(String uid) {
        String target = urls.get(uid);
        if (target == null) return false;
        UrlSource source = new UrlSource();
        source.setUri(target);
        setDataSource(source);
        prepare();
        return true;
    }

    @Override
    public void prepare() {
        if (state != initalized && state != stopped) return;
        try {
            mp.prepareAsync();
        } catch (IllegalStateException e) {
            error(ErrorCode.ERROR_UNKNOWN, e.toString(), url);
        }
    }

    @Override
    public void start() {
        startWhenPrepared = state == initalized;
        if (!playable()) return;
        mp.start();
        setState(started);
    }

    @Override
    public void pause() {
        if (state != started) return;
        mp.pause();
        setState(paused);
    }

    @Override
    public void stop() {
        if (state == idle || state == initalized || state == stopped || state == error) return;
        mp.stop();
        setState(stopped);
    }

    @Override
    public void release() {
        handler.removeCallbacks(positionTicker);
        mp.release();
        state = idle;
    }

    @Override
    public void redraw() {
        // MediaPlayer draws each frame onto the surface itself.
    }

    @Override
    public void seekTo(long position) {
        seekWhenPrepared = playable() ? 0 : position;
        if (playable()) mp.seekTo((int) position);
    }

    @Override
    public void seekTo(long position, SeekMode mode) {
        // The seek mode is ignored, so accurate and inaccurate seeks behave the same here, while
        // Aliyun's accurate mode seeks to the exact position.
        seekTo(position);
    }

    @Override
    public long getDuration() {
        return playable() ? mp.getDuration() : 0;
    }

    @Override
    public int getVideoWidth() {
        return playable() ? mp.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return playable() ? mp.getVideoHeight() : 0;
    }

    @Override
    public void setSurface(Surface surface) {
        mp.setSurface(surface);
    }

    @Override
    public void setLoop(boolean loop) {
        mp.setLooping(loop);
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        if (playable()) applySpeed();
    }

    @Override
    public void setScaleMode(ScaleMode mode) {
        // The scale mode is only stored and never applied to the surface, unlike Aliyun, which
        // scales the video to fit, fill or stretch.
        this.scaleMode = mode;
    }

    @Override
    public PlayerConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(PlayerConfig config) {
        // The config is only stored, and values such as the live delay limit are not applied to
        // MediaPlayer, unlike the Aliyun player, which applies them.
        this.config = config;
    }

    @Override public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
    @Override public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    @Override public void setOnErrorListener(OnErrorListener l) { onError = l; }
    @Override public void setOnInfoListener(OnInfoListener l) { onInfo = l; }
    @Override public void setOnRenderingStartListener(OnRenderingStartListener l) { onRenderingStart = l; }
    @Override public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onVideoSizeChanged = l; }
    @Override public void setOnStateChangedListener(OnStateChangedListener l) { onStateChanged = l; }
    @Override public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekComplete = l; }
}
