/*
 * Binds a GDT unified native ad to a container view and routes its event callbacks to logging and
 * EventReporter. The view factory supplies the clickable children, and the SDK registers them
 * inside the container. The listener reports exposure, click, error and status changes under posId
 * and the ad's tag. The show is tracked right after binding, and the SDK object is returned so the
 * caller can destroy it later.
 */
package com.melnodex.child.story.ui.controller.nativead.click;

import android.app.Activity;
import android.view.View;

import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.ad.item.GdtAd;
import com.melnodex.child.story.ui.controller.ad.layout.BaseAdView;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.share.EventReporter;
import lib.common.base.log.Logger;
import com.melnodex.base.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class GdtNativeBinder {

    /**
     * adData must be a GdtAd and adView a NativeAdContainer, or the casts below throw
     * ClassCastException.
     */
    public static NativeUnifiedADData bind(Activity activity, AdData adData, View adView,
                                           final String posId, final String logTag,
                                           BaseAdView viewFactory) {
        Logger.debug(logTag, "");
        // 可点击的view
        List<View> clickViews = new ArrayList<>();
        List<View> list = viewFactory.getAdViews(adData);
        // A null or empty list leaves clickViews empty, so the SDK gets no click targets from the
        // factory.
        if (!CollectionUtil.isEmpty(list)) {
            clickViews.addAll(list);
        }

        NativeUnifiedADData gdtAdItem = ((GdtAd) adData).getAd();
        gdtAdItem.bindAdToView(activity, (NativeAdContainer) adView, null, clickViews);

        gdtAdItem.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                Logger.info(logTag, "onADExposed: ");
                EventReporter.reportKeyValue(posId, adData.getTag(), "onADExposed");
            }

            @Override
            public void onADClicked() {
                Logger.info(logTag, "onADClicked: " + " clickUrl: " + NativeUnifiedADData.ext.get("clickUrl"));
                EventReporter.reportKeyValue(posId, adData.getTag(), "onADClicked");
            }

            @Override
            public void onADError(AdError error) {
                Logger.info(logTag, "onADError error code :" + error.getErrorCode() + "  error msg: " + error.getErrorMsg());
                EventReporter.reportKeyValue(posId, adData.getTag(), "");
            }

            @Override
            public void onADStatusChanged() {
                Logger.info(logTag, "onADStatusChanged: ");
                EventReporter.reportKeyValue(posId, adData.getTag(), "onADStatusChanged");
            }
        });
        // 上报
        int curPlayerType = PlayerLocator.getPlayer().getPlayerType();
        // Unlike the Baidu binder, no view is passed here, and the SDK's own exposure is reported
        // separately in onADExposed.
        adData.trackShow(null, curPlayerType);

        return gdtAdItem;
    }

}
