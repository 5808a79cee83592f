/*
 * Wires a Baidu native ad to its view: a tap starts the confirm flow, and the show is tracked and
 * reported as soon as bind runs.
 */
package com.melnodex.child.story.ui.controller.nativead.click;

import android.app.Activity;
import android.view.View;

import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.share.EventReporter;
import lib.common.base.log.Logger;

public class BaiduNativeBinder {

    public static void bind(Activity activity, AdData adData, View view, String posId, String logTag) {
        view.setOnClickListener(new BaiduClickListener(activity, adData, posId, view));
        Logger.debug(logTag, "");
        int curPlayerType = PlayerLocator.getPlayer().getPlayerType();
        // The impression carries the view and the current player type; ConfirmCallback sends the
        // same pair when a click is confirmed.
        adData.trackShow(view, curPlayerType);
        EventReporter.reportKeyValue(posId, adData.getTag(), "");
    }


}
