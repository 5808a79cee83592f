// Stand-in for the Pangle (bytedance) ad SDK: there is no ad server here, so every load answers "no ad".
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Makes the ad loaders; each load answers on the main thread that no ad is to be had. */
public class TTAdManager {
    public static final int ERROR_NO_AD = 20001;

    public TTAdNative createAdNative(Context context) {
        final Handler main = new Handler(Looper.getMainLooper());
        return new TTAdNative() {
            @Override
            public void loadFeedAd(AdSlot slot, final FeedAdListener listener) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(ERROR_NO_AD, "no ad");
                    }
                });
            }

            @Override
            public void loadBannerExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(ERROR_NO_AD, "no ad");
                    }
                });
            }

            @Override
            public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeoutMs) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(ERROR_NO_AD, "no ad");
                    }
                });
            }
        };
    }
}
