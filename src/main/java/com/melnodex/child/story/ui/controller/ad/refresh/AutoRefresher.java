/*
 * Repeats onRefresh on a timer through a Handler message that reschedules itself after each call,
 * until stop removes all pending messages. start can run one refresh at once before queuing the
 * first timed one.
 */
package com.melnodex.child.story.ui.controller.ad.refresh;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public abstract class AutoRefresher implements Refresher {
    protected Activity activity;
    /**
     * Shared by all instances: any positive interval other than 30000 given to a constructor
     * changes the delay for every refresher.
     */
    private static int intervalMs = 30000;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onRefresh();
            sendEmptyMessageDelayed(0, intervalMs);
        }
    };

    public AutoRefresher(Activity activity, int intervalMs) {
        this.activity = activity;
        if (intervalMs > 0 && intervalMs != 30000) {
            AutoRefresher.intervalMs = intervalMs;
        }
    }

    @Override
    public void start(boolean refreshOnly) {
        if (refreshOnly) {
            onRefresh();
        }
        handler.sendEmptyMessageDelayed(0, intervalMs);
    }

    @Override
    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    protected abstract void onRefresh();
}
