/*
 * Holds app-wide constants: integer request, method and root codes, playback, download and
 * sleep-timer codes, message strings, preference keys and play-source tags. It also holds a few
 * non-final static fields that act as shared mutable state. The int codes fall into separate
 * numeric groups, so a value means something only within its own group, and the same number can
 * appear in more than one group. The non-final fields get their defaults here, any caller can
 * reassign them, and every reader sees the last value written.
 */
package com.melnodex.child.story.util;

public class AppConstants {

    /**
     * Request codes for content actions, each a plain int; the values are neither ordered nor
     * contiguous.
     */
    public static final int ACTION_GET_HOTKEYS = 3; // hotkeys 请求码
    /**
     * This is the only negative action code, which keeps it apart from the request codes, which
     * are all zero or above.
     */
    public static final int ACTION_GET_MORE = -1; // 更多
    public static final int ACTION_GET_CATES = 12; // 分类 请求码
    public static final int ACTION_GET_COLLECTION = 13; // 推荐的歌单 请求码
    public static final int ACTION_GET_SONG_LISTS = 1; // 专辑 请求码
    public static final int ACTION_GET_ROOT_CATES = 0;

    public static final int ACTION_KEYWORD_SEARCH = 2; // 关键字 请求码
    public static final int ACTION_KEYWORDINPUT_SEARCH = 14; // 关键字输入 请求码
    public static final int ACTION_GET_PLAYINGLIST = 7; // 正在播放的表单 请求码

    public static final int ACTION_GET_GAMES = 27;//游戏请求码

    public static final int ACTION_GET_VIDEOS = 15;//视频列表请求码
    public static final int ACTION_PLAY_VIDEO = 16;//视频资源请求码

    public static final int ACTION_GET_PICTURE = 18;//图片列表请求码
    public static final int ACTION_PLAY_PICTURE = 19;//图片资源请求码

    public static final int ACTION_PLAY_AUDIO = 4; // 音频播放 请求码
    public static final int ACTION_GET_HOTSONG = 5;
    public static final int ACTION_GET_HOTSTORY = 6;
    public static final int ACTION_MINE_GROUP = 8;
    public static final int ACTION_FAV_SVIDEO = 37;
    public static final int ACTION_ATTENTION_SVIDEO = 38;
    public static final int ACTION_FLOW_PACKAGE = 35;
    public static final int ACTION_MUSIC_ALBUM = 34;
    public static final int ACTION_SEARCH_TIPS = 34;
    public static final int ACTION_SEARCH_DEFAULT = 33;
    public static final int ACTION_SEARCH_INPUT = 32;
    public static final int ACTION_SEARCH_HISTORY = 31;
    public static final int ACTION_SEARCH_PUSH = 30;
    public static final int ACTION_SEARCH_HOTKEY = 29;

    public static final int ACTION_BUY_RES = 22;
    public static final int ACTION_NOVEL = 26;

    public static final int ACTION_NAV = 21;

    public static final int ACTION_FAVORITE_PICTURE = 20;

    public static final int ACTION_RECORD_STORY_LIST = 36;

    /**
     * Root request ids, one int per top-level section.
     */
    public static final int REQUEST_ID_VIDEO_ROOT = 23;
    public static final int REQUEST_ID_PUSH_ROOT = 9;
    public static final int REQUEST_ID_SEARCH_ROOT = 7;
    public static final int REQUEST_ID_MINE_ROOT = 8;
    public static final int REQUEST_ID_LISTEN_ROOT = 24;
    public static final int REQUEST_ID_STUDY_ROOT = 25;
    public static final int REQUEAT_ID_STAR_ROOT = 49;

    public static final int ROOT_ID_CARTOON = 26;


    /**
     * Method codes, one per content kind named in each constant; the values run from 1 to 10000
     * with large gaps, so they cannot serve as array indexes.
     */
    public static final int METHOD_ALBUM_LIST = 21;// 专辑
    public static final int METHOD_CATEGORY = 100;
    public static final int METHOD_GAME_COLLECTION = 29;
    public static final int METHOD_GAME = 28;
    public static final int METHOD_GAME_LIST = 27;
    public static final int METHOD_AUDIO_SET = 26; // 专辑
    public static final int METHOD_USER_VIDEO = 1002;
    public static final int METHOD_USER_VIDEO_LIST = 103;
    public static final int METHOD_USER_AUDIO = 1001;
    public static final int METHOD_USER_AUDIO_LIST = 101;
    public static final int METHOD_WEB = 102;
    public static final int METHOD_RADIO = 2;
    public static final int METHOD_SEARCH_PICTURE = 10000;

    public static final int METHOD_AUDIO = 4; // 音频资源
    public static final int METHOD_AUDIO_LIST = 1;

    public static final int METHOD_PICTURE_LIST = 18;//图片列表
    public static final int METHOD_PICTURE = 19;//图片资源

