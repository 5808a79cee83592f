/*
 * Gives player implementations the read side of the current playlist: each getter fetches the list
 * through getPlaylist, returns -1 or null when no list is set, and otherwise delegates to the
 * Playlist. Subclasses fill the protected playlist field and implement playList, which decides how
 * a list starts playing.
 */
package com.melnodex.child.story.media.player;

import android.app.Activity;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.media.playlist.Playlist;

public abstract class BasePlayer implements PlayerApi {
    /**
     * Stays null until a subclass assigns a list, which is why every getter below checks for null
     * first.
     */
    protected Playlist playlist = null;

    @Override
    public int getIndex() {
        // ensureIndex can rewrite the stored index: an out-of-range value becomes 0, or -1 on an
        // empty list, before it is returned.
        Playlist list = getPlaylist();
        if (list == null) {
            return -1;
        }
        return list.ensureIndex();
    }

    @Override
    public CommonBean getBean(){
        // Returns the list's album-level bean, not the item at the current index that getCurrent
        // returns.
        Playlist list = getPlaylist();
        if (list == null) {
            return null;
        }
        return list.currentBean;
    }

    @Override
    public int getCurrentId() {
        Playlist list = getPlaylist();
        if (list == null) {
            return -1;
        }
        return list.getCurrentId();
    }

    @Override
    public CommonBean getCurrent() {
        Playlist list = getPlaylist();
        if (list == null) {
            return null;
        }
        return list.getCurrent();
    }

    @Override
    public int getBeanId() {
        Playlist list = getPlaylist();
        if (list == null) {
            return -1;
        }
        return list.getBeanId();
    }


    @Override
    public Playlist getPlaylist() {
        return playlist;
    }

    @Override
    public CommonBean getPlayingBean() {
        // Unlike getCurrent, an item whose link is open is swapped for the bean that link
        // resolves.
        Playlist list = getPlaylist();
        if (list == null) {
            return null;
        }
        return list.getResolvedCurrent();
    }

    @Override
    public int getPlayerType() {
        return AppConfig.PLAYER_TYPE;
    }

    @Override
    public abstract boolean playList(Activity act, CommonBean bean, FilterableList<CommonBean> list, int index);

}
