package com.melnodex.child.story.ui.controller.ad;

import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.ad.item.AdLoadListener;

/**
 * One ad request of AdController: a ready ad goes to the controller, a failure hides the ad area.
 */
class AdStartTask implements AdLoadListener {
    final AdController adController;

    AdStartTask(AdController adController) {
        this.adController = adController;
    }

    @Override
    public void onItemReady(AdData item) {
        adController.onAdReady(item);
    }

    /**
     * A failure is not handled here. The hide runs as a task posted to the controller, and this
     * request is passed along with it.
     */
    @Override
    public void onLoadError(int errCode) {
        adController.post(new AdController.HideAdOnErrorTask(this));
    }
}
