/*
 * Re-posts itself on the engine's handler after each report, so a single post starts a loop that
 * runs as long as positionListener and handler remain non-null.
 */
package com.gallavia.ksing.view;

import lib.common.base.log.Logger;

// Polls the playback position every 50 ms and reports it to the listener
class LocalMediaPlayer$1 implements Runnable {
    final MediaPlayerEngine engine;

    LocalMediaPlayer$1(MediaPlayerEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        // An exception skips the re-post, ending the loop.
        try {
            if (this.engine.positionListener != null) {
                if (this.engine.player != null) {
                    this.engine.positionListener.onPositionChanged(this.engine.player.getCurrentPosition());
                }

                Logger.log("PlayerEngineImpl", "get play position: " + this.engine.player.getCurrentPosition());

                if (this.engine.handler != null) {
                    this.engine.handler.postDelayed(this, 50L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
