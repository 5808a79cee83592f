/*
 * refresh posts a new PlayStateChangedCaller to MessageManager under OBSERVER_PLAY. When it runs,
 * the caller passes true to onPlayStateChanged of the observer held in its ob field.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.IPlayObserver;

/**
 * 播放模式改变后，通知所有播放观察者刷新播放状态。
 */
public class PlayModeController {
    /**
     * One shared instance, handed to every caller that refresh creates.
     */
    private static final PlayModeController instance = new PlayModeController();

    public static void refresh(boolean changed) {
        MessageManager.getInstance().post(MessageID.OBSERVER_PLAY, new PlayStateChangedCaller(instance));
    }

    static class PlayStateChangedCaller extends MessageManager.Caller<IPlayObserver> {
        final PlayModeController controller;

        PlayStateChangedCaller(PlayModeController controller) {
            this.controller = controller;
        }

        @Override
        public void call() {
            ob.onPlayStateChanged(true);
        }
    }
}
