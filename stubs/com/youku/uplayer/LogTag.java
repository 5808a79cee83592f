// Stand-in for the Youku player's log tags (com.youku.uplayer.LogTag).
package com.youku.uplayer;

public class LogTag {
    public static final String TAG_PLAYER = "YKPlayer";
}
