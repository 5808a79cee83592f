package com.melnodex.child.story.ui.controller.ad;

import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.controller.ad.base.AdListener;

/**
 * Passes a shown banner on to the refresher's listener and counts it under the slot name.
 */
class BannerShownListener extends AdListener {
    private final com.melnodex.child.story.ui.controller.ad.refresh.AdListener listener;
    private final String slotName;

    BannerShownListener(com.melnodex.child.story.ui.controller.ad.refresh.AdListener listener, String slotName) {
        this.listener = listener;
        this.slotName = slotName;
    }

    /**
     * Every show is counted under slotName, even without a listener. closeAbility is dropped, and
     * the listener always gets false.
     */
    @Override
    public void onVisibilityChanged(boolean closeAbility) {
        ShareHelper.onEventWithLabel(slotName, "show");
        if (listener != null) {
            listener.onAdShown(false);
        }
    }
}
