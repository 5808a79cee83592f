/*
 * Registers a Toutiao native ad on its view through the SDK's registerViewForInteraction, using
 * the same view as both the click target and the creative target. The interaction listener logs
 * the ad title and reports each click, creative click and show under posId and the ad's tag. bind
 * itself also reports once after registration.
 */
package com.melnodex.child.story.ui.controller.nativead.click;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeAd;

import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.ad.item.TtAd;
import com.melnodex.child.story.share.EventReporter;
import lib.common.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ToutiaoNativeBinder {

    /**
     * adData must be a TtAd and adView a ViewGroup, or the casts throw ClassCastException.
     */
    public static void bind(final Activity activity, final AdData adData, final View adView,
                            final String posId, final String logTag) {
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adView);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(adView);

        // 将创意按钮和广告view绑定
        TTNativeAd gdtAdItem = ((TtAd) adData).getAd();
        gdtAdItem.registerViewForInteraction((ViewGroup) adView, clickViews, creativeViews,
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        // A null ad skips only the title log; the report is sent either way.
                        if (ad != null) {
                            Logger.debug(logTag, "" + ad.getTitle() + "");
                        }
                        EventReporter.reportKeyValue(posId, adData.getTag(), "");
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        if (ad != null) {
                            Logger.debug(logTag, "" + ad.getTitle() + "");
                        }
                        EventReporter.reportKeyValue(posId, adData.getTag(), "");
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        if (ad != null) {
                            Logger.debug(logTag, "" + ad.getTitle() + "");
                        }
                        EventReporter.reportKeyValue(posId, adData.getTag(), "");
                    }
                });

        //apk下载
        if (gdtAdItem.getInteractionType() == 4) {
            gdtAdItem.setActivityForDownloadApp(activity);
        }
        // This runs at bind time and is separate from the onAdShow callback.
        EventReporter.reportKeyValue(posId, adData.getTag(), "");
    }

}
