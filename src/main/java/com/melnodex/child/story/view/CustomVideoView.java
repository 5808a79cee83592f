/*
 * A VideoView that reports play and pause to one registered listener. start and pause first run
 * the VideoView implementation and then, if a listener is set, call onPlay or onPause2 on it.
 */
package com.melnodex.child.story.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    interface PlayPauseListener {
        abstract void onPlay();
        abstract void onPause2();
    }

    /**
     * Holds at most one listener. Each setPlayPauseListener call replaces the previous one, and
     * passing null turns notification off.
     */
    private PlayPauseListener listener;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Register a callback to be invoked when play/pause event happens
     *
     * @param l The callback that will run
     */
    public void setPlayPauseListener(PlayPauseListener l) {
        listener = l;
    }


    @Override
    public void pause() {
        super.pause();
        if (listener != null) {
            listener.onPause2();
        }
    }


    @Override
    public void start() {
        super.start();
        if (listener != null) {
            listener.onPlay();
        }
    }
}
