/*
 * Runnable that captures a progress listener, a local flag and a secondary progress value, and
 * when run passes a SecProgressRunnable built from itself to PlayController.access$5700 for the
 * listener's controller.
 */
package com.melnodex.child.story.ui.controller;

class MainPlayCtrl$2$1 implements Runnable {
   final ProgressListener this$1;
   final boolean val$islocal;
   final long val$secProgress;

   MainPlayCtrl$2$1(ProgressListener listener, boolean isLocal, long secProgress) {
      this.this$1 = listener;
      this.val$islocal = isLocal;
      this.val$secProgress = secProgress;
   }

   @Override
   public void run() {
      PlayController.access$5700(this.this$1.playController, new SecProgressRunnable(this));
   }
}
