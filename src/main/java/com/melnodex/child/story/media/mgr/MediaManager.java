package com.melnodex.child.story.media.mgr;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.player.BasePlayer;
import com.melnodex.child.story.media.player.PlayerManager;

import java.util.ArrayList;

/**
 * The player's list as the player pages read it; it is the one PlayerManager, so its list and
 * index are those that MediaPlayManager sets.
 */
public abstract class MediaManager extends BasePlayer {

    public static MediaManager getInstance() {
        // Returns PlayerManager's single instance, the same object MediaPlayManager.getInstance
        // gives.
        return PlayerManager.getInstance();
    }

    /** The items of the current list, or null while none is set. */
    public ArrayList<CommonBean> getList() {
        return getPlaylist();
    }

    /** The id of the album (or category) the list belongs to; -1 while no list is set. */
    public int getParentId() {
        // A value of -1 means no list; check for it before looking the id up.
        return getBeanId();
    }
}
