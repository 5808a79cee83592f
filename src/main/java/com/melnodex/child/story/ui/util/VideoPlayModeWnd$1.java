package com.melnodex.child.story.ui.util;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.ui.controller.PlayModeController;

class VideoPlayModeWnd$1 extends MessageManager.Caller<com.melnodex.child.story.observer.PlayModeObserver> {
    final PlayModeVWnd outer;

    VideoPlayModeWnd$1(PlayModeVWnd videoPlayModeWnd) {
        super();
        this.outer = videoPlayModeWnd;
    }

    @Override
    public void call() {
        // Every notified observer triggers a refresh with true; nothing from the observer is used.
        PlayModeController.refresh(true);
    }
}
