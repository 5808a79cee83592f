// Stand-in for the Aliyun video player SDK: the player hands its work on to android.media.MediaPlayer.
package com.aliyun.player;

import android.view.Surface;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.PlayerConfig;

public interface IPlayer {
    int idle = 0;
    int initalized = 1;
    int prepared = 2;
    int started = 3;
    int paused = 4;
    int stopped = 5;
    int completion = 6;
    int error = 7;

    enum ScaleMode { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_TO_FILL }

    enum SeekMode { Accurate, Inaccurate }

    interface OnPreparedListener { void onPrepared(); }

    interface OnCompletionListener { void onCompletion(); }

    interface OnErrorListener { void onError(ErrorInfo errorInfo); }

    interface OnInfoListener { void onInfo(InfoBean infoBean); }

    interface OnRenderingStartListener { void onRenderingStart(); }

    interface OnVideoSizeChangedListener { void onVideoSizeChanged(int width, int height); }

    interface OnStateChangedListener { void onStateChanged(int newState); }

    interface OnSeekCompleteListener { void onSeekComplete(); }

    void prepare();
    void start();
    void pause();
    void stop();
    void release();
    void redraw();
    void seekTo(long position);
    void seekTo(long position, SeekMode mode);
    long getDuration();
    int getVideoWidth();
    int getVideoHeight();
    void setSurface(Surface surface);
    void setLoop(boolean loop);
    void setSpeed(float speed);
    void setScaleMode(ScaleMode mode);
    PlayerConfig getConfig();
    void setConfig(PlayerConfig config);
    void setOnPreparedListener(OnPreparedListener l);
    void setOnCompletionListener(OnCompletionListener l);
    void setOnErrorListener(OnErrorListener l);
    void setOnInfoListener(OnInfoListener l);
    void setOnRenderingStartListener(OnRenderingStartListener l);
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);
    void setOnStateChangedListener(OnStateChangedListener l);
    void setOnSeekCompleteListener(OnSeekCompleteListener l);
}
