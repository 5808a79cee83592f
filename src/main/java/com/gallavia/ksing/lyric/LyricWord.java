package com.gallavia.ksing.lyric;

/**
 * One sung word of a lyric line: its text, its start as an offset from the line start, and how
 * long it is sung, in milliseconds.
 */
public class LyricWord {
    private final String text;
    /**
     * Relative to the line start: a line at 12000 ms with offset 800 and duration 400 is sung from
     * 12800 to 13200 ms.
     */
    private final long offset;
    private final long duration;

    public LyricWord(String text, long offset, long duration) {
        this.text = text;
        this.offset = offset;
        this.duration = duration;
    }

    public String getText() {
        return text;
    }

    public long getOffset() {
        return offset;
    }

    /**
     * Returns the same value as getOffset.
     */
    public long getStartOffset() {
        return offset;
    }

    public long getDuration() {
        return duration;
    }
}
