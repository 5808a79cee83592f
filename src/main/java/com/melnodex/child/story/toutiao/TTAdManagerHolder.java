package com.melnodex.child.story.toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the Toutiao ad SDK once and hands out its manager.
 */
public class TTAdManagerHolder {
    private static boolean inited;

    public static void init(Context context) {
        // Only the first call initialises the SDK; later contexts are ignored.
        if (!inited) {
            TTAdSdk.init(context);
            inited = true;
        }
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
