// Stand-in for the Aliyun video player SDK: the player hands its work on to android.media.MediaPlayer.
package com.aliyun.player.bean;

public enum InfoCode {
    LoopingStart, BufferedPosition, CurrentPosition, SwitchToSoftwareVideoDecoder, CacheSuccess, CacheError
}
