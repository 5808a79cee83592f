// Stand-in for the GDT (Tencent) ad SDK: there is no ad server here, so every load answers "no ad".
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADMediaListener {
    void onVideoStart();
    void onVideoResume();
    void onVideoStop();
    void onVideoLoading();
    void onVideoReady();
    void onVideoLoaded(int duration);
    void onVideoError(AdError error);
    void onVideoPause();
    void onVideoCompleted();
    void onVideoInit();
    void onVideoClicked();
}
