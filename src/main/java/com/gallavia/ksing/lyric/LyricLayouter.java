/*
 * Splits each line's words into rows by measured width. Each row gets its own start time, word
 * offsets measured from that start, its source line, its row number within that line and where its
 * text begins in the line's text. Every line yields at least one row, and all rows are numbered in
 * order at the end.
 */
package com.gallavia.ksing.lyric;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Wraps lyric lines into rows that fit a width, breaking between words.
 */
public class LyricLayouter {

    /**
     * A row of a wrapped lyric line: which line it comes from and which row of it it is.
     */
    public static class LayoutLine extends LyricLine {
        private final int sentenceIndex;
        private final int layoutIndex;
        private final int startChar;

        LayoutLine(LyricLine source, int sentenceIndex, int layoutIndex, List<LyricWord> words, long start, int startChar) {
            // The row's text is its words joined, so its length gives getEndChar.
            super(join(words), start, words, source.getSide());
            this.sentenceIndex = sentenceIndex;
            this.layoutIndex = layoutIndex;
            this.startChar = startChar;
        }

        public int getLineIndex() {
            return sentenceIndex;
        }

        /** Position of this row in the list of rows. */
        public int getStartIndex() {
            return getIndex();
        }

        /** Where this row starts in the text of its line. */
        public int getStartChar() {
            return startChar;
        }

        public int getEndChar() {
            return startChar + getText().length();
        }

        public int getSentenceIndex() {
            return sentenceIndex;
        }

        public int getSourceIndex() {
            return sentenceIndex;
        }

        public int getLayoutIndex() {
            return layoutIndex;
        }
    }

    private static String join(List<LyricWord> words) {
        StringBuilder sb = new StringBuilder();
        for (LyricWord w : words) {
            sb.append(w.getText());
        }
        return sb.toString();
    }

    public List<LayoutLine> layout(Collection<LyricLine> lines, int width, Paint paint) {
        List<LayoutLine> rows = new ArrayList<>();
        int index = 0;
        for (LyricLine line : lines) {
            List<LyricWord> row = new ArrayList<>();
            float rowWidth = 0;
            long rowStart = line.getStartTime();
            int layoutIndex = 0;
            int rowChar = 0;
            int chars = 0;
            for (LyricWord word : line.getWords()) {
                float w = paint.measureText(word.getText());
                // A word opens a new row only when the row already holds a word, so a word wider
                // than width stands alone on an overflowing row.
                if (!row.isEmpty() && rowWidth + w > width) {
                    rows.add(new LayoutLine(line, index, layoutIndex++, row, rowStart, rowChar));
                    rowChar = chars;
                    row = new ArrayList<>();
                    rowWidth = 0;
                    // Example: line start 10000 with word offsets 0, 600 and 1200, wrapped before
                    // the third word; the new row starts at 11200.
                    rowStart = line.getStartTime() + word.getOffset();
                }
                long shift = rowStart - line.getStartTime();
                // Offsets are rebased to the row's start, so that third word gets 1200 - 1200 = 0.
                row.add(new LyricWord(word.getText(), word.getOffset() - shift, word.getDuration()));
                rowWidth += w;
                chars += word.getText().length();
            }
            // The last row is always added; it is empty when the line has no words.
            rows.add(new LayoutLine(line, index, layoutIndex, row, rowStart, rowChar));
            index++;
        }
        for (int i = 0; i < rows.size(); i++) {
            // Index across all rows, returned by getStartIndex; getLineIndex keeps the source
            // line.
            rows.get(i).setIndex(i);
        }
        return rows;
    }
}
