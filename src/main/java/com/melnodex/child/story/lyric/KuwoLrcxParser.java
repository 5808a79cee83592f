/*
 * Parses Kuwo word-timed lyric text into an LrcxLyric. findLyric resets the shared scratch fields
 * and feeds each newline-separated line to parseLine. A time-tagged line becomes LrcxLine entries
 * with per-word spans through parseWord and addLine. Other lines may carry metadata or the kuwo
 * scale tag. The entries are then sorted by time and copied into parallel text, time and span
 * lists for setLines. Parse state lives in fields, so one instance handles one input at a time,
 * and a kuwo tag only affects lines read after it.
 */
package com.melnodex.child.story.lyric;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 酷我歌词解析器
 */
public final class KuwoLrcxParser implements LyricFinder {

    /**
     * Result under construction; each findLyric call creates a new one, and metadata tags are
     * written into it during parsing.
     */
    private LrcxLyric lyric = null;

    /**
     * Parallel output lists, filled from the sorted lines just before setLines; index i of each
     * list describes the same line.
     */
    private List<String> lineTexts = null;

    private List<Integer> lineTimes = null;

    private List<List<LyricTypes.LyricTimes>> wordSpans = null;

    /**
     * Unsorted entries collected during parsing; the list is only appended to and then sorted
     * once.
     */
    private List<LrcxLine> lines = null;

    /**
     * Per-line scratch holding the bracketed run of time tags and the text after it; every matched
     * line overwrites it.
     */
    private String timeTag = null;

    private String text = null;

    /**
     * Divisors used by parseWord. findLyric sets both to 1 and a kuwo tag can replace them; a zero
     * clears valid, so parsing stops before parseWord can divide by it.
     */
    private int scaleA = 0;

    private int scaleB = 0;

    /**
     * Cleared by a bad kuwo tag; findLyric then reads no further lines but still returns what was
     * parsed so far.
     */
    private boolean valid = true;

    /**
     * A null time adds nothing and a null text becomes an empty line. Lines with fewer than two
     * words are stored as they are; longer ones first have overlapping word ranges clipped in
     * place, on the same span objects that other time tags of the line share.
     */
    private void addLine(Integer time, String text, List<LyricTypes.LyricTimes> spans) {
        if (null == time) {
            return;
        }
        LrcxLine item = new LrcxLine();
        item.time = time;
        if (null == text) {
            item.text = "";
        } else {
            item.text = text;
        }
        item.words = spans;
        if (spans.size() < 2) {
            lines.add(item);
            return;
        }

        // clip each word's range so it does not overlap the next word
        LyricTypes.LyricTimes prev = spans.get(0);
        LyricTypes.LyricTimes cur = null;
        // Example: a word spanning 100..400 followed by one starting at 300 becomes 100..300; if
        // the next word started at 50 instead, it would become 50..50.
        for (int i = 1; i < spans.size(); ++i) {
            cur = spans.get(i);
            // Within a word, endTime is its start and duration is its end. A start that overlaps
            // the previous word's end pulls that end back, and the previous start is pulled back so it
            // is never later than the end.
            if (cur.endTime < prev.duration) {
                prev.duration = cur.endTime;
                if (prev.endTime > prev.duration) {
                    prev.endTime = prev.duration;
                }
            }
            prev = cur;
        }
        lines.add(item);
    }

    /**
     * Orders lines by start time only, so Collections.sort, being stable, keeps lines with equal
     * times in parse order.
     */
    private class LrcxLine implements Comparable<LrcxLine> {
        Integer time;
        String text;
        List<LyricTypes.LyricTimes> words;

        @Override
        public int compareTo(final LrcxLine another) {
            return time.compareTo(another.time);
        }
    }

    /**
     * Builds one span from a "<a,b>" pair: startTime stores the word's index in the line, and
     * endTime and duration store its start and end offsets. With both scales at 1, a pair of 300
     * and 100 gives (300+100)/2 = 200 and 200 + (300-100)/2 = 300, so the word runs from 200 to
     * 300. A number outside int range makes Integer.valueOf throw, and the exception propagates
     * out of findLyric.
     */
    private LyricTypes.LyricTimes parseWord(int index, final String startStr, final String lengthStr) {
        Integer start = Integer.valueOf(startStr);
        Integer length = Integer.valueOf(lengthStr);
        Integer end = (start + length) / (2 * scaleA);
        Integer duration = end + (start - length) / (2 * scaleB);
        LyricTypes.LyricTimes item = new LyricTypes.LyricTimes();
        item.startTime = index;
        item.endTime = end;
        item.duration = duration;
        return item;
    }

