// Stand-in for the Pangle (bytedance) ad SDK: there is no ad server here, so every load answers "no ad".
package com.bytedance.sdk.openadsdk;

import android.view.View;

/** A rendered template ad; the stand-in never loads one. */
public interface TTNativeExpressAd {
    void setSlideIntervalTime(int intervalMs);

    View getExpressAdView();

    void render();

    void destroy();
}
