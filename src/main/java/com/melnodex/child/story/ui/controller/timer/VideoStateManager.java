/*
 * Holds the time settings loaded from preferences: wake and sleep times, a play limit in minutes
 * and a switch for the sleep window. isPlayAllowed compares the current clock with these times.
 * Between wake and sleep time, it schedules a delayed message for the moment sleep time arrives,
 * and that message posts an event of type 2 on the default EventBus. The setters persist each
 * value at once, and loading the settings also hands a positive play limit to VideoController.
 */
package com.melnodex.child.story.ui.controller.timer;

import android.os.Handler;
import android.os.Message;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.event.EventSource;
import com.melnodex.child.story.ui.controller.timer2.SleepTimer;

import lib.common.base.util.Prefs;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class VideoStateManager {

	private static final TimeLimit defaultWakeLimit = TimeLimit.Video5;

	private static final TimeLimit defaultSleepLimit = TimeLimit.Video23;

	private static VideoStateManager instance;

	private TimeLimit wakeLimit;

	private TimeLimit sleepLimit;

	private int playLimitMinutes;

	/**
	 * While true, isPlayAllowed returns false, and setting it drops any pending sleep-time
	 * message.
	 */
	private boolean suspended;

	/**
	 * 睡眠时间限制开关
	 */
	private boolean sleepEnabled = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handler.removeCallbacksAndMessages(null);
			EventBus.getDefault().post(new EventSource.DefaultTypedEvent(2));
		}
	};

	public static VideoStateManager getInstance(){
		if(instance == null) {
			instance = new VideoStateManager();
		}
		return instance;
	}

	private VideoStateManager() {
		// Reading preferences here means the singleton reflects the stored settings from its first
		// use; this also creates VideoController's singleton when a limit is stored.
		loadSettings();
	}

	public void setSuspended(boolean value) {
		suspended = value;
		if (suspended) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	public int getPlayLimit() {
		return playLimitMinutes;
	}

	public String getPlayLimitText() {
		// Zero has its own text; any other value is formatted into the normal template.
		if (playLimitMinutes == 0) {
			return AppConfig.getStringById(R.string.limit_minutes_0);
		}
		return String.format(AppConfig.getStringById(R.string.limit_minutes_normal), playLimitMinutes);
	}

	public TimeLimit getSleepLimit() {
		return sleepLimit == null ? defaultSleepLimit : sleepLimit;
	}

	public TimeLimit getWakeLimit() {
		return wakeLimit == null ? defaultWakeLimit : wakeLimit;
	}

	public void loadSettings() {
		sleepLimit = TimeLimit.parse(Prefs.getString(TimeLimitKeys.KEY_SP_GLOBAL_TIME_SLEEP_LIMIT));
		wakeLimit = TimeLimit.parse(Prefs.getString(TimeLimitKeys.KEY_SP_GLOBAL_TIME_WAKE_LIMIT));
		playLimitMinutes = Prefs.getInt(TimeLimitKeys.KEY_SP_GLOBAL_TIME_PLAY_LIMIT, 0);
		sleepEnabled = Prefs.getBoolean(TimeLimitKeys.KEY_SP_GLOBAL_TIME_OPEN_SLEEP, false);
		// Missing or unmatched stored times fall back to 23:00 for sleep and 05:00 for wake.
		if (sleepLimit == null)
			sleepLimit = defaultSleepLimit;
		if (wakeLimit == null)
			wakeLimit = defaultWakeLimit;
		if (playLimitMinutes > 0) {
			// Only a positive limit is pushed into VideoController; with 0, its budget is left as
			// it was.
			VideoController.getInstance().setLimitMinutes(playLimitMinutes);
		}
	}

	/**
	 * 当前处于睡眠时间时返回true；否则在到达睡眠时间时发送事件
	 */
	public boolean isPlayAllowed() {
		// Each call first drops any previously scheduled sleep-time message, so at most one is
		// pending, and the disabled or suspended states leave none.
		handler.removeCallbacksAndMessages(null);
		if (!sleepEnabled)
			return false;
		if (suspended)
			return false;
		if (SleepTimer.getInstance().isActive())
			return false;
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		int wakeHour = wakeLimit.getHour();
		int wakeMin = wakeLimit.getMinute();
		// True when the time is at or after the wake time: with wake 07:30 it holds at 07:30 and
		// 08:00 but not at 07:10.
		if (wakeHour <= hour && (wakeHour != hour || wakeMin <= min)) {
			// 已过起床时间
			int sleepHour = sleepLimit.getHour();
			int sleepMin = sleepLimit.getMinute();

			// Midnight is mapped to 24 on both sides so that a 00:00 sleep time sorts after every
			// evening hour; with sleep 00:00, the time 23:30 leaves 30 minutes.
			if (sleepLimit.getHour() == 0) {
				sleepHour = 24;
			}
			if (hour == 0) {
				hour = 24;
			}

			// With wake 05:00 and sleep 23:00 at 21:30, the difference is 1380 - 1290 = 90
			// minutes, so the message is due in 5,400,000 ms and false is returned because sleep
			// time has not come.
			if (sleepHour >= hour && (sleepHour != hour || sleepMin > min)) {
				// 还没到睡觉时间
				long leftTime = (sleepHour * 60 + sleepMin - hour * 60 - min) * 60 * 1000;
				handler.sendEmptyMessageDelayed(1, leftTime);
				return false;
			}
		}

		// Reached before wake time or at or after sleep time, for example at 04:00 or 23:10 with
		// the default times.
		return true;
	}

	public boolean isSleepEnabled() {
		return sleepEnabled;
	}

	public void setSleepEnabled(boolean enabled) {
		sleepEnabled = enabled;
		Prefs.putBoolean(TimeLimitKeys.KEY_SP_GLOBAL_TIME_OPEN_SLEEP, enabled);
	}

	public void setPlayLimit(int min) {
		playLimitMinutes = min;
		Prefs.putInt(TimeLimitKeys.KEY_SP_GLOBAL_TIME_PLAY_LIMIT, min);
	}

	/**
	 * limit must not be null, since its text form is what gets stored.
	 */
	public void setLimit(TimeLimit limit, boolean isWake) {
		if (isWake) {
			wakeLimit = limit;
			Prefs.putString(TimeLimitKeys.KEY_SP_GLOBAL_TIME_WAKE_LIMIT, limit.toString());
		} else {
			sleepLimit = limit;
			Prefs.putString(TimeLimitKeys.KEY_SP_GLOBAL_TIME_SLEEP_LIMIT, limit.toString());
		}
	}
}
