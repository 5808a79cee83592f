package com.gallavia.ksing.lyric;

import java.util.Date;
import java.util.List;

/**
 * A lyric line with its word timing and the singer side of a duet; times in ms from the song
 * start.
 */
public class LyricLine implements Lyric.Line {

    public enum LyricSide {
        LEFT, RIGHT, NONE
    }

    private final String text;
    private final long start;
    private final long end;
    private final List<LyricWord> words;
    private final LyricSide side;
    /**
     * Set by the owning list after construction; 0 until then.
     */
    private int index;

    public LyricLine(String text, long start, List<LyricWord> words, LyricSide side) {
        this.text = text;
        this.start = start;
        this.words = words;
        this.side = side;
        LyricWord last = getLastWord();
        // The end is the last word's end, not the next line's start. A line without words has zero
        // duration.
        this.end = last != null ? start + last.getOffset() + last.getDuration() : start;
    }

    @Override
    public String getText() {
        return text;
    }

    public String getContent() {
        return text;
    }

    public List<LyricWord> getWords() {
        return words;
    }

    public LyricWord getLastWord() {
        return words != null && !words.isEmpty() ? words.get(words.size() - 1) : null;
    }

    public long getStartTime() {
        return start;
    }

    public long getTimeStart() {
        return start;
    }

    public long getTimeEnd() {
        return end;
    }

    /** The end as a time value (ms from the song start). */
    public Date getEnd() {
        // The Date holds ms from the song start, not a calendar time: an end of 62500 gives 62.5 s
        // past the epoch.
        return new Date(end);
    }

    public long getDuration() {
        return end - start;
    }

    public LyricSide getSide() {
        return side;
    }

    public LyricSide getPosition() {
        return side;
    }

    /** Position of this line in its list. */
    public int getIndex() {
        return index;
    }

    void setIndex(int index) {
        this.index = index;
    }
}
