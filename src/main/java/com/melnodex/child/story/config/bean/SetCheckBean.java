/*
 * Describes a switch that is on only during a daily hour window, which isOpen checks against the
 * current local time.
 */
package com.melnodex.child.story.config.bean;

import java.util.Calendar;

public class SetCheckBean {

    private int enable = 1;
    private int start = 0;
    private int end = 24;

    public SetCheckBean() {

    }
    public SetCheckBean(int enable, int start, int end) {
        this.enable = enable;
        this.start = start;
        this.end = end;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /**
     * Both bounds are inclusive against HOUR_OF_DAY (0–23). With start 9 and end 17, 17:45 passes
     * but 18:00 fails. If start is greater than end, no hour passes.
     */
    public boolean isOpen() {
        if (enable != 1) {
            return false;
        }

        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if (hour >= start && hour <= end) {
            return true;
        }
        return false;
    }
}
