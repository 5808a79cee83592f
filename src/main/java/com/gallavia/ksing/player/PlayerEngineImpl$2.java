/*
 * Pause request for the engine's player.
 */
package com.gallavia.ksing.player;

class PlayerEngineImpl$2 implements Runnable {
    final PlayerEngineImpl this$0;
    
    PlayerEngineImpl$2(PlayerEngineImpl this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void run() {
        try {
            if(this.this$0.player != null) {
                if(this.this$0.player.preparing) {
                    // While preparing, it cancels the pending start instead of pausing.
                    this.this$0.player.playAfterPrepare = false;
                }
                else if(this.this$0.player.isPlaying()) {
                    // Pauses only a playing player and only then notifies the listener. Exceptions
                    // are dropped without a trace.
                    this.this$0.player.pause();
                    if(this.this$0.listener != null) {
                        this.this$0.listener.onTrackPause();
                    }
                }
            }
            
        }
        catch(Exception e) {
        }
    }
}
