/*
 * Built once per time update from a line list and a time. It finds the current line, the current
 * word within it and how far each is sung, and keeps these as final values. Every getter returns
 * one of them, several under more than one name.
 */
package com.gallavia.ksing.lyric;

import java.util.List;

/**
 * Where a lyric stands at one moment: the current line and word, how far they are sung, and the
 * lines. The views read it under several names.
 */
public class LyricData {
    private final List<LyricLine> lines;
    private final long time;
    private final int startIndex;
    private final int currentIndex;
    private final float progress;
    private final LyricLine currentLine;
    private final LyricWord currentWord;
    private final float wordProgress;
    private final int wordIndex;

    /**
     * Works out the state of lines at time (ms): the last line started, the word sung in it, and
     * the sung fractions of both.
     */
    public LyricData(List<LyricLine> lines, long time) {
        this.lines = lines;
        this.time = time;
        // first is never moved, so the start index is always 0.
        int first = 0;
        int current = 0;
        for (int i = 0; lines != null && i < lines.size(); i++) {
            // Keeps the highest index whose start has passed: starts 0, 4000 and 9000 at time 5000
            // give 1. Before the first start it stays 0.
            if (lines.get(i).getStartTime() <= time) {
                current = i;
            }
        }
        this.startIndex = first;
        this.currentIndex = current;
        LyricLine line = lines == null || lines.isEmpty() ? null : lines.get(current);
        this.currentLine = line;
        float lineProgress = 0f;
        LyricWord word = null;
        float wordRatio = 0f;
        int index = 0;
        if (line != null) {
            long t = time - line.getStartTime();
            // Start 4000, duration 2000, time 5000: t = 1000 gives 0.5. A line with no duration
            // counts as fully sung once it has started.
            lineProgress = line.getDuration() > 0 ? clamp((float) t / line.getDuration()) : (t >= 0 ? 1f : 0f);
            List<LyricWord> words = line.getWords();
            for (int i = 0; words != null && i < words.size(); i++) {
                LyricWord w = words.get(i);
                word = w;
                index = i;
                // Stops at the first word not yet finished; if every word is finished, the last
                // one stays chosen. Words (0,500), (500,500) and (1000,1000) at t = 700 pick word
                // 1.
                if (t < w.getOffset() + w.getDuration()) {
                    break;
                }
            }
            if (word != null) {
                // Word 1 at t = 700 gives (700 - 500) / 500 = 0.4. Before a word starts, as in a
                // gap between words, the clamp gives 0.
                wordRatio = word.getDuration() > 0
                        ? clamp((float) (t - word.getOffset()) / word.getDuration())
                        : (t >= word.getOffset() ? 1f : 0f);
            }
        }
        this.progress = lineProgress;
        this.currentWord = word;
        this.wordProgress = wordRatio;
        this.wordIndex = index;
    }

    private static float clamp(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    public List<LyricLine> getLines() {
        return lines;
    }

    public List<LyricLine> getSentences() {
        return lines;
    }

    public long getTime() {
        return time;
    }

    public long getCurrentTime() {
        return time;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getFirstLine() {
        return startIndex;
    }

    /**
     * No line list counts as zero lines.
     */
    public int getLineCount() {
        return lines == null ? 0 : lines.size();
    }

    public int getSentenceCount() {
        return getLineCount();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCurrentGroup() {
        return currentIndex;
    }

    public int getCurrentSentenceIndex() {
        return currentIndex;
    }

    public float getProgress() {
        return progress;
    }

    public float getProgressRatio() {
        return progress;
    }

    /**
     * Both return the line's sung fraction, from 0 to 1.
     */
    public float getScrollOffset() {
        return progress;
    }

    public float getScrollSpeed() {
        return progress;
    }

    public LyricLine getCurrentLine() {
        return currentLine;
    }

    public LyricLine getCurrentSentence() {
        return currentLine;
    }

    public LyricWord getCurrentWord() {
        return currentWord;
    }

    public float getWordProgress() {
        return wordProgress;
    }

    /**
     * Both return the current word's sung fraction.
     */
    public float getWordWidthRatio() {
        return wordProgress;
    }

    public float getWordSpacing() {
        return wordProgress;
    }

    public int getWordIndex() {
        return wordIndex;
    }

    public int getCurrentWordIndex() {
        return wordIndex;
    }

    /**
     * Both return the current word's index, not a count.
     */
    public int getCurrentWordCount() {
        return wordIndex;
    }

    public int getWordLimit() {
        return wordIndex;
    }
}
