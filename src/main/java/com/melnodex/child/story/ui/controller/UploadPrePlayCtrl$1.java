/*
 * Message-manager runner whose call asks the UploadPrePlayCtrl captured at construction to refresh
 * its view.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.messagemgr.MessageManager;

class UploadPrePlayCtrl$1 extends MessageManager.Runner {
   final UploadPrePlayCtrl this$0;

   UploadPrePlayCtrl$1(UploadPrePlayCtrl controller) {
      this.this$0 = controller;
   }

   @Override
   public void call() {
      this.this$0.refreshView();
   }
}
