/*
 * Starts playback of the playlist's selected track. It resolves the track's path and asks the
 * listener through onTrackStart, which must return true, with the path non-empty. It creates the
 * player when there is none and replaces it when the path differs. It then starts playback, or
 * sets the player to start once preparation ends.
 */
package com.gallavia.ksing.player;

import android.text.TextUtils;

import lib.common.base.log.Logger;

class PlayerEngineImpl$3 implements Runnable {
    final PlayerEngineImpl this$0;
    
    PlayerEngineImpl$3(PlayerEngineImpl this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void run() {
        if(this.this$0.playlist != null) {
            String path = PlayerEngineImpl.access$5800(this.this$0, this.this$0.playlist.getSelectedTrack());
            Logger.log("PlayerEngineImpl", "player path: " + path);
            if(this.this$0.listener.onTrackStart() && !TextUtils.isEmpty(path)) {
                if(this.this$0.playlist != null) {
                    if(this.this$0.player == null) {
                        this.this$0.player = PlayerEngineImpl.access$5600(this.this$0, path);
                    }
                    if(this.this$0.player != null && path != null) {
                        // Releases a player bound to another path before creating one for the new
                        // path.
                        if(!path.equals(this.this$0.player.path)) {
                            this.this$0.releasePlayer();
                            this.this$0.player = PlayerEngineImpl.access$5600(this.this$0, path);
                        }
                    }

                    if(this.this$0.player != null) {
                        if(!this.this$0.player.preparing) {
                            if(!this.this$0.player.isPlaying()) {
                                // Removing before posting keeps only one progress poller pending.
                                this.this$0.handler.removeCallbacks(this.this$0.progressRunnable);
                                this.this$0.handler.postDelayed(this.this$0.progressRunnable,500L);
                                this.this$0.player.start();
                            }
                        }
                        else {
                            // Still preparing, so the start is deferred by setting the flag.
                            this.this$0.player.playAfterPrepare = true;
                        }
                    }
                }
            }
        }
    }
}
