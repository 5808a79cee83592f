package com.melnodex.child.story.ui.controller.ad;

/**
 * Runnable that calls scheduleAd on the owning controller when run.
 */
class AdController$2 implements Runnable {
   final AdController this$0;

   AdController$2(AdController controller) {
      this.this$0 = controller;
   }

   @Override
   public void run() {
      this.this$0.scheduleAd();
   }
}
