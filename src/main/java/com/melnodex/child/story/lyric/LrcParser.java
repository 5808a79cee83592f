/*
 * Parses standard time-tagged lyric text into an LrcLyric. findLyric resets the scratch fields and
 * hands each newline-separated line to parseLine. That method adds one LrcLine per time tag
 * through parseTime and addLine, or passes a metadata tag to the lyric. The lines are then sorted
 * by time and given to setLyric as parallel text and time lists. Parse state lives in fields, so
 * one instance handles one input at a time.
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
 * 标准歌词文件
 */
public final class LrcParser implements LyricFinder {

    /**
     * Result under construction, replaced on each findLyric call.
     */
    private LrcLyric lyric = null;

    /**
     * Parallel lists built after sorting; the same index refers to the same line.
     */
    private List<String> lineTexts = null;

    private List<Integer> lineTimes = null;

    /**
     * Unsorted lines gathered while parsing.
     */
    private List<LrcLine> lines = null;

    /**
     * Scratch values of the most recent time-tagged line.
     */
    private String timeTag = null;

    private String text = null;

    /**
     * Skips a null time and stores a null text as empty; duplicate times are kept as separate
     * lines.
     */
    private void addLine(Integer time, String text) {
        if (null == time) {
            return;
        }
        LrcLine item = new LrcLine();
        item.time = time;
        if (null == text) {
            item.text = "";
        } else {
            item.text = text;
        }
        lines.add(item);
    }

    /**
     * Compares by time only, so the stable Collections.sort keeps lines with equal times in parse
     * order.
     */
    private class LrcLine implements Comparable<LrcLine> {
        Integer time;
        String text;

        @Override
        public int compareTo(LrcLine another) {
            return time.compareTo(another.time);
        }
    }

    private void parseLine(String xmlStr) {
        if (null == xmlStr || xmlStr.length() < 6) {
            return;
        }
        // The greedy middle lets group 1 span all leading tags up to the last "digits]"; group 2
        // is the rest of the line without surrounding whitespace, or null when nothing follows.
        Matcher matcher = Pattern.compile(
                "(\\[\\d{1,2}:.*\\d{1,4}\\])\\s*(\\S+(?:\\s+\\S+)*)?\\s*")
                .matcher(xmlStr);
        if (matcher.find()) {
            timeTag = matcher.group(1);
            text = matcher.group(2);
            if (null == text) {
                text = "";
            }

            // one line may carry several time tags
            matcher = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,4}))?\\]")
                            .matcher(timeTag);
            while (matcher.find()) {
                Integer time = parseTime(matcher.group(1), matcher.group(2),
                        matcher.group(3));
                addLine(time, text);
            }
        } else {
            // Untimed lines are checked for one of five metadata keys; any other line is ignored.
            matcher = Pattern.compile(
                    "\\[(ver|ti|ar|al|by):\\s*(\\S+(?:\\s+\\S+)*)\\s*\\]")
                    .matcher(xmlStr);
            if (matcher.find()) {
                lyric.parseTag(matcher.group(1), matcher.group(2));
            }
        }
    }

    /**
     * The fraction is a decimal part of the second: "[01:02.50]" and "[01:02.500]" both give
     * 60000 + 2000 + 500 = 62500 ms.
     */
    private int parseTime(String minute, String second, String millisecond) {
        int min = Integer.parseInt(minute);
        int sec = Integer.parseInt(second);
        // Padding with "00" and keeping three digits turns "5" into 500 and "05" into 50, while
        // "1234" is cut to 123.
        int ms = null == millisecond ? 0 : Integer.parseInt((millisecond + "00").substring(0, 3));
        return min * 60 * 1000 + sec * 1000 + ms;
    }

    /**
     * Returns null for null or empty input, and a lyric otherwise, even when no line matched.
     */
    @Override
    public Lyric findLyric(String xmlStr) {
        if (TextUtils.isEmpty(xmlStr)) {
            return null;
        }

        lyric = new LrcLyric();
        lineTexts = new ArrayList<String>();
        lineTimes = new ArrayList<Integer>();
        lines = new LinkedList<LrcLine>();

        timeTag = null;
        text = null;

        // This local array shadows the lines field; this.lines below refers to the field.
        String[] lines = xmlStr.split("\\n");
        for (String line : lines) {
            parseLine(line);
        }

        // Sorting puts lines that were written out of order, or spread out by several tags, into
        // time order before they are copied.
        Collections.sort(this.lines);

        for (LrcLine item : this.lines) {
            lineTimes.add(item.time);
            lineTexts.add(item.text);
        }

        lyric.setLyric(lineTexts, lineTimes);

        this.lines = null;
        lineTexts = null;
        lineTimes = null;
        this.lines = null;
        timeTag = null;
        text = null;

        return lyric;
    }

}
