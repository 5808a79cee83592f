package com.melnodex.child.story.util;

public enum EntryType {

    /**
     * Entry points into playback or pages; the order defines ordinal values.
     */
    Normal, // 正常
    Audio, // 直接播放音频
    His,//播放历史
    Search,//搜索
    Outer,// 外部跳转
    Game,//游戏
    Star,

    Common,
    Radio,//朗读
    Floating,//悬浮气泡
    ;

}
