// Stand-in for the Qiniu PLDroid player SDK: the player hands its work on to android.media.MediaPlayer.
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

public class PLMediaPlayer {
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
    /** MediaPlayer reports no separate audio start; it is sent when playback first starts. */
    public static final int MEDIA_INFO_AUDIO_RENDERING_START = 10002;

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer player);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer player, int what, int extra);
    }

    public interface OnImageCapturedListener {
        void onImageCaptured(byte[] data);
    }

    private final MediaPlayer mp = new MediaPlayer();
    private OnPreparedListener onPrepared;
    private OnInfoListener onInfo;
    private boolean started;

    public PLMediaPlayer(Context context) {
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                if (onPrepared != null) onPrepared.onPrepared(PLMediaPlayer.this);
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer m, int what, int extra) {
                return onInfo != null && onInfo.onInfo(PLMediaPlayer.this, what, extra);
            }
        });
    }

    /**
     * The options are ignored in this stub, unlike the Qiniu player, which applies them to
     * playback.
     */
    public PLMediaPlayer(Context context, AVOptions options) {
        this(context);
    }

    public void setDataSource(String path) throws java.io.IOException {
        mp.reset();
        started = false;
        mp.setDataSource(path);
    }

    public void prepareAsync() {
        mp.prepareAsync();
    }

    public void start() {
        mp.start();
        if (!started) {
            started = true;
            if (onInfo != null) onInfo.onInfo(this, MEDIA_INFO_AUDIO_RENDERING_START, 0);
        }
    }

    public void pause() {
        mp.pause();
    }

    public void stop() {
        mp.stop();
    }

    public void release() {
        mp.release();
    }

    public boolean isPlaying() {
        return mp.isPlaying();
    }

    public void setLooping(boolean looping) {
        mp.setLooping(looping);
    }

    public void setSurface(Surface surface) {
        mp.setSurface(surface);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPrepared = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.onInfo = listener;
    }

    /** Frame capture is not offered by MediaPlayer; the listener is kept but never called. */
    public void setOnImageCapturedListener(OnImageCapturedListener listener) {
    }
}
