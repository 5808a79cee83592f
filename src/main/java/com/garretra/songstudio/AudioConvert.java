package com.garretra.songstudio;

import cn.symetix.gallavia.rtmpclient.Mp4Merge;

/**
 * Turns a recording into the work's final mp4 file.
 */
public class AudioConvert {
    /**
     * Rewrites the audio of src as a fresh mp4 at dst; 0 on success.
     */
    public static int mp4Optimize(String src, String dst) {
        // The result of Mp4Merge.mp4audio is passed back unchanged.
        return new Mp4Merge().mp4audio(src, dst);
    }
}
