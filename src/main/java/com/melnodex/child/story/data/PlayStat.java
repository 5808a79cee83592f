/*
 * Mutable holder for playback statistics: a duration in milliseconds, a level, a rate, a key, a
 * label, and enabled and paused flags. The constructors set only the duration, rate and label;
 * everything else starts at its Java default (0, false or null) until a setter runs.
 */
package com.melnodex.child.story.data;

public class PlayStat {

    public PlayStat() {

    }

    private long durationMs;
    private int level;
    /**
     * Stored as a double, although both constructors accept a float; setRate takes a double
     * directly.
     */
    private double rate;
    private String key;
    private String label;
    private boolean enabled;
    private boolean paused;

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public int getLevel() {
        return level;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public boolean isPaused() {
        return paused;
    }

    public double getRate() {
        return rate;
    }

    /**
     * The float rate widens to double, so a value such as 1.1f is stored as its float
     * approximation rather than exactly 1.1.
     */
    public PlayStat(long durationMs, float rate, String label) {
        this.durationMs = durationMs;
        this.rate = rate;
        this.label = label;
    }

    /**
     * The label becomes "" instead of null, while key stays null.
     */
    public PlayStat(long durationMs, float rate) {
        this(durationMs, rate, "");
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }
}
