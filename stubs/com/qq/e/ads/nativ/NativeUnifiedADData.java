// Stand-in for the GDT (Tencent) ad SDK: there is no ad server here, so every load answers "no ad".
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One loaded native ad; the stand-in never loads one. */
public interface NativeUnifiedADData {
    Map<String, String> ext = new HashMap<>();

    String getTitle();
    String getImgUrl();
    String getIconUrl();
    boolean isAppAd();
    int getAppStatus();
    int getProgress();
    int getAdPatternType();
    String getECPMLevel();
    void setDownloadConfirmListener(DownloadConfirmListener listener);
    void setNativeAdEventListener(NativeADEventListener listener);
    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews);
    void bindMediaView(MediaView view, VideoOption option, NativeADMediaListener listener);
    void resume();
    void destroy();
}
