/*
 * Message-manager runner whose call fires the static sleep-timeout handler; it keeps a reference
 * to the MainSleepController that created it.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.messagemgr.MessageManager;

class MainSleepController$1 extends MessageManager.Runner {
   final MainSleepController this$0;

   MainSleepController$1(MainSleepController controller) {
      this.this$0 = controller;
   }

   @Override
   public void call() {
      SleepTimeoutHandler.onSleepTimeout();
   }
}
