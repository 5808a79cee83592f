/*
 * Counts down a play-time budget with a delayed Handler message. remainingMillis holds the budget,
 * startTime marks when the current run began, and start and pause turn these into a scheduled
 * expiry and a reduced remainder. When the message fires, the budget is cleared, finished is set
 * and an event of type 1 is posted on the default EventBus. The budget comes from
 * VideoStateManager's minute limit through setLimitMinutes, resetToLimit or restart, and no
 * countdown starts or pauses while the sleep timer is active.
 */
package com.melnodex.child.story.ui.controller.timer;

import android.os.Handler;
import android.os.Message;

import com.melnodex.child.story.event.EventSource;
import com.melnodex.child.story.ui.controller.timer2.SleepTimer;

import org.greenrobot.eventbus.EventBus;

public class VideoController {

	private static VideoController instance;

	private boolean finished;

	/**
	 * Created without a Looper argument, so messages are handled on the thread that first calls
	 * getInstance.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			clear();
			finished = true;
			EventBus.getDefault().post(new EventSource.DefaultTypedEvent(1));
		}
	};

	private long startTime = 0;

	private long remainingMillis = 0;

	private VideoController() {
	}

	public static VideoController getInstance() {
		if (instance == null)
			instance = new VideoController();
		return instance;
	}

	private boolean isPlayerBusy() {
		return SleepTimer.getInstance().isActive();
	}

	private boolean hasPlayLimit() {
		// Both a configured limit and a remaining budget are needed, so after expiry, which zeroes
		// remainingMillis, start does nothing until the budget is set again.
		return VideoStateManager.getInstance().getPlayLimit() > 0 && remainingMillis > 0;
	}

	public void start() {
		handler.removeCallbacksAndMessages(null);
		if (isPlayerBusy())
			return;
		if (hasPlayLimit()) {
			startTime = System.currentTimeMillis();
			handler.sendEmptyMessageDelayed(1, remainingMillis);
		}
	}

	public void pause() {
		handler.removeCallbacksAndMessages(null);
		if (isPlayerBusy())
			return;
		if (hasPlayLimit() && startTime != 0) {
			// Example: a 30-minute budget is 1,800,000 ms; paused 10 minutes after start, it drops
			// to 1,200,000 ms for the next start. The startTime check skips runs that never
			// started, which would otherwise subtract the whole epoch time.
			remainingMillis = remainingMillis - (System.currentTimeMillis() - startTime);
			startTime = 0;
		}
	}

	public void cancel() {
		clear();
		finished = false;
	}

	public boolean isFinished() {
		// Stays false when no limit is configured, even if the countdown fired earlier.
		return VideoStateManager.getInstance().getPlayLimit() > 0 && finished;
	}

	public void clear() {
		remainingMillis = 0;
		startTime = 0;
		handler.removeCallbacksAndMessages(null);
	}

	public void restart() {
		clear();
		finished = false;
		if (VideoStateManager.getInstance().getPlayLimit() <= 0) {
			return;
		}
		// Minutes are converted to milliseconds in long arithmetic, so 45 becomes 2,700,000.
		remainingMillis = VideoStateManager.getInstance().getPlayLimit() * 1000L * 60L;
		startTime = System.currentTimeMillis();
		handler.sendEmptyMessageDelayed(1, remainingMillis);
	}

	public void resetToLimit() {
		// Refills the budget without scheduling anything; a later start call begins the countdown.
		remainingMillis = VideoStateManager.getInstance().getPlayLimit() * 1000L * 60L;
		startTime = 0;
		finished = false;
	}

	public void setLimitMinutes(int min) {
		remainingMillis = min * 1000L * 60L;
		startTime = 0;
		finished = false;
	}
}
