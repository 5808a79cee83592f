/*
 * Message-manager runner whose call asks the FrgPlayCtrl captured at construction to update its
 * view.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.messagemgr.MessageManager;

class FrgPlayCtrl$1 extends MessageManager.Runner {
   final FrgPlayCtrl this$0;

   FrgPlayCtrl$1(FrgPlayCtrl controller) {
      this.this$0 = controller;
   }

   @Override
   public void call() {
      this.this$0.updateView();
   }
}
