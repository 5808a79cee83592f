/*
 * Shared definitions for the lyrics feature: a log tag, status enums for protocol, download and
 * search progress, image-type labels, the LRC/LRCX format choice, and plain field holders for
 * lyric data, track info, indexes and byte ranges. None of these types do more than a simple label
 * or type check.
 */
package com.melnodex.child.story.lyric;

public final class LyricsDefine {
    public static final String LOG_TAG = "LyricsMgr";
    public enum ProtocolType {
        LIST,
        CONTENT,
        NONE,
    }

    public enum DownloadStatus {
        BEGIN,
        SUCCESS,
        FAILED,
        NONE,
    }

    public enum LyricsSearchStatus {
        INITIALIZATION,
        SEARCHING,
        SUCCESS,
        FAIL,
        CANCEL,
    }

    public enum ImageType {
        HEADPIC,
        BACKGROUNDPIC;
        public String getString() {
            if (equals(HEADPIC)) {
                return "HeadPic";
            }
            else if (equals(BACKGROUNDPIC)) {
                return "BackgroundPic";
            }
            return "";
        }
    }

    public static class LyricsData {
        boolean complete;
        byte[] data;
    }

    public static class LyricsInfo {
        public String name;
        public String url;
        public String localPath;

        /**
         * Stores the three strings exactly as passed; no null or format check is made.
         */
        public LyricsInfo(String mName, String mURL, String localPath) {
            this.name = mName;
            this.url = mURL;
            this.localPath = localPath;
        }
    }

    public static class LyricsIndexes {
        Integer position;
        Integer length;
        Integer count;
    }

    public static class LyricsRange {
        public int offset;
        public int size;
    }

    public static class LyricsTrack {
        LyricsType type;
        String name;
        boolean cached;
    }

    public enum LyricsType {
        LRC,
        LRCX;

        /**
         * True only for LRCX, so callers can choose the LRCX path without comparing constants
         * themselves.
         */
        public boolean isLRCX() {
            return equals(LRCX);
        }
    }

}