    public static final int METHOD_VEDIO_LIST = 15;//视频列表
    public static final int METHOD_VIDEO = 16;//视频资源
    public static final String RECENT = "最近收听";
    /**
     * Only two play modes are declared, 0 and 1.
     */
    public static final int PLAY_MODE_CIRCLE = 0;
    public static final int PLAY_MODE_SINGLE = 1;
    /**
     * Book types are numbered 1 to 3.
     */
    public static final int BOOKTYPE_SONGLIST = 1;
    public static final int BOOKTYPE_ALBUM = 2;
    public static final int BOOKTYPE_LOCAL = 3;
    /**
     * Download notification codes share the 0x08000000 high bits, which keeps them far above the
     * small request and method codes; the low bits are 1, 2, 9 and 3 for file length, loaded
     * length, finish and error.
     */
    public static final int PLAY_DOWNLOAD_FILELENGTH = 0x08000001; // 下载长度通知
    public static final int PLAY_DOWNLOAD_LOADLENGTH = 0x08000002; // 下载长度通知
    public static final int PLAY_DOWNLOAD_FINISH = 0x08000009; //下载完成通知
    public static final int PLAY_DOWNLOAD_ERROR = 0x08000003; // 下载出错通知
    /**
     * Sleep-timer choices: SLEEP_NONE is -1, and each other value is the count named in its
     * constant, which the exit tip below presents as minutes.
     */
    public static final int SLEEP_NONE = -1;
    public static final int SLEEP_10 = 10;
    public static final int SLEEP_20 = 20;
    public static final int SLEEP_30 = 30;
    public static final int SLEEP_60 = 60;
    public static final int SLEEP_90 = 90;
    /**
     * SLEEP_SET and SLEEP_CUSTOM sit in the 0x08000000 range, so they never collide with the small
     * sleep values above.
     */
    public static final int SLEEP_SET = 0x08000099;
    /**
     * Episode-count limits: -1 plays everything, and each other value is how many of the latest
     * episodes to finish.
     */
    public static final int SETS_NONE = -1; // 播放所有
    public static final int SETS_1 = 1; // 播放完最近1集
    public static final int SETS_2 = 2; // 播放完最近2集
    public static final int SETS_3 = 3; // 播放完最近3集
    public static final int SETS_5 = 5; // 播放完最近5集
    public static final int SETS_10 = 10; // 播放完最近10集
    public static final int SETS_15 = 15; // 播放完最近15集
    public static final int SLEEP_CUSTOM = 0x08000090; // 自定义时间
    /**
     * Starts at -1, the same sentinel that SLEEP_NONE and SETS_NONE use.
     */
    public static int SLEEP_CUSTOM_MINS = -1; // 自定义播放的时间单位
    /**
     * Current sleep mode, global state that starts as SLEEP_NONE and any code can reassign.
     */
    public static int SLEEP_MODE = SLEEP_NONE;
    public static boolean VIEW_MENU_SHOWED = false;
    /**
     * 32768 equals 32 * 1024.
     */
    public static int PLAY_BUFFER_LEN = 32768;
    /**
     * These three are never set here, so they stay 0 until some code assigns them.
     */
    public static long BUFFER_PAUSE_LEN;
    public static long BUFFER_RESUME_LEN;
    public static long BUFFER_START_LEN;
    public static final String ENCODING = "UTF-8";
    public static final long ONE_SECOND_MS = 1000; // 一秒钟的时间(ms)
    /**
     * 是否重新启动过程序
     */
    public static boolean RESTART_APP = true;
    /**
     * The two sleep tips are the prefix and suffix placed around a minute count in the exit
     * message, which begins with the app name.
     */
    public static String TIP_CANCEL_SLEEP_BEFORE = "儿歌多多将于";
    public static String TIP_CANCEL_SLEEP_END = "分钟后退出";
    public static String TIP_CHECK_NETWORK = "网络似乎有点问题，请检查数据连接或wifi设置。";
    public static String TIP_NO_SPACE = "您的剩余空间不足，请清理后再试";
    public static String TIP_CLEAR_HISTORY = "清空搜索记录";
    public static String TIP_SEARCH_TIP = "请输入作品或艺术家";
    public static String TIP_SEARCH_NONETWORK = "没有联网, 暂时不能使用喔~";
    public static String TIP_NO_SDCARD = "未安装SD卡";
    public static String TIP_NO_SDCARD_PLAY = "抱歉，儿歌多多无法正常播放，请检查您的SD卡。";
    /**
     * The custom sleep range these messages state is more than 1 minute and under 24 hours, that
     * is, under 1440 minutes.
     */
    public static String TIP_CUSTOM_TIME_ILLEGAL_0 = "睡眠时间需大于1分钟";
    public static String TIP_CUSTOM_TIME_ILLEGAL_24 = "睡眠时间需小于24小时";
    public static String TIP_PLAYING_FIRST = "当前歌曲已是列表第一首";

    /**
     * Preference keys; each key string must stay unchanged, or values stored under the old key are
     * no longer read.
     */
    public static final String SP_NIGHT_MODEL = "sp_night_model"; // 是否是夜间模式
    public static final String SP_DELETE_DOWNLOAD_WITH_FILE = "sp_del_download_with_file"; // 删除下载内容连带文件一起删除
    public static final String SP_HEADPHONE_OUT_PAUSE = "sp_headphone_pause"; // 拔出耳机自动暂停音乐播放

    /**
     * Play-source tags are String values, not an enum, so they must be compared with equals.
     */
    public static class PlaySource {
        public static final String USER_HOME = "user_home";
        public static final String USER_RANK = "user_rank";
        public static final String HISTORY = "history";
        public static final String MORE = "more";
        public static final String UNKNOWN = "unknown";
        public static final String DEFAULT = "default";
        public static final String LAST_PLAY = "last_play";
        public static final String TEST_PLAY = "testplay";
        public static final String CARTOON_HISTORY = "cartoon_history";
        public static final String NAV = "nav";
    }
}
