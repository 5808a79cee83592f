// Stand-in for the Youku cloud player SDK: no Youku service resolves a video id here; an id that is itself a URL or file path plays through android.widget.VideoView (MediaPlayer), any other answers an error.
package com.youku.cloud.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * playVideo ignores its password and quality arguments, and isFullScreen always answers false.
 * onCreate, onStart, onResume, onStop, onConfigurationChanged and onWindowFocusChanged have empty
 * bodies. The Youku cloud player instead uses the password and quality for the stream it fetches
 * and tracks its full-screen state.
 */
public class YoukuPlayer {
    public static final int ERROR_VIDEO_NOT_FOUND = 1001;

    private final VideoView videoView;
    private final List<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    private String videoPath;

    public YoukuPlayer(Activity activity) {
        videoView = new VideoView(activity);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                for (PlayerListener l : listeners) l.onPrepared();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                for (PlayerListener l : listeners) l.onComplete();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                for (PlayerListener l : listeners) l.onError(what, "MediaPlayer error " + extra);
                return true;
            }
        });
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.add(listener);
    }

    /** Shows the video in container, moving it out of the one it was in. */
    public void setDisplayContainer(ViewGroup container) {
        ViewParent parent = videoView.getParent();
        if (parent == container) return;
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(videoView);
        container.addView(videoView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void playVideo(String videoId, String password, int quality) {
        if (videoId != null && (videoId.contains("://") || videoId.startsWith("/"))) {
            videoPath = videoId;
            videoView.setVideoPath(videoId);
            videoView.start();
        } else {
            for (PlayerListener l : listeners) l.onError(ERROR_VIDEO_NOT_FOUND, "video not found: " + videoId);
        }
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public void stop() {
        videoView.stopPlayback();
    }

    public void replay() {
        if (videoPath == null) return;
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    public void seekTo(int position) {
        videoView.seekTo(position);
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public boolean isFullScreen() {
        return false;
    }

    public void release() {
        videoView.stopPlayback();
        listeners.clear();
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
        videoView.pause();
    }

    public void onStop() {
    }

    public void onDestroy() {
        release();
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
