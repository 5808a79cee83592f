/*
 * Read access to a parsed lyric's tags, lines and matching times, a lookup from media time to
 * progress, and a time offset.
 */
package com.melnodex.child.story.lyric;

import com.melnodex.child.story.lyric.LyricTypes.LyricFormat;
import com.melnodex.child.story.lyric.LyricTypes.LyricProgress;

import java.util.List;

/**
 * 歌词数据
 */
public interface Lyric {

    public LyricFormat getType();

    // 歌词标题
    public String getTitle();

    // 歌词专辑标题
    public String getAlbum();

    // 歌词作者
    public String getArtist();

    // 歌词创建者
    public String getCreator();

    // 歌词行
    public List<String> getLines();

    // 歌词时间
    public List<Integer> getTimes();

    /**
     * Fills progress for a media time; LrcLyric returns false before the first timed line.
     */
    public boolean updateProgress(long mediaTime, LyricProgress progress);

    public void setOffset(long offset);
}
