/*
 * Groups the player's shared contracts: interfaces for playback status events, request and play
 * failures, and per-item load results, plus the string actions and integer codes used to command
 * the player and report errors. Implementations of these interfaces and users of the constants
 * live in other classes of the package.
 */
package com.melnodex.child.story.media;

import com.melnodex.child.story.data.CommonBean;

public class PlayerContracts {

    /**
     * Most callbacks carry an isAd flag alongside the event data; onStop and onPlayStateChanged do
     * not.
     */
    public interface StatusListener {
        /**
         * duration is a long, unlike the int millisecond values of the player classes.
         */
        void onPrepare(boolean isAd, long duration);

        void onStop();

        void onPause(boolean isAd);

        void onPosition(boolean isAd, long position);

        void onInfo(boolean isAd, int what, int extra, int adType);

        void onPlayStateChanged(boolean playing);

        void onStart(boolean isAd, CommonBean bean, long playedPosition);

        void onBeanChanged(boolean isAd, CommonBean bean);

        void onBuffered(boolean isAd, long bufferedPosition);

        void onTick(boolean isAd, long playedPosition);

        /**
         * Snapshot of the current item and its progress, sent to each newly added listener.
         */
        void onState(CommonBean bean, long duration, long playedPosition, long prepositon,
               long bufferedPosition, boolean isPlaying, boolean forceRefresh);

    }

    /**
     * Two separate failure paths: fetching what to play, and playing it.
     */
    public interface ErrorCallback {
        void onRequestFailed();

        void onPlayFailed();
    }

    /**
     * Reports the load outcome of a single item, with its content type and id on updates.
     */
    public interface PlayerCallback {
        void onItemLoaded(CommonBean cacheItem);

        void onItemFailed(CommonBean cacheItem);

        void onItemUpdated(int contentType, int contentId, CommonBean cacheItem);
    }

    /**
     * Each action is a distinct string under one prefix, so a receiver tells commands apart by
     * string equality.
     */
    public static class PlayerActions {
        // 播放
        public static final String PLAY = "melnodex.child.story.play";
        // 退出
        public static final String EXIT = "melnodex.child.story.exit";
        // 上一首
        public static final String PREV = "melnodex.child.story.prev";
        // 下一首
        public static final String NEXT = "melnodex.child.story.next";
        // 强制下一首
        public static final String FORCE_NEXT = "melnodex.child.story.forcenext";
        // 停止
        public static final String STOP = "melnodex.child.story.stop";
        // seek
        public static final String SEEK = "melnodex.child.story.seek";
        public static final String PAUSE = "melnodex.child.story.pause";
    }

    /**
     * NOTIFY_*, ERROR_TYPE_* and ERROR_VALUE_* values overlap, e.g. 1 is NOTIFY_PREPARED,
     * ERROR_TYPE_ASL and ERROR_VALUE_UNKNOWN, so a code has meaning only within its group.
     */
    public static class PlayerCodes {
        // 准备中
        public static final int NOTIFY_PREPARING = 0;
        // 准备完成
        public static final int NOTIFY_PREPARED = 1;
        // 播放状态修改
        public static final int NOTIFY_STATUS_CHANGED = 2;
        public static final String EXIT_KILL = "kill_process";

        // 音乐相关错误
        public static final int ERROR_TYPE_MUSIC = 0;
        public static final int ERROR_TYPE_ASL = 1;
        // 网络链接异常
        public static final int ERROR_TYPE_NETWORK = 2;
        // 读写异常
        public static final int ERROR_TYPE_IO = 3;
        // 未知异常
        public static final int ERROR_TYPE_UNKNOWN = 4;
        // 未知退出
        public static final int ERROR_TYPE_EXIT_UNKNOWN = 5;

        // 未知错误
        public static final int ERROR_VALUE_UNKNOWN = 1;
        // 本地文件删除
        public static final int ERROR_VALUE_FILE_DELETED = 2;
        // 无法解析格式
        public static final int ERROR_VALUE_CANNOT_DECODE = 3;
        public static final int ERROR_VALUE_NO_RESOURCE = 4;
        public static final int ERROR_VALUE_NO_MUSIC = 5;
        public static final int ERROR_VALUE_NO_LOAD = 6;
        // 存储空间不足
        public static final int ERROR_VALUE_NO_SPACE = 7;
        public static final int ERROR_VALUE_ASL = 8;
        public static final int ERROR_VALUE_LOADER = 9;
    }
	
}
