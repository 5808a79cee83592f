package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;

/**
 * 播放模式改变后，通知所有播放观察者刷新播放状态。
 */
public class PlayModeController {
    private static final PlayModeController instance = new PlayModeController();

    public static void refresh(boolean changed) {
        MessageManager.getInstance().post(MessageID.OBSERVER_PLAY, new PlayModeController$1(instance));
    }
}
