/*
 * Holds a word-timed lyric and maps a playback time to the current line and its progress. setLines
 * stores parallel lists of line texts, start times and word spans. locateLine keeps a cached
 * window of lineIndex, lineStart and lineEnd, so steadily increasing times are answered without
 * rescanning. updateProgress builds on it to turn the time within the line into a word-level
 * percentage. The offset, from setOffset or an offset tag, is subtracted from every time, and the
 * times must be ascending.
 */
package com.melnodex.child.story.lyric;

import android.text.TextUtils;

import java.util.List;

/**
 * 逐字歌词
 */
public final class LrcxLyric implements Lyric {

    private String title = null;

    private String album = null;

    private String artist = null;

    private String creator = null;

    /**
     * Milliseconds subtracted from playback times before lookup.
     */
    private long offset = 0;

    private List<String> lineTexts = null;

    private List<Integer> lineTimes = null;

    private List<List<LyricTypes.LyricTimes>> wordSpans = null;

    /**
     * Cached window: the index of the last located line, its start time and the next line's start;
     * MAX_VALUE when there are no lines.
     */
    private int lineIndex = 0;

    private Integer lineStart = Integer.MAX_VALUE;

    private Integer lineEnd = Integer.MAX_VALUE;

    /**
     * Start time of a line, or Integer.MAX_VALUE past either end, so the last line's window stays
     * open.
     */
    private Integer timeAt(int index) {
        if (index < 0 || index >= lineTimes.size()) {
            return Integer.MAX_VALUE;
        } else {
            return lineTimes.get(index);
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getAlbum() {
        return album;
    }

    @Override
    public String getArtist() {
        return artist;
    }

    @Override
    public String getCreator() {
        return creator;
    }

    @Override
    public List<Integer> getTimes() {
        return lineTimes;
    }

    @Override
    public List<String> getLines() {
        return lineTexts;
    }

    @Override
    public LyricTypes.LyricFormat getType() {
        return LyricTypes.LyricFormat.LRCX;
    }

    /**
     * Returns false while no line is current. Otherwise progress.line is the line and
     * progress.percent the share of its words sung, which replaces the time-based percent that
     * locateLine wrote.
     */
    @Override
    public boolean updateProgress(long time, LyricTypes.LyricProgress progress) {
        if (!locateLine(time, progress)) {
            return false;
        } else if (progress.line >= wordSpans.size()) {
            return true;
        }
        // Time relative to the line start, in the same units as the word spans.
        time = time - offset - lineStart;
        List<LyricTypes.LyricTimes> spans = wordSpans.get(progress.line);
        // startTime holds the word index, endTime..duration the word's time range
        for (LyricTypes.LyricTimes ts : spans) {
            // Example with four words where word 1 runs 200..400 and time is 300: (1*100 +
            // 100*100/200) / 4 + 0.5 gives 38. A time before a word's start counts only the
            // earlier words as done, and a time past every word gives 100.
            if (time >= ts.endTime) {
                if (time <= ts.duration) {
                    // A zero-length word counts as fully sung.
                    if (ts.duration - ts.endTime == 0) {
                        progress.percent = (int) ((ts.startTime + 1) * 100.0f / spans
                                .size() + 0.5f);
                    } else {
                        progress.percent = (int) ((ts.startTime * 100 + (time - ts.endTime)
                                * 100.0f / (ts.duration - ts.endTime)) / spans.size()
                                + 0.5f);
                    }
                    return true;
                }
            } else {
                progress.percent = (int) (ts.startTime * 100.0f / spans.size() + 0.5f);
                return true;
            }
        }
        progress.percent = 100;
        return true;
    }

    @Override
    public void setOffset(long _offset) {
        this.offset = _offset;
    }

    public boolean locateLine(long time, LyricTypes.LyricProgress p) {
        time = time - offset;

        if (null == p) {
            return false;
        }

        // A negative time after the offset means playback is still before the lyric.
        if (time < 0) {
            p.line = 0;
            p.percent = 0;
            return false;
        }

        // Already at the first line and still before its window: nothing is shown yet.
        if (time < lineStart) {
            if (lineIndex == 0) {
                p.line = 0;
                p.percent = 0;
                return false;
            }
            lineIndex = 0;
        } else if (time >= lineEnd) {
            ++lineIndex;
        } else {
            p.line = lineIndex;
            // Example: lineStart 1000, lineEnd 3000 and time 1500 give 500*100/2000 + 0.5,
            // truncated to 25.
            if (lineEnd - lineStart == 0) {
                p.percent = 100;
            } else {
                p.percent = (int) ((time - lineStart) * 100.0f
                        / (lineEnd - lineStart) + 0.5f);
            }
            return true;
        }

        // Finds the first line that starts after time; the line before it is current, and index 0
        // means time is before every line.
        for (int i = lineIndex; i < lineTimes.size(); ++i) {
            lineEnd = lineTimes.get(i);
            if (time < lineEnd) {
                // No line has started yet; the window is set to the first line so the next call
                // checks it directly.
                if (i == 0) {
                    lineStart = lineEnd;
                    lineEnd = timeAt(i + 1);
                    p.line = lineIndex;
                    p.percent = 100;
                    return false;
                } else {
                    lineIndex = i - 1;
                    lineStart = lineTimes.get(lineIndex);
                    p.line = lineIndex;
                    if (lineEnd - lineStart == 0) {
                        p.percent = 100;
                    } else {
                        p.percent = (int) ((time - lineStart) * 100.0f
                                / (lineEnd - lineStart) + 0.5f);

                    }
                    return true;
                }
            }
        }
        // Time is at or past the last start, so the last line is current; its lineEnd of MAX_VALUE
        // keeps it current for any later time.
        lineIndex = lineTimes.size() - 1;
        lineStart = lineTimes.get(lineIndex);
        lineEnd = timeAt(lineIndex + 1);

        p.line = lineIndex;
        if (lineEnd - lineStart == 0) {
            p.percent = 100;
        } else {
            p.percent = (int) ((time - lineStart) * 100.0f
                    / (lineEnd - lineStart) + 0.5f);
        }

        return true;
    }

    /**
     * Keys other than ti, al, ar, by and offset are ignored, as are empty keys or values; a
     * non-numeric offset falls back to 0.
     */
    void setTag(final String key, final String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        if (key.equals("ti")) {
            this.title = value;
        } else if (key.equals("al")) {
            this.album = value;
        } else if (key.equals("ar")) {
            this.artist = value;
        } else if (key.equals("by")) {
            this.creator = value;
        } else if (key.equals("offset")) {
            try {
                this.offset = Long.valueOf(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                this.offset = 0;
            }
        }
    }

    /**
     * Keeps the given lists without copying and resets the window to the first line; any null list
     * clears everything, so locateLine finds no line.
     */
    public void setLines(final List<String> lines,
                         final List<Integer> times, final List<List<LyricTypes.LyricTimes>> spans) {
        lineIndex = 0;
        if ((null == lines) || (null == times) || (null == spans)) {
            lineTexts = null;
            lineTimes = null;
            wordSpans = null;
            lineStart = Integer.MAX_VALUE;
            lineEnd = Integer.MAX_VALUE;
            return;
        }
        lineTexts = lines;
        lineTimes = times;
        wordSpans = spans;
        if (lineTimes.isEmpty()) {
            lineStart = Integer.MAX_VALUE;
            lineEnd = Integer.MAX_VALUE;
        } else {
            lineStart = lineTimes.get(lineIndex);
            lineEnd = timeAt(lineIndex + 1);
        }

    }

}
