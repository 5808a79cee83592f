/*
 * Holds the preference keys under which VideoStateManager stores the sleep time, wake time, play
 * limit in minutes and the sleep-window switch.
 */
package com.melnodex.child.story.ui.controller.timer;

public class TimeLimitKeys {
	/**
	 * sp中的 睡眠时间key
	 */
	public static final String KEY_SP_GLOBAL_TIME_SLEEP_LIMIT = "global_time_sleep_limit";
	/**
	 * sp中的 醒来时间key
	 */
	public static final String KEY_SP_GLOBAL_TIME_WAKE_LIMIT = "global_time_wake_limit";
	/**
	 * sp中的 播放上限时间key
	 */
	public static final String KEY_SP_GLOBAL_TIME_PLAY_LIMIT = "global_time_play_limit";
	/**
	 * sp中的 是否开启定时key
	 */
	public static final String KEY_SP_GLOBAL_TIME_OPEN_SLEEP = "global_time_open_sleep";

}
