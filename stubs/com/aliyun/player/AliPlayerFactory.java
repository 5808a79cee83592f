// Stand-in for the Aliyun video player SDK: the player hands its work on to android.media.MediaPlayer.
package com.aliyun.player;

import android.content.Context;

public final class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context) {
        return new MediaPlayerBackedPlayer();
    }

    public static AliListPlayer createAliListPlayer(Context context) {
        return new MediaPlayerBackedPlayer();
    }
}
