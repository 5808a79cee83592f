/*
 * Decides whether playback has been stopped by one of the time limits and, if so, opens
 * TimerEndActivity with a code naming the reason.
 */
package com.melnodex.child.story.ui.controller.timer;

import android.app.Activity;

import com.melnodex.child.story.ui.activity.TimerEndActivity;
import com.melnodex.child.story.ui.controller.timer2.SleepTimer;

public class TimerEndLauncher {

    /**
     * Checks run in a fixed order and the first hit wins: 2 inside the sleep window, 1 when the
     * play-time budget has expired, and 3 when either sleep timer has finished; false means no
     * screen was started. isPlayAllowed also reschedules the sleep-time event as a side effect.
     */
    public static boolean tryShowEnd(Activity context) {
        if (VideoStateManager.getInstance().isPlayAllowed()) {
            TimerEndActivity.start(context, 2);
            return true;
        } else if (VideoController.getInstance().isFinished()) {
            TimerEndActivity.start(context, 1);
            return true;
        } else if (SleepTimer.getInstance().isFinished()) {
            TimerEndActivity.start(context, 3);
            return true;
        } else if (com.melnodex.child.story.ui.controller.SleepTimer.getAltInstance().isFinished()) {
            TimerEndActivity.start(context, 3);
            return true;
        } else {
            return false;
        }
    }
}
