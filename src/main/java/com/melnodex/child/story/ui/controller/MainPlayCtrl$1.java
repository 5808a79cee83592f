/*
 * Message-manager caller that tells the observer held in its inherited ob field that play state
 * changed to not playing, via onPlayStateChanged(false).
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.IPlayObserver;

class MainPlayCtrl$1 extends MessageManager.Caller<IPlayObserver> {
   final PlayController this$0;

   MainPlayCtrl$1(PlayController controller) {
      this.this$0 = controller;
   }

   @Override
   public void call() {
      ob.onPlayStateChanged(false);
   }
}
