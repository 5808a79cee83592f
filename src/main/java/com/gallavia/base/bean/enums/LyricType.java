/*
 * Lyric formats. The Gson names match the lowercase lrctype strings, and NONE maps to an empty
 * string.
 */
package com.gallavia.base.bean.enums;

import com.google.gson.annotations.SerializedName;

public enum LyricType {
    @SerializedName("")
    NONE,
    @SerializedName("txt")
    TXT,
    @SerializedName("lrc")
    LRC,
    @SerializedName("lrcx")
    LRCX
}