    /**
     * Lines shorter than six characters are ignored.
     */
    private void parseLine(String xmlStr) {
        if (null == xmlStr || xmlStr.length() < 6) {
            return;
        }
        // The greedy middle lets group 1 run from the first "[m:" to the last "digits]", so
        // several leading time tags are captured together; group 2 is the remaining text with the
        // surrounding whitespace trimmed, or null when nothing follows.
        Matcher matcher = Pattern.compile(
                "(\\[\\d{1,2}:.*\\d{1,4}\\])\\s*(\\S+(?:\\s+\\S+)*)?\\s*")
                .matcher(xmlStr);
        if (matcher.find()) {
            timeTag = matcher.group(1);
            text = matcher.group(2);
            if (null == text) {
                text = "";
            }
            // Each "<a,b>" marker becomes a span numbered in order of appearance; the markers are
            // then stripped, so only the visible text remains.
            matcher = Pattern.compile("<(-?\\d+),(-?\\d+)>").matcher(text);
            List<LyricTypes.LyricTimes> spans = new ArrayList<LyricTypes.LyricTimes>();
            while (matcher.find()) {
                LyricTypes.LyricTimes item = parseWord(spans.size(), matcher.group(1),
                        matcher.group(2));
                spans.add(item);
            }

            text = text.replaceAll("<-?\\d+,-?\\d+>", "");

            // Every tag in the captured run adds its own line with the same text and the same
            // spans list, so "[00:01.00][00:30.00]hi" yields two lines.
            matcher = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,4}))?\\]")
                            .matcher(timeTag);
            while (matcher.find()) {
                Integer time = parseTime(matcher.group(1), matcher.group(2),
                        matcher.group(3));
                addLine(time, text, spans);
            }
        } else {
            // A line without a time tag may be metadata; the kuwo key sets the scales here, and
            // the other keys go to the lyric.
            matcher = Pattern
                    .compile(
                            "\\[(ver|ti|ar|al|by|kuwo):\\s*(\\S+(?:\\s+\\S+)*)\\s*\\]")
                    .matcher(xmlStr);
            if (matcher.find()) {
                if (matcher.group(1).equals("kuwo")) {
                    // octal value whose two digits are the word time scales
                    try {
                        // Example: the text "12" read in base 8 is 10, giving scaleA 1 and scaleB
                        // 0, so the input is marked invalid; "25" is 21, giving 2 and 1.
                        Integer m = Integer.valueOf(matcher.group(2), 8);
                        scaleA = (m / 10);
                        scaleB = (m % 10);
                        if ((0 == scaleA) || (0 == scaleB)) {
                            valid = false;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        valid = false;
                    }
                } else {
                    lyric.setTag(matcher.group(1), matcher.group(2));
                }
            }
        }
    }

    /**
     * The fraction counts hundredths of a second: "[01:02.50]" gives 60000 + 2000 + 500 = 62500
     * ms.
     */
    private int parseTime(String minute, String second, String millisecond) {
        int min = Integer.parseInt(minute);
        int sec = Integer.parseInt(second);
        int ms = (null == millisecond) ? 0 : Integer.parseInt(millisecond);
        return (min * 60 * 1000 + sec * 1000 + ms * 10);
    }

    /**
     * Returns null only for null or empty input; otherwise it returns a lyric, which may have no
     * lines.
     */
    @Override
    public Lyric findLyric(String xmlStr) {
        if (TextUtils.isEmpty(xmlStr)) {
            return null;
        }

        lyric = new LrcxLyric();
        lineTexts = new ArrayList<String>();
        lineTimes = new ArrayList<Integer>();
        wordSpans = new ArrayList<List<LyricTypes.LyricTimes>>();
        lines = new LinkedList<LrcxLine>();

        timeTag = null;
        text = null;
        scaleA = 1;
        scaleB = 1;

        // The split is on \n only; a trailing \r from CRLF input is whitespace to the patterns, so
        // it never ends up in the text.
        String[] lineStrs = xmlStr.split("\\n");
        valid = true;
        for (String line : lineStrs) {
            if (false == valid) {
                break;
            }
            parseLine(line);
        }

        // Sorting before the copy makes the output times ascending, which the forward scan in
        // LrcxLyric.locateLine depends on.
        Collections.sort(this.lines);

        for (LrcxLine item : this.lines) {
            lineTimes.add(item.time);
            lineTexts.add(item.text);
            wordSpans.add(item.words);
        }

        lyric.setLines(lineTexts, lineTimes, wordSpans);

        // Drops the scratch references so that only the returned lyric is kept; the lyric field
        // itself stays set until the next call.
        this.lines = null;
        lineTexts = null;
        lineTimes = null;
        wordSpans = null;
        this.lines = null;
        timeTag = null;
        text = null;

        return lyric;
    }

}
