/*
 * Each input line is matched first as word-timed, then as LRC. Word-timed lines become LyricLines
 * at once. LRC lines are gathered and timed in a second pass, since a line's end is the next
 * line's start. addLine gives every line its duet side and its list position.
 */
package com.gallavia.ksing.lyric;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A karaoke lyric parsed from text. Lines are either word-timed, "[start,duration]" followed by
 * "<offset,duration,0>word" items (ms), or plain LRC, "[mm:ss.xx]text", whose words (characters,
 * or space-separated tokens) share the time up to the next line. A line starting with "男:" or
 * "女:" (or "A:"/"B:") is sung by the left or right singer of a duet.
 */
public class Lyric {

    public interface Line {
        String getText();
    }

    private static final Pattern TIMED = Pattern.compile("^\\[(\\d+),(\\d+)\\](.*)$");
    /**
     * The optional third number of a word item is read past and not used.
     */
    private static final Pattern WORD = Pattern.compile("<(\\d+),(\\d+)(?:,\\d+)?>([^<]*)");
    private static final Pattern LRC = Pattern.compile("^\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\](.*)$");

    private final List<LyricLine> lines = new ArrayList<>();

    public Lyric(String content) {
        List<long[]> lrcTimes = new ArrayList<>();
        List<String> lrcTexts = new ArrayList<>();
        for (String raw : content.split("\\r?\\n")) {
            String s = raw.trim();
            Matcher m = TIMED.matcher(s);
            if (m.matches()) {
                long start = Long.parseLong(m.group(1));
                List<LyricWord> words = new ArrayList<>();
                Matcher w = WORD.matcher(m.group(3));
                StringBuilder text = new StringBuilder();
                while (w.find()) {
                    words.add(new LyricWord(w.group(3), Long.parseLong(w.group(1)), Long.parseLong(w.group(2))));
                    text.append(w.group(3));
                }
                addLine(text.toString(), start, words);
                continue;
            }
            m = LRC.matcher(s);
            // Timestamps with no text are dropped, so the previous line runs on until the next
            // line that has text.
            if (m.matches() && !m.group(4).trim().isEmpty()) {
                String frac = m.group(3) == null ? "0" : m.group(3);
                // Example: [01:02.5] gives 60000 + 2000 + 5 x 100 = 62500; [01:02.50] gives 50 x
                // 10 and the same 62500.
                long ms = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000
                        + (long) (Integer.parseInt(frac) * Math.pow(10, 3 - frac.length()));
                lrcTimes.add(new long[]{ms});
                lrcTexts.add(m.group(4).trim());
            }
        }
        // All LRC lines are added after every word-timed line, whatever their order in the text.
        for (int i = 0; i < lrcTexts.size(); i++) {
            long start = lrcTimes.get(i)[0];
            // The last LRC line has no successor, so it gets 3000 ms.
            long end = i + 1 < lrcTimes.size() ? lrcTimes.get(i + 1)[0] : start + 3000;
            String text = lrcTexts.get(i);
            // A space split keeps each space on the word before it ("hi you" gives "hi " and
            // "you"), so the words rejoin to the text.
            String[] parts = text.contains(" ") ? text.split("(?<= )") : text.split("");
            List<LyricWord> words = new ArrayList<>();
            // Integer division: 5 characters over 2603 ms get 520 ms each, and the 3 ms left over
            // are dropped.
            long each = parts.length > 0 ? (end - start) / parts.length : 0;
            for (int k = 0; k < parts.length; k++) {
                words.add(new LyricWord(parts[k], k * each, each));
            }
            addLine(text, start, words);
        }
    }

    private void addLine(String text, long start, List<LyricWord> words) {
        LyricLine.LyricSide side = LyricLine.LyricSide.NONE;
        if (text.startsWith("男:") || text.startsWith("A:")) {
            side = LyricLine.LyricSide.LEFT;
        } else if (text.startsWith("女:") || text.startsWith("B:")) {
            side = LyricLine.LyricSide.RIGHT;
        }
        LyricLine line = new LyricLine(text, start, words, side);
        // The index is the line's position in lines, read back by getIndex.
        line.setIndex(lines.size());
        lines.add(line);
    }

    public List<LyricLine> getLines() {
        return lines;
    }

    public long getFirstLineTime() {
        return lines.isEmpty() ? 0 : lines.get(0).getStartTime();
    }
}
