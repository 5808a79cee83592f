// Stand-in for the GDT (Tencent) ad SDK: there is no ad server here, so every load answers "no ad".
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.NoAd;

/** A banner slot; loading answers "no ad", so it stays empty. */
public class UnifiedBannerView extends FrameLayout {
    private UnifiedBannerADListener listener;
    private int refreshSeconds;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void setRefresh(int seconds) {
        this.refreshSeconds = seconds;
    }

    /**
     * Always answers no ad, where the GDT SDK would fetch a banner.
     */
    public void loadAD() {
        NoAd.answer(new NoAd.Receiver() {
            @Override
            public void onNoAD(AdError error) {
                if (listener != null) listener.onNoAD(error);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
