/*
 * Holds an LRC lyric's tags, its lines and their start times, and maps a media time to the current
 * line and the percent through it. index, startTime and endTime cache the current window from
 * times[index] to the next time, so calls with advancing time take the fast path, while a jump
 * backward or forward rescans. setLyric resets that cache, and parseTag fills the metadata and the
 * offset that updateProgress subtracts from each media time.
 */
package com.melnodex.child.story.lyric;

import android.text.TextUtils;

import com.melnodex.child.story.lyric.LyricTypes.LyricFormat;
import com.melnodex.child.story.lyric.LyricTypes.LyricProgress;

import java.util.List;

public class LrcLyric implements Lyric {
    private String title = null;
    private String album = null;
    private String artist = null;
    private String creator = null;
    private long offset = 0l;
    private List<String> lines = null;
    private List<Integer> times = null;

    private int index = 0;
    private Integer startTime = Integer.MAX_VALUE;
    private Integer endTime = Integer.MAX_VALUE;

    /**
     * Index outside times yields Integer.MAX_VALUE, so the last line's window has no end.
     */
    private Integer timeAt(int i) {
        if (i >= 0 && i < times.size()) {
            return times.get(i);
        } else {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getArtist() {
        return artist;
    }


    @Override
    public boolean updateProgress(long mediaTime, LyricProgress percent) {
        // The tag offset is subtracted from the media time: offset 500 and media time 2000 give
        // 1500.
        long current = mediaTime - offset;
        if (percent == null) {
            return false;
        }
        if (current < 300) {
            percent.line = 0;
            percent.percent = 0;
            return false;
        }
        // Before the cached window: at index 0 nothing precedes the first line; otherwise index
        // rewinds to 0 and the scan below restarts from the beginning.
        if (current < startTime) {
            if (index == 0) {
                percent.line = 0;
                percent.percent = 0;
                return false;
            } else {
                index = 0;
            }
        } else if (current < endTime) {
            // startTime <= current < endTime
            percent.line = index;
            // Equal neighbouring times would divide by zero, so such a line reports 100%.
            if (endTime - startTime == 0) {
                percent.percent = 100;
            } else {
                // Rounded percent through the window: start 1000, end 3000 and current 1500 give
                // 25.
                percent.percent = (int) ((current - startTime) * 100.f / (endTime - startTime) + 0.5f);
            }
            return true;
        } else {
            // Past the window, the scan starts from the next line.
            index++;
            // current >= endTime
        }
        // Finds the first time above current, and the line before it is the current one; the scan
        // relies on times ascending. With times 1000, 3000, 5000, index 1 and current 4000, i 1
        // fails and i 2 gives endTime 5000, so index 1, startTime 3000 and 50%.
        for (int i = index; i < times.size(); i++) {
            endTime = times.get(i);
            if (current < endTime) {
                // i is 0 only when the scan began at index 0 and current precedes the first time;
                // the first window is cached and false is returned with 0%.
                if (i == 0) {
                    startTime = endTime;
                    endTime = timeAt(i + 1);
                    percent.line = index;
                    percent.percent = 0;
                    return false;
                } else {
                    index = i - 1;
                    startTime = times.get(index);
                    percent.line = index;
                    if (endTime - startTime == 0) {
                        percent.percent = 100;
                    } else {
                        percent.percent = (int) ((current - startTime) * 100.f
                                / (endTime - startTime) + 0.5f);
                    }
                    return true;
                }
            }
        }

        // Current is at or past every time: the last line is chosen, its window ends at
        // Integer.MAX_VALUE so its percent stays near 0, and times must not be empty here.
        index = times.size() - 1;
        startTime = times.get(index);
        endTime = timeAt(index + 1);
        percent.line = index;
        if (endTime - startTime == 0) {
            percent.percent = 100;
        } else {
            percent.percent = (int) ((current - startTime) * 100.f / (endTime - startTime) + 0.5f);
        }
        return true;
    }


    @Override
    public String getCreator() {
        return creator;
    }

    @Override
    public List<Integer> getTimes() {
        return times;
    }

    @Override
    public String getAlbum() {
        return album;
    }

    @Override
    public List<String> getLines() {
        return lines;
    }

    @Override
    public LyricFormat getType() {
        return LyricFormat.LRC;
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }

    void parseTag(String tag, String value) {
        // Empty tags or values are skipped; only ti, al, ar, by and offset are recognized, and an
        // offset that is not a number becomes 0.
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(value)) {
            return;
        }
        if (tag.equals("ti")) {
            this.title = value;
        } else if (tag.equals("al")) {
            this.album = value;
        } else if (tag.equals("ar")) {
            this.artist = value;
        } else if (tag.equals("by")) {
            this.creator = value;
        } else if (tag.equals("offset")) {
            try {
                this.offset = Long.valueOf(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                this.offset = 0L;
            }
        }
    }

    public void setLyric(List<String> _lines, List<Integer> _times) {
        index = 0;
        if (_lines == null || _times == null) {
            lines = null;
            times = null;
            startTime = endTime = Integer.MAX_VALUE;
            return;
        }
        lines = _lines;
        times = _times;
        if (_times.isEmpty()) {
            startTime = endTime = Integer.MAX_VALUE;
        } else {
            startTime = times.get(index);
            endTime = timeAt(index + 1);
        }
    }
}
