package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.event.DownloadEvents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tells a list page when the download state of its items changed, so it redraws the rows
 * (done / progress / download). Watches from creation on.
 */
public class ListStateController {

    public interface Callback {
        void onCallback(long listId, int status);
    }

    private final Callback callback;

    public ListStateController(Callback callback) {
        this.callback = callback;
        // Subscribed from construction on; ThreadMode.MAIN delivers events on the main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * The event names no list, so -1 stands for every list; the status is the number of finished
     * downloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadsChanged(DownloadEvents.Changed event) {
        // The finished downloads are counted again on each change event.
        callback.onCallback(-1, ContentManager.getInstance().getHisDataHelper().countDownloaded());
    }
}
