// Stand-in for the Baidu ad SDK: there is no ad server here, so every load answers "no ad".
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;

/** One loaded native ad; the stand-in never loads one. */
public interface NativeResponse {
    interface AdInteractionListener {
        void onAdUnionClick();
        void onAdClick();
        void onADExposed();
        void onADExposureFailed(int reason);
        void onADStatusChanged();
    }

    String getTitle();
    String getDesc();
    String getImageUrl();
    String getIconUrl();
    String getBaiduLogoUrl();
    boolean isAdAvailable(Context context);
    void registerViewForInteraction(View view, AdInteractionListener listener);
    void handleClick(View view, boolean confirmDownload);
}
