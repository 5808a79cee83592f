package com.gallavia.ksing.changeface;

import android.os.Handler;
import android.os.Message;

/**
 * Redraws the page's cells when a face effect package has been downloaded.
 */
class StarPageHandler extends Handler {
    final ChangeFacePageStar owner;

    StarPageHandler(ChangeFacePageStar owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other messages are ignored. The adapter check covers a download that finishes while no
        // adapter is set.
        if (msg.what == ChangeFacePageStar.DOWN_OVER && owner.adapter != null) {
            owner.adapter.notifyDataSetChanged();
        }
    }
}
