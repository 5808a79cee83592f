// Stand-in for the GDT (Tencent) ad SDK: there is no ad server here, so every load answers "no ad".
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {
    void onADExposed();
    void onADClicked();
    void onADError(AdError error);
    void onADStatusChanged();
}
