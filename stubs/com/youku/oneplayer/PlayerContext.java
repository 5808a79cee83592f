// Stand-in for the Youku one-player's context (com.youku.oneplayer.PlayerContext): the player's
// activity and its event bus.
package com.youku.oneplayer;

import android.app.Activity;

import com.youku.kubus.EventBus;

public class PlayerContext {

    private final Activity activity;

    private final EventBus eventBus = new EventBus();

    public PlayerContext(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public EventBus getEventBus() {
        return eventBus;
    }
}
