// Stand-in for the GDT (Tencent) ad SDK: there is no ad server here, so every load answers "no ad".
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError error);
    void onADReceive();
    void onADClosed();
}
