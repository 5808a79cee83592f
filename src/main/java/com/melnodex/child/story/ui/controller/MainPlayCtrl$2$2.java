/*
 * Runnable that captures a progress listener, a local flag and a play position, and when run
 * passes a PositionRunnable built from itself to PlayController.access$5700 for the listener's
 * controller.
 */
package com.melnodex.child.story.ui.controller;

class MainPlayCtrl$2$2 implements Runnable {
   final ProgressListener this$1;
   final boolean val$islocal;
   final long val$position;

   MainPlayCtrl$2$2(ProgressListener listener, boolean isLocal, long position) {
      this.this$1 = listener;
      this.val$islocal = isLocal;
      this.val$position = position;
   }

   @Override
   public void run() {
      PlayController.access$5700(this.this$1.playController, new PositionRunnable(this));
   }
}
