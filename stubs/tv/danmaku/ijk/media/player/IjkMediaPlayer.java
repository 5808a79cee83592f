// Stand-in for the ijkplayer library (tv.danmaku.ijk.media.player): the player hands its work on to android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.media.TimedText;
import android.view.Surface;

import java.io.IOException;

/**
 * Wraps android.media.MediaPlayer and forwards each call and callback to it, while the real
 * ijkplayer class drives its own native FFmpeg-based player.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    /** There is no native library to load: MediaPlayer does the work. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /**
     * Does nothing here, while real ijkplayer starts native profiling.
     */
    public static void native_profileBegin(String libName) {
    }

    private final MediaPlayer mp = new MediaPlayer();
    private boolean audioStarted;
    private OnInfoListener onInfo;

    @Override
    public void setDataSource(String path) throws IOException {
        audioStarted = false;
        mp.setDataSource(path);
    }

    @Override public void setSurface(Surface surface) { mp.setSurface(surface); }
    @Override public void prepareAsync() { mp.prepareAsync(); }

    @Override
    public void start() {
        mp.start();
        // This stub fires audio rendering start itself on the first start, while real ijkplayer
        // reports it from its native player once audio is actually rendered.
        if (!audioStarted) {
            audioStarted = true;
            if (onInfo != null) onInfo.onInfo(this, MEDIA_INFO_AUDIO_RENDERING_START, 0);
        }
    }

    @Override public void pause() { mp.pause(); }
    @Override public void stop() { mp.stop(); }
    @Override public void release() { mp.release(); }
    @Override public void seekTo(long msec) { mp.seekTo((int) msec); }
    @Override public boolean isPlaying() { return mp.isPlaying(); }
    @Override public long getCurrentPosition() { return mp.getCurrentPosition(); }
    @Override public long getDuration() { return mp.getDuration(); }

    @Override
    public void setOnPreparedListener(final OnPreparedListener l) {
        mp.setOnPreparedListener(l == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                l.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener l) {
        mp.setOnCompletionListener(l == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                l.onCompletion(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
        mp.setOnBufferingUpdateListener(l == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer m, int percent) {
                l.onBufferingUpdate(IjkMediaPlayer.this, percent);
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener l) {
        mp.setOnSeekCompleteListener(l == null ? null : new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer m) {
                l.onSeekComplete(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener l) {
        mp.setOnVideoSizeChangedListener(l == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer m, int width, int height) {
                // The sample aspect ratio is always passed as 1:1 here, while real ijkplayer
                // passes the stream's own values.
                l.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 1, 1);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener l) {
        mp.setOnErrorListener(l == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer m, int what, int extra) {
                return l.onError(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnInfoListener(final OnInfoListener l) {
        onInfo = l;
        mp.setOnInfoListener(l == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer m, int what, int extra) {
                return l.onInfo(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnTimedTextListener(final OnTimedTextListener l) {
        mp.setOnTimedTextListener(l == null ? null : new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer m, TimedText text) {
                l.onTimedText(IjkMediaPlayer.this, text == null ? null : new IjkTimedText(text.getBounds(), text.getText()));
            }
        });
    }
}
