/*
 * Sleep-timer choices, each with a display label and a value. The first four count songs, the next
 * four count minutes, and TypeNull means no limit. A static block assigns each constant's type
 * after all constants exist, which leaves TypeNull at 0, matching neither type constant.
 */
package com.melnodex.child.story.ui.controller.timer2;

public enum TimerType {
    Audio1("播完当前", 1),

    Audio2("播完2首后", 2),

    Audio5("播完5首后", 5),

    Audio10("播完10首后", 10),

    Minutes15("15分钟", 15),

    Minutes30("30分钟", 30),

    Minutes45("45分钟", 45),

    Minutes60("60分钟", 60),

    TypeNull("不限制", 0),;

    public static final int TYPE_SONGS = 1;

    public static final int TYPE_MINUTES = 2; // 按时间计时，单位是分钟

    private String label;

    private int value;

    private int type;

    private TimerType(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * @return 计时结束后需播放的歌曲数量
     */
    public int getSongCount() {
        // Only the song-count options return their value; for example, Audio5 gives 5 and
        // Minutes15 gives 0.
        switch (this) {
            case Audio1:
            case Audio2:
            case Audio5:
            case Audio10:
                return getValue();
        }
        return 0; // 0个就没意义，所以也代表不计数
    }

    /**
     * @return 计时的值，可能是分钟，可能是首数
     */
    public int getValue() {
        return value;
    }

    static {
        Audio1.type = Audio2.type = Audio5.type = Audio10.type = TYPE_SONGS;
        Minutes15.type = Minutes30.type = Minutes45.type = Minutes60.type =
                TYPE_MINUTES;
    }

    public int getType() {
        return type;
    }
}
