package com.melnodex.child.story.ui.controller.ad;

class AdController$1$1 implements Runnable {
   final AdStartTask this$1;

   AdController$1$1(AdStartTask task) {
      this.this$1 = task;
   }

   @Override
   public void run() {
      // Resets the ad state only while the activity exists and is not finishing.
      if(this.this$1.adController.activity != null && !this.this$1.adController.activity.isFinishing()) {
         this.this$1.adController.adShowing = false;
         AdController.access$6700(this.this$1.adController, false);
      }

   }
}
