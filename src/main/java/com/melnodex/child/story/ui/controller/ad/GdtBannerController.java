package com.melnodex.child.story.ui.controller.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.melnodex.child.story.ui.controller.ad.refresh.AdListener;
import com.melnodex.child.story.ui.controller.ad.refresh.Refresher;

/**
 * GDT banner driven as a Refresher; the SDK itself turns to a new ad every refreshInterval
 * milliseconds while it is started.
 */
public class GdtBannerController implements Refresher {
    private final GdtBannerAdView bannerView;

    public GdtBannerController(Activity activity, String adPlaceId, AdListener listener, ViewGroup adContainer,
                               int refreshInterval, int adWidth, int adHeight) {
        // getAdSlotName runs during construction, so an override must not depend on subclass
        // fields, which are not set yet.
        bannerView = new GdtBannerAdView(activity, adPlaceId, new BannerShownListener(listener, getAdSlotName(false)),
                adContainer, refreshInterval, adWidth, adHeight);
    }

    /**
     * The name the banner's events are counted under.
     */
    protected String getAdSlotName(boolean isBackup) {
        return isBackup ? "gdt_dex_banner" : "gdt_banner";
    }

    /**
     * refreshOnly is ignored, because turning to new ads is left to the SDK. A second start keeps
     * the existing banner.
     */
    @Override
    public void start(boolean refreshOnly) {
        bannerView.setVisible(true);
    }

    @Override
    public void stop() {
        bannerView.setVisible(false);
    }
}
