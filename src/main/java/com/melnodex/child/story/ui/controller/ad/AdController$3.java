package com.melnodex.child.story.ui.controller.ad;

class AdController$3 implements Runnable {
   final AdController this$0;
   final int val$index;

   AdController$3(AdController controller, int index) {
      this.this$0 = controller;
      this.val$index = index;
   }

   @Override
   public void run() {
      // canShowAt is checked again at run time, since state may differ from when this task was
      // queued.
      if(this.this$0.canShowAt(this.val$index)) {
         AdController.access$5800(this.this$0, this.val$index);
      }

   }
}
