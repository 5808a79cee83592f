/*
 * Pauses audio playback once a chosen number of minutes has passed. start records the start time
 * and duration, replaces any pending handler message with one delayed by that duration, and posts
 * a PlayEvent so listening screens can refresh. When the message fires, the handler clears the
 * state and pauses the player if it is still playing. isActive compares elapsed wall-clock time
 * with the duration and clears the state once it runs out, so the getters return 0 or an empty
 * string after expiry; cancel clears the state and the pending message.
 */
package com.melnodex.child.story.ui.controller.timer2;

import android.os.Handler;
import android.os.Message;

import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.event.EventSource.MediaKind;
import com.melnodex.child.story.event.EventSource.PlayEvent;
import com.melnodex.child.story.ui.controller.MainPlayController;

import org.greenrobot.eventbus.EventBus;

public class AudioSleepTimer {

    private static AudioSleepTimer instance;

    /**
     * The message's content is ignored; any message that arrives counts as the timer running out.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 时间到了，自动暂停
            reset();
            //暂停播放
            if (MainPlayController.getInstance().isPlaying()) {
                MainPlayController.getInstance().playOrPause();
            }
        }
    };

    public static AudioSleepTimer getInstance() {
        if (instance == null) {
            instance = new AudioSleepTimer();
        }
        return instance;
    }

    //开始时间
    private long startTime = 0;

    // 睡眠时长
    private long durationMillis = 0;

    /**
     * Active only while both fields are positive and fewer than durationMillis milliseconds have
     * passed; every other case also resets the fields, so a stale timer is cleared here even
     * without the handler firing.
     */
    private boolean isActive() {
        if (startTime > 0 && durationMillis > 0) {
            long pastTime = System.currentTimeMillis() - startTime;
            if (pastTime < durationMillis) {
                return true;
            }
        }
        reset();
        return false;
    }

    private void reset() {
        startTime = 0;
        durationMillis = 0;
    }

    public void cancel() {
        reset();
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Returns whole minutes of the duration given to start, not the time left: start(45) gives
     * 2,700,000 / 60000 = 45 until expiry, then 0.
     */
    public int getRemainingMinutes() {
        if (isActive()) {
            return (int) (durationMillis / 60000);
        } else {
            return 0;
        }
    }

    public String getRemainingTimeText() {
        if (isActive()) {
            long pastTime = System.currentTimeMillis() - startTime;
            return FormatUtils.formatMillisAsDuration(durationMillis - pastTime);
        } else {
            return "";
        }
    }

    /**
     * The minute count is widened to long before multiplying, so 30 becomes 1,800,000 ms without
     * int overflow. Removing queued messages first means a second start replaces the earlier timer
     * instead of adding another.
     */
    public void start(int minute) {
        startTime = System.currentTimeMillis();
        durationMillis = minute * 1000L * 60L;

        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(0, durationMillis);
        //触发一个事件，供需要感知状态的页面监听，以便即使响应状态的变化
        EventBus.getDefault().post(new PlayEvent(MediaKind.audio));
    }
}
