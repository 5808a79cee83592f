package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.IPlayObserver;

/**
 * Caller run for each IPlayObserver; reports a play state change with the flag true.
 */
class PlayModeController$1 extends MessageManager.Caller<IPlayObserver> {
   final PlayModeController this$0;

   PlayModeController$1(PlayModeController controller) {
      this.this$0 = controller;
   }

   @Override
   public void call() {
      ob.onPlayStateChanged(true);
   }
}
