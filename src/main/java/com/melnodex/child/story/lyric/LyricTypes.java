/*
 * Namespace for the enums and plain holders shared by lyric loading and display: load states and
 * results, formats, display modes, image kinds and the progress carrier that Lyric.updateProgress
 * fills.
 */
package com.melnodex.child.story.lyric;

public final class LyricTypes {

    /**
     * 封面类型
     */
    public enum ImageKind {
        HEADPIC, BACKGROUNDPIC;
        /**
         * Maps each constant to a fixed name string.
         */
        public String getName() {
            if (this.equals(HEADPIC)) {
                return "HeadPic";
            } else if (this.equals(BACKGROUNDPIC)) {
                return "BackgroundPic";
            } else {
                return "";
            }
        }
    }

    public static final String LOG_TAG = "LyricsMgr";

    public static class LyricTimes {
        Integer startTime;
        Integer endTime;
        Integer duration;
    }

    public enum LyricLoadResult {
        BEGIN, // 开始加载歌词
        SUCCESS, // 加载成功
        FAILED, // 加载失败
        NONE,
    }

    public enum LyricFormat {
        LRC, // 传统格式
        LRCX; // 增强格式
        final public boolean isEnhanced() {
            return this.equals(LRCX);
        }
    }

    public static class LyricData {
        byte[] bytes;
        boolean cached;
    }

    // 歌词刷新的模式
    public enum LyricDisplayMode {
        LIST,
        CONTENT,
        NONE
    }

    /**
     * DrawLyricView shows a status text for SEARCHING, the placeholder for INITIALIZATION, FAIL
     * and CANCEL, and the lyric lines for SUCCESS.
     */
    public enum LyricState {
        INITIALIZATION, // 初始化
        SEARCHING, // 正在加载 - 搜索
        SUCCESS, // 搜索到歌词
        FAIL, // 未搜索到歌词 -失败
        CANCEL;// 取消查找或下载歌词
    }

    public static class LyricRecord {
        boolean local;
        LyricFormat format;
        String path;
    }

    /**
     * line indexes the lyric's lines; LrcLyric keeps percent within 0 to 100 through that line's
     * time window.
     */
    public static class LyricProgress {
        public int line;
        public int percent;
    }

    public static class LyricMeta {
        public LyricMeta(String name, String path, String url) {
            this.name = name;
            this.path = path;
            this.url = url;
        }

        public String name;
        public String path;
        public String url;
    }
}
