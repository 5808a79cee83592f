/*
 * Reports the player position to the listener every 500 ms by reposting itself. It reschedules
 * only while a listener is set. A missing player skips the report but keeps polling, and an
 * exception before the repost ends the loop.
 */
package com.gallavia.ksing.player;

class PlayerEngineImpl$1 implements Runnable {
    final PlayerEngineImpl this$0;
    
    PlayerEngineImpl$1(PlayerEngineImpl this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void run() {
        try {
            if(this.this$0.listener != null) {
                if(this.this$0.player != null) {
                    this.this$0.listener.onProgress(this.this$0.player.getCurrentPosition());
                }
                
                this.this$0.handler.postDelayed(this, 500L);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
