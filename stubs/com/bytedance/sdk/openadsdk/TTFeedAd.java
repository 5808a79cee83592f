// Stand-in for the Pangle (bytedance) ad SDK: there is no ad server here, so every load answers "no ad".
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTFeedAd extends TTNativeAd {
    interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);
        void onVideoError(int errorCode, int extraCode);
        void onVideoAdStartPlay(TTFeedAd ad);
        void onVideoAdPaused(TTFeedAd ad);
        void onVideoAdContinuePlay(TTFeedAd ad);
        void onProgressUpdate(long current, long duration);
        void onVideoAdComplete(TTFeedAd ad);
    }

    void setVideoAdListener(VideoAdListener listener);

    View getAdView();

    int getAdViewWidth();

    int getAdViewHeight();
}
