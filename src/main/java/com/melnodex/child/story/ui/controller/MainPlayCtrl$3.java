/*
 * Runnable that applies a pause or resume: it records the new playing flag on the controller,
 * forwards a PlayStateUpdate through access$5700, and on API 14 and above swaps the play/pause
 * icon in the shared notification and reposts it.
 */
package com.melnodex.child.story.ui.controller;

import android.app.NotificationManager;
import android.os.Build;

import com.melnodex.child.story.R;
import com.melnodex.child.story.util.NotificationHelper;

class MainPlayCtrl$3 implements Runnable {
   final PlayController this$0;
   final boolean val$isPause;

   MainPlayCtrl$3(PlayController controller, boolean isPause) {
      this.this$0 = controller;
      this.val$isPause = isPause;
   }

   @Override
   public void run() {
      this.this$0.playing = !this.val$isPause;
      PlayController.access$5700(this.this$0, new PlayStateUpdate(this));
      if(Build.VERSION.SDK_INT >= 14) {
         NotificationManager manager = NotificationHelper.getManager(PlayController.appContext);
         // Runs only once a notification has been built; reusing the same id makes notify replace
         // the shown notification instead of adding another.
         if(NotificationHelper.noti != null) {
            if(this.val$isPause) {
               NotificationHelper.noti.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.player_start_selector);
            } else {
               NotificationHelper.noti.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.player_pause_selector);
            }

            manager.notify(67329, NotificationHelper.noti);
         }

      }
   }
}
