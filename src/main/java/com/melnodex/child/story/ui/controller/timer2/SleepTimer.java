/*
 * Counts down a pausable sleep interval and, on expiry, marks itself finished and posts a
 * DefaultTypedEvent for listeners to act on, rather than pausing a player itself. start sets the
 * full interval and schedules a delayed handler message. pause stores the time left in
 * remainingDuration and zeroes startTime, and resume restarts the clock and reschedules the
 * message for that remainder. The finished flag outlives reset and is cleared only by cancel,
 * resetFinished or a new start.
 */
package com.melnodex.child.story.ui.controller.timer2;

import android.os.Handler;
import android.os.Message;

import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.event.EventSource.DefaultTypedEvent;
import com.melnodex.child.story.event.EventSource.MediaKind;
import com.melnodex.child.story.event.EventSource.PlayEvent;

import org.greenrobot.eventbus.EventBus;

public class SleepTimer {

    private static SleepTimer instance;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 时间到了，自动暂停
            reset();
            // reset does not touch finished, so it is set after the reset and stays true for
            // listeners that call isFinished when the event arrives.
            finished = true;
            EventBus.getDefault().post(new DefaultTypedEvent());
        }
    };

    public static SleepTimer getInstance() {
        if (instance == null) {
            instance = new SleepTimer();
        }
        return instance;
    }

    //开始时间
    private long startTime = 0;

    // 睡眠时长
    private int minutes = 0;

    // 剩余时长
    private long remainingDuration = 0;

    private boolean finished;

    private void reset() {
        startTime = 0;
        minutes = 0;
        remainingDuration = 0;
    }

    public void cancel() {
        reset();
        handler.removeCallbacksAndMessages(null);
        finished = false;
    }


    /**
     * Returns the minute count passed to start, not the time left; reset zeroes it on expiry or
     * cancel, so this then returns 0.
     */
    public int getMinutes() {
        if (isActive()) {
            return minutes;
        } else {
            return 0;
        }
    }

    public String getRemainingTimeText() {
        if (isActive()) {
            // Time left is remainingDuration minus the time since the last start or resume.
            long pastTime = System.currentTimeMillis() - startTime;
            return FormatUtils.formatMillisAsDuration(remainingDuration - pastTime);
        } else {
            return "";
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * A zero startTime with time left means paused, which counts as active without a clock check.
     * A running timer is active while the elapsed time is below remainingDuration; any other state
     * clears the fields.
     */
    public boolean isActive() {
        // 已暂停的时候认为是可用的
        if (startTime <= 0 && remainingDuration > 0) {
            return true;
        }
        // 未暂停的时候
        if (remainingDuration > 0) {
            long pastTime = System.currentTimeMillis() - startTime;
            if (pastTime < remainingDuration) {
                return true;
            }
        }
        reset();
        return false;
    }

    /**
     * Acts only on a running timer. For example, a 30-minute timer paused after 10 minutes keeps
     * remainingDuration at 1,200,000 ms.
     */
    public void pause() {
        if (minutes > 0 && startTime > 0 && isActive()) {
            handler.removeCallbacksAndMessages(null);
            long pastTime = System.currentTimeMillis() - startTime;
            this.remainingDuration -= pastTime;
            this.startTime = 0;
        }
    }

    public void resetFinished() {
        this.finished = false;
    }

    /**
     * Needs minutes set by start; reset zeroes it, so after expiry or cancel this does nothing.
     */
    public void resume() {
        if (minutes > 0) {
            this.startTime = System.currentTimeMillis();
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(0, remainingDuration);
            //触发一个事件，供需要感知状态的页面监听，以便即使响应状态的变化
            EventBus.getDefault().post(new PlayEvent(MediaKind.video));
        }
    }

    /**
     * Unlike the audio timer, the event posted here carries MediaKind.video.
     */
    public void start(int minute) {
        startTime = System.currentTimeMillis();
        minutes = minute;
        remainingDuration = minute * 1000L * 60L;

        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(0, remainingDuration);
        //触发一个事件，供需要感知状态的页面监听，以便即使响应状态的变化
        EventBus.getDefault().post(new PlayEvent(MediaKind.video));
        finished = false;
    }
}
