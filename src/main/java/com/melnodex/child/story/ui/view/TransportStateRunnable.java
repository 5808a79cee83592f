/*
 * Maps a transport state reported over DLNA onto the player controller's state. PAUSED_PLAYBACK
 * and PLAYING map directly, and all other states are ignored. STOPPED uses the position and
 * duration stored by CastProgressRunnable to tell finished playback from an interruption. An
 * interruption also stops the progress timer and shows the retry UI.
 */
package com.melnodex.child.story.ui.view;

import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.media.playlist.PlayerState;

import org.fourthline.cling.support.model.TransportState;

/**
 * 播放状态改变
 */
class TransportStateRunnable implements Runnable {

    final CastScreenController controller;
    final TransportState state;

    TransportStateRunnable(CastScreenController controller, TransportState state) {
        this.controller = controller;
        this.state = state;
    }

    @Override
    public void run() {
        if (controller.controller == null) {
            return;
        }
        switch (state) {
            case PAUSED_PLAYBACK:
                controller.controller.setListener(PlayerState.PAUSED);
                break;
            case PLAYING:
                controller.controller.setListener(PlayerState.PLAYING);
                break;
            case STOPPED:
                // 尚无进度信息时忽略此状态
                if ((controller.duration != 0 || controller.position != 0)) {
                    controller.progressTimer.stop();
                    // 播放停止分为播放完成和播放被中断
                    if (controller.position == 0 || controller.duration - controller.position > 1000) {
                        controller.controller.setListener(PlayerState.STOPPED);
                        // 播放中断
                        controller.castStatus.setText(R.string.connection_interrupt);
                        controller.retryButton.setVisibility(View.VISIBLE);
                    } else {
                        controller.controller.setListener(PlayerState.COMPLETED);
                    }
                }
                break;
        }
    }
}
