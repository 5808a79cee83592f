/*
 * Adapts BaiduBannerAdView to the Refresher interface: start shows the banner and stop tears it
 * down. A BannerShownListener counts each shown ad and forwards it to the given listener.
 */
package com.melnodex.child.story.ui.controller.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.melnodex.child.story.ui.controller.ad.refresh.AdListener;
import com.melnodex.child.story.ui.controller.ad.refresh.Refresher;

/**
 * Baidu banner driven as a Refresher.
 */
public class BaiduBannerController implements Refresher {
    private final BaiduBannerAdView bannerView;

    public BaiduBannerController(Context context, String adPlaceId, AdListener listener, ViewGroup adContainer,
                                 int adWidth, int adHeight) {
        // Shows are counted under the non-backup name "baidu_banner" unless a subclass overrides
        // getAdSlotName.
        bannerView = new BaiduBannerAdView(context, adPlaceId,
                new BannerShownListener(listener, getAdSlotName(false)), adContainer, adWidth, adHeight);
    }

    /**
     * The name the banner's events are counted under.
     */
    protected String getAdSlotName(boolean isBackup) {
        return isBackup ? "baidu_dex_banner" : "baidu_banner";
    }

    @Override
    public void start(boolean refreshOnly) {
        // refreshOnly is ignored, and a second start while the banner exists does nothing.
        bannerView.setVisible(true);
    }

    @Override
    public void stop() {
        bannerView.setVisible(false);
    }
}
