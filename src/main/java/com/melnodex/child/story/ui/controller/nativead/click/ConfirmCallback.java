/*
 * Runs after the user confirms a Baidu ad click: it reports an onClick event under the listener's
 * posId and the ad's tag, then tracks the click on the bound view with the current player type.
 */
package com.melnodex.child.story.ui.controller.nativead.click;

import com.melnodex.child.story.share.EventReporter;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.util.ConfirmDialogs;

class ConfirmCallback implements ConfirmDialogs.ConfirmListener {

    final BaiduClickListener outer;

    ConfirmCallback(BaiduClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onConfirm() {
        EventReporter.reportKeyValue(outer.posId, outer.adData.getTag(), "onClick");
        int curPlayerType = PlayerLocator.getPlayer().getPlayerType();
        outer.adData.trackClick(outer.view, curPlayerType);
    }

}
