// Stand-in for the GDT (Tencent) ad SDK: there is no ad server here, so every load answers "no ad".
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

/** Posts a callback on the main thread with the "no ad" error. */
public final class NoAd {
    public static final int NO_AD = 5004;

    public interface Receiver {
        void onNoAD(AdError error);
    }

    public static void answer(final Receiver receiver) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.onNoAD(new AdError(NO_AD, "no ad"));
            }
        });
    }
}
