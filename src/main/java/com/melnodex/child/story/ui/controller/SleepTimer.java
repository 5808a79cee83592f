/*
 * Tracks a sleep countdown in two independent ways: a counter that callers step with checkTimeout
 * or elapseAndCheck, and a delayed main-thread message that calls MainHeaderController.logout when
 * it fires. start arms the counter and reset disarms it, while scheduleSleep, restart and
 * cancelTimer manage the message. getInstance and getAltInstance each return a separate lazily
 * created timer with its own counter and handler.
 */
package com.melnodex.child.story.ui.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melnodex.child.story.event.EventSource;
import com.melnodex.child.story.event.TimerEvent;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.util.AppConstants;

import org.greenrobot.eventbus.EventBus;

import com.melnodex.base.utils.ToastUtil;

// 倒计时管理。
public class SleepTimer {
    private static SleepTimer inst;
    private static SleepTimer altInst;
    private boolean timeActive = false;
    /**
     * Steps left before the counter fires; -1 while idle.
     */
    private int timeRemain = -1;
    private int timeTotal = 0;
    /**
     * Set only by elapseAndCheck and cleared only by clearFinished, so reset leaves it unchanged.
     */
    private boolean completed;
    private Handler handler;

    private SleepTimer() {
        handler = new SleepHandler();
    }

    // 剩余次数减一，到时返回 true。
    private boolean tick(boolean resetOnFinish) {
        if (timeActive) {
            timeRemain = timeRemain - 1;
            // Without resetOnFinish the count must drop below zero; with it, reaching zero is
            // enough. After start(true, 2), checkTimeout fires on its third call (1, 0, -1) and
            // elapseAndCheck on its second (1, 0). An inactive timer never decrements.
            if (timeRemain < 0 || (resetOnFinish && timeRemain <= 0)) {
                if (resetOnFinish) {
                    completed = true;
                }
                return true;
            }
        }
        return false;
    }

    public static SleepTimer getInstance() {
        if (inst == null) {
            inst = new SleepTimer();
        }
        return inst;
    }

    public static SleepTimer getAltInstance() {
        if (altInst == null) {
            altInst = new SleepTimer();
        }
        return altInst;
    }

    public void cancelTimer() {
        handler.removeMessages(AppConstants.SLEEP_SET);
    }

    public void reset() {
        timeActive = false;
        timeRemain = -1;
        timeTotal = 0;
    }

    public int getRemaining() {
        return timeActive ? timeRemain : -1;
    }

    public int getTotal() {
        if (!timeActive) {
            timeTotal = 0;
        }
        return timeTotal;
    }

    public boolean isFinished() {
        return completed;
    }

    public boolean checkTimeout() {
        // On expiry it shows the toast, disarms the counter, posts a TimerEvent with 0 and returns
        // false; true means the countdown continues.
        if (tick(false)) {
            ToastUtil.showLong("小朋友，倒计时结束了~~");
            reset();
            EventBus.getDefault().post(new TimerEvent(0, EventSource.MediaKind.audio));
            return false;
        }
        return true;
    }

    public void start(boolean preview, int minutes) {
        timeActive = true;
        timeRemain = minutes;
        // A non-preview start during playback takes one step off at once, so start(false, 10)
        // leaves 9 while getTotal still reports 10.
        if (!preview && PlayListManager.mPlaying) {
            timeRemain = minutes - 1;
        }
        timeTotal = minutes;
    }

    public void clearFinished() {
        completed = false;
    }

    public void restart(int minutes) {
        // Clears any pending message first, so only the new delay remains.
        handler.removeMessages(AppConstants.SLEEP_SET);
        scheduleSleep(minutes);
    }

    public void scheduleSleep(int minutes) {
        ToastUtil.show(AppConstants.TIP_CANCEL_SLEEP_BEFORE + minutes + AppConstants.TIP_CANCEL_SLEEP_END);
        Message msg = handler.obtainMessage(AppConstants.SLEEP_SET);
        // The 1000L literal makes the product long, so 30 minutes becomes 1,800,000 ms.
        handler.sendMessageDelayed(msg, minutes * 1000L * 60);
    }

    public boolean elapseAndCheck() {
        return tick(true);
    }

    /**
     * Bound to the main looper; as a static class it holds no reference to a SleepTimer.
     */
    static class SleepHandler extends Handler {
        public SleepHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AppConstants.SLEEP_SET) {
                // SLEEP_NONE suppresses the logout even though the message still arrives.
                if (AppConstants.SLEEP_MODE == AppConstants.SLEEP_NONE) {
                    return;
                }
                MainHeaderController.logout();
            }
        }
    }
}
