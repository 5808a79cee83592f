package com.melnodex.child.story.media.data;

import com.melnodex.child.story.data.BeanList;
import com.melnodex.child.story.data.CommonBean;

/**
 * The list a player plays, as the player pages name it: a page list of beans with a current
 * position. media.playlist.Playlist is the one in use.
 */
public abstract class MediaList extends BeanList<CommonBean> {
    /**
     * Kept fixed so serialized lists still read back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The current position, repaired when stale: -1 for an empty list, 0 for any other index out
     * of range.
     */
    public abstract int getCurIndex();
}
