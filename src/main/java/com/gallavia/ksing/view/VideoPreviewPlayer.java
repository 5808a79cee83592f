/*
 * Wraps a MediaPlayer for previewing a recording. setDataSource prepares it synchronously and
 * reports the duration or the error to the listener, so setListener has to come first. play()
 * starts the player and posts this Runnable on the main looper. There run() pushes the current
 * position to PlayTimer every 50 ms for as long as the player is playing. Pause, completion and
 * release remove that pending post.
 */
package com.gallavia.ksing.view;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.gallavia.ksing.player.VideoPlayerListener;
import com.gallavia.ksing.timer.PlayTimer;

import java.io.IOException;

/**
 * Plays the recorded video for the preview, moves the PlayTimer with it every 50 ms, and grabs
 * the frame shown for a cover.
 */
public class VideoPreviewPlayer implements Runnable {
    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoPlayerListener listener;
    private String path;
    private boolean prepared;
    private boolean paused;

    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String path) {
        this.path = path;
        try {
            player.setDataSource(path);
            player.prepare();
            // Set only after a successful prepare; play, getDuration and run do nothing while it
            // is false.
            prepared = true;
            if (listener != null) {
                listener.onVideoDuration(player.getDuration());
            }
        } catch (IOException | RuntimeException e) {
            if (listener != null) {
                listener.onVideoError(e);
            }
        }
        // Registered even when preparing failed.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(VideoPreviewPlayer.this);
                if (listener != null) {
                    listener.onVideoEnded();
                }
            }
        });
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
        if (listener != null) {
            listener.onUpdateDisplay();
        }
    }

    public void play() {
        if (!prepared) {
            return;
        }
        player.start();
        paused = false;
        handler.post(this);
        if (listener != null) {
            listener.onVideoPlay();
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        // Marked paused even when nothing was playing, e.g. before prepare succeeded.
        paused = true;
        handler.removeCallbacks(this);
    }

    public boolean isPaused() {
        return paused;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    /**
     * The frame at the current position, or null.
     */
    public Bitmap captureFrame() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The position in ms becomes microseconds, e.g. 2500 ms gives 2500000; OPTION_CLOSEST
            // asks for the nearest frame rather than the nearest sync frame.
            long us = prepared ? player.getCurrentPosition() * 1000L : 0;
            return retriever.getFrameAtTime(us, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to free
            }
        }
    }

    public void release() {
        // The pending position update is removed first so run() does not query the released
        // player.
        handler.removeCallbacks(this);
        player.release();
        prepared = false;
    }

    @Override
    public void run() {
        if (prepared && player.isPlaying()) {
            PlayTimer.getInstance().update(player.getCurrentPosition());
            // The loop ends on its own once the player stops playing, since nothing is posted
            // again.
            handler.postDelayed(this, 50);
        }
    }
}
