/*
 * Seeks back to the controller's saved start position after a reconnect; skipped if the player
 * controller is gone by then.
 */
package com.melnodex.child.story.ui.view;

/**
 * 重新连接后恢复信息
 */
class CastRestoreRunnable implements Runnable {

    final CastEventRunnable parent;

    CastRestoreRunnable(CastEventRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.controller.controller != null) {
            parent.controller.seekTo(parent.controller.startPosition);
        }
    }
}
