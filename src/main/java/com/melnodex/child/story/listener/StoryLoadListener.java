/*
 * Observer for story changes and loaded story data, carrying a PayChannel with its paid flag, or
 * counts.
 */
package com.melnodex.child.story.listener;

import com.melnodex.child.story.observer.BaseObserver;
import com.melnodex.child.story.pay.model.PayChannel;

public interface StoryLoadListener extends BaseObserver {
    void onStoryChanged(PayChannel pay, boolean payed);

    void onStoryDataLoaded(String vipMsg, int resId, int succCount, int failCount);
}
