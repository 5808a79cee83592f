package com.melnodex.child.story.media.mgr;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.player.PlayerManager;

/**
 * The player as the player pages name it: PlayerManager, with the former names of its getters.
 */
public abstract class MediaPlayManager extends MediaManager {

    public static MediaPlayManager getInstance() {
        // Either getInstance hands out PlayerManager's instance, so both names see the same list
        // and position.
        return PlayerManager.getInstance();
    }

    /** The item at the current position. */
    public CommonBean getCurBean() {
        return getCurrent();
    }

    /** The album (or category) bean that owns the list. */
    public CommonBean getParentBean() {
        return getBean();
    }
}
