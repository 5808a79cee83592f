/*
 * Lists the fixed clock times that can be chosen as wake or sleep limits, each with an hour and
 * minute, and converts them to and from zero-padded "HH:mm" text, which is the form
 * VideoStateManager stores in preferences.
 */
package com.melnodex.child.story.ui.controller.timer;

import android.text.TextUtils;

public enum  TimeLimit {
	Video5(5, 0),
	Video6(6, 0),

	Video6H(6, 30),

	Video7(7, 0),
	Video7H(7, 30),

	Video8(8, 0),
	Video8H(8, 30),

	Video9(9, 0),

	Video20(20, 0),
	Video20H(20, 30),

	Video21(21, 0),
	Video21H(21, 30),

	Video22(22, 0),
	Video22H(22, 30),

	Video23(23, 0),

	/**
	 * Midnight is stored as hour 0, so its text is "00:00"; VideoStateManager treats hour 0 as 24
	 * when comparing times.
	 */
	Video24(0, 0);

	private int hour;
	private int minute;

	TimeLimit(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
	}

	/**
	 * Matches on the formatted text rather than the constant name, so "07:30" yields Video7H;
	 * empty or unmatched input gives null.
	 */
	public static TimeLimit parse(String value) {
		if (TextUtils.isEmpty(value))
			return null;
		try {
			for (TimeLimit limit : values()) {
				if (TextUtils.equals(limit.toString(), value)) {
					return limit;
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	@Override
	public String toString() {
		// Single digits are padded, so hour 6 and minute 0 become "06:00".
		String hourText = getHour() < 10 ? "0" + getHour() : getHour() + "";
		String minuteText = getMinute() < 10 ? "0" + getMinute() : "" + getMinute();
		return hourText + ":" + minuteText;
	}
}
