// Stand-in for the Pangle (bytedance) ad SDK: there is no ad server here, so every load answers "no ad".
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdManager manager;

    public static synchronized TTAdManager init(Context context) {
        if (manager == null) manager = new TTAdManager();
        return manager;
    }

    public static synchronized TTAdManager getAdManager() {
        return manager;
    }
}
