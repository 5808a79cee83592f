/*
 * Data holder for a recommended link. It carries an action type, an open flag, a per-rid display
 * limit, and time windows that each begin at a start value and last dur/1000 units. canShow tests
 * a time against those windows, and isEnable checks the rid, picture and action type before
 * handing the limit check to LinkLimiter.
 */
package com.melnodex.child.story.data.link;

import android.text.TextUtils;

import com.melnodex.child.story.ui.controller.LinkLimiter;

public class LinkBean extends BaseBean {
	public static final String FROM_LINK = "fr_link_rec";
	public static final int TYPE_REC_VIDEO = 1;
	public static final int TYPE_REC_STUDY = 2;
	private int act;
	private boolean isOpen;
	private int limit = Integer.MAX_VALUE;
	private int[] start = new int[] {};
	private long dur = 0;

	public void setAct(int act) {
		this.act = act;
	}

	public int getAct() {
		return act;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean open) {
		isOpen = open;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}

	public void setStart(int[] start) {
		this.start = start;
	}

	public int[] getStart() {
		return start;
	}

	public void setDur(long dur) {
		this.dur = dur;
	}

	public long getDur() {
		return dur;
	}

	public boolean canShow(int time) {
		if (time < 0 || start == null || start.length == 0 || dur <= 0)
			return false;
		for (int i = 0; i < start.length; i++) {
			if (time < start[i])
				return false;
			// dur is divided as a long, so with start {10, 60} and dur 5000 the windows are 10..15
			// and 60..65. Because the loop stops at the first start greater than time, starts must
			// be in ascending order.
			if (time <= (start[i] + dur / 1000))
				return true;
		}
		return false;
	}

	public boolean isEnable() {
		if (getRid() <= 0 || TextUtils.isEmpty(getPic()))
			return false;
		if (act != TYPE_REC_VIDEO && act != TYPE_REC_STUDY)
			return false;
		return LinkLimiter.canShow(getRid(), limit);
	}
}
