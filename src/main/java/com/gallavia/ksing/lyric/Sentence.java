/*
 * Holds one lyric line: its words, text, index in the file, start and end times, duration and duet
 * side. getFirstWord and getLastWord return null when the word list is null or empty. The time
 * setters take boxed Long values and unbox them, so passing null throws a NullPointerException.
 */
package com.gallavia.ksing.lyric;

import java.util.List;

/**
 * 句对象。由多个单词对象组成。一句歌词
 */
public class Sentence {
    @Override
    public String toString() {
        return "Sentence{" +
                "mContent='" + mContent + '\'' +
                ", mIndex=" + mIndex +
                ", mTimeStrat=" + mTimeStrat +
                ", mTimespan=" + mTimespan +
                ", mPosition=" + mPosition +
                '}';
    }

    /**
     * 句的单词
     */
    private List<LyricWord> words;

    /**
     * 句的内容
     */
    private String mContent = "";

    /**
     * 句在歌词文件中位置
     */
    private int mIndex;

    /**
     * 句开始时间
     */
    private long mTimeStrat;

    /**
     * 结束时间
     */
    private long mTimeEnd;

    /**
     * 句持续时间
     */
    private int mTimespan;

    /**
     * 左右或中间显示歌词
     */
    private Position mPosition = Position.NO;

    /**
     * 歌词中的对唱部分
     */
    public enum Position {
        /**
         * NO is the default for lines not tied to a duet side.
         */
        LEFT, RIGHT, NO
    }

    public List<LyricWord> getWords() {
        return words;
    }

    public LyricWord getLastWord() {
        // Null when there are no words, otherwise the final element.
        return words != null && words.size() > 0 ? words.get(words.size() - 1) : null;
    }

    public LyricWord getFirstWord() {
        return words != null && words.size() > 0 ? words.get(0) : null;
    }

    public void setWords(List<LyricWord> words) {
        // Keeps the caller's list reference, so later changes to that list show here.
        this.words = words;
    }

    /**
     * 获取句内容
     */
    public String getContent() {
        return mContent;
    }

    /**
     * 设置句内容
     */
    public void setContent(String content) {
        // May store null, which replaces the empty-string default.
        this.mContent = content;
    }

    /**
     * 获取句索引
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * 设置句索引
     */
    public void setIndex(int index) {
        this.mIndex = index;
    }

    /**
     * 获取句开始歌曲播放时间
     */
    public long getTimeStart() {
        return mTimeStrat;
    }

    /**
     * 设置句开始歌曲播放时间
     */
    public void setTimeStart(Long timeStrat) {
        // Unboxes the Long, so null throws a NullPointerException.
        this.mTimeStrat = timeStrat;
    }

    /**
     * 获取句结束歌曲播放时间
     */
    public long getTimeEnd() {
        return mTimeEnd;
    }

    /**
     * 设置句结束歌曲播放时间
     */
    public void setTimeEnd(Long timeEnd) {
        // Same unboxing as setTimeStart: null throws.
        this.mTimeEnd = timeEnd;
    }
    /**
     * 获取句持续时间
     */
    public long getTimespan() {
        // Widens the int field to long.
        return mTimespan;
    }
    /**
     * 设置句持续时间
     */
    public void setTimespan(int timespan) {
        this.mTimespan = timespan;
    }

    /**
     * 获取句位置
     */
    public Position getPosition() {
        return mPosition;
    }
    /**
     * 设置句位置
     */
    public void setPosition(Position position) {
        this.mPosition = position;
    }
}
