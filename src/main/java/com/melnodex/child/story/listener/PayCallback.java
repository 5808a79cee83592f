/*
 * A no-op StoryLoadListener: both callbacks ignore their arguments, so subclasses override only
 * what they need.
 */
package com.melnodex.child.story.listener;

import com.melnodex.child.story.pay.model.PayChannel;

public class PayCallback implements StoryLoadListener {

    @Override
    public void onStoryDataLoaded(String vipMsg, int resId, int succCount, int failCount) {

    }

    @Override
    public void onStoryChanged(PayChannel channel, boolean payed) {

    }
}
