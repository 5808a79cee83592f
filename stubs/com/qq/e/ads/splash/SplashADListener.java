// Stand-in for the GDT (Tencent) ad SDK: there is no ad server here, so every load answers "no ad".
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADClicked();
    void onADDismissed();
    void onADLoaded(long expireTimestamp);
    void onADPresent();
    void onADTick(long millisUntilFinished);
    void onNoAD(AdError error);
    void onADExposure();
}
