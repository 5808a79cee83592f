/*
 * Baidu banner controller for the game page that passes every constructor argument unchanged to
 * BaiduBannerController and only supplies the slot name, which depends on whether the backup slot
 * is requested.
 */
package com.melnodex.child.story.ui.controller.ad.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.melnodex.child.story.ui.controller.ad.BaiduBannerController;
import com.melnodex.child.story.ui.controller.ad.refresh.AdListener;

public class BaiduBanner extends BaiduBannerController {

    public BaiduBanner(Context context, String adPlaceId, AdListener listener, ViewGroup adContainer, int adWidth, int adHeight) {
        super(context, adPlaceId, listener, adContainer, adWidth, adHeight);
    }

    @Override
    protected String getAdSlotName(boolean isBackup) {
        return isBackup ? "baidu_dex_game_banner" : "baidu_game_banner";
    }
}
