/*
 * GDT banner controller for the game page that passes its arguments, including the refresh
 * interval, unchanged to GdtBannerController and only supplies the slot name, which depends on
 * whether the backup slot is requested.
 */
package com.melnodex.child.story.ui.controller.ad.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.melnodex.child.story.ui.controller.ad.GdtBannerController;
import com.melnodex.child.story.ui.controller.ad.refresh.AdListener;

public class GdtBanner extends GdtBannerController {

    public GdtBanner(Activity activity, String adPlaceId, AdListener listener, ViewGroup adContainer, int refreshInterval, int adWidth, int adHeight) {
        super(activity, adPlaceId, listener, adContainer, refreshInterval, adWidth, adHeight);
    }

    @Override
    protected String getAdSlotName(boolean isBackup) {
        return isBackup ? "gdt_dex_game_banner" : "gdt_game_banner";
    }
}
