/*
 * Carries the listener of a video engine and delivers its state-change notices on the main thread,
 * whatever thread reports the change.
 */
package com.melnodex.child.story.media;

import android.os.Handler;
import android.os.Looper;

/**
 * 视频播放器基类：持有监听器，并把状态变化通知投递到主线程。
 */
public abstract class BaseVideoPlayer {
    /**
     * Package-private, written through MediaEngine.setEngineListener; null means no notices are
     * posted.
     */
    MediaEngine.MediaEngineListener listener;

    /**
     * Bound to the main looper, so every StateChangeNotifier runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    void postPlayerEvent() {
        if (listener != null) {
            handler.post(new StateChangeNotifier(this));
        }
    }

    static class StateChangeNotifier implements Runnable {
        final BaseVideoPlayer player;

        StateChangeNotifier(BaseVideoPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            // The cast requires the player to be a MediaEngine; the listener field is read when
            // the notifier runs, not when it was posted.
            this.player.listener.onStateChanged((MediaEngine) this.player);
        }
    }
}
