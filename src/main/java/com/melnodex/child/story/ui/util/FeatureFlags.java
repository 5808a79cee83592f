package com.melnodex.child.story.ui.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

/**
 * Device feature checks for the video player.
 */
public class FeatureFlags {

    /**
     * The caching video player needs the MediaCodec list, present from API 21.
     */
    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True when a hardware (non-software) HEVC decoder is installed.
     */
    public static boolean isH265HardDecodeSupported() {
        if (!isEnabled()) {
            return false;
        }
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // Only decoders count.
            if (info.isEncoder()) {
                continue;
            }
            // Names starting "omx.google." or "c2.android." are the platform's software codecs and
            // are skipped.
            String name = info.getName().toLowerCase();
            if (name.startsWith("omx.google.") || name.startsWith("c2.android.")) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // Type names are compared ignoring case.
                if ("video/hevc".equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
