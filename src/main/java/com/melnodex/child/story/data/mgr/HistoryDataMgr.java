/*
 * Remembers the last played playlist and the position within it. The data is keyed by a pid, which
 * is the parent bean's resourceId when that parent has method 15 and 0 otherwise. The current pid
 * and the index for each pid go into preferences. The playlist itself is written as JSON to a file
 * named from the pid, using a thread-pool job, and mCurPlaylist keeps the last saved or loaded
 * playlist in memory.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.child.story.util.FileUtils;
import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.parser.CurPlaylistParser;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.event.PlayerStateEvent;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.base.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public enum HistoryDataMgr {
    Ins;
    
    private static final String FILE_NAME = "lastPlaylist";
    private static final String TAG = "HistoryDataMgr";
    private CurPlaylist mCurPlaylist = null;
    private boolean mLoadOnce = false;

    /**
     * The "more" flag is copied from books only when books is non-null.
     */
    public void save(CommonBean curBean, int index, DuoList<CommonBean> books) {
        CurPlaylist playlist = new CurPlaylist(curBean, books, index);
        if (books != null) {
            playlist.setHasMore(books.HasMore());
        }
        save(playlist);
    }

    /**
     * For example, a parent with method 15 and resourceId 7 gives pid 7, while a null parent gives
     * pid 0. The index is written at once, before the playlist write is queued.
     */
    public void save(CurPlaylist playlist) {
        int pid;
        CommonBean parent = playlist.mParentBook;
        if (parent == null || parent.method != 15) {
            pid = 0;
        } else {
            pid = parent.resourceId;
        }
        updateIndex(pid, playlist.getCurIndex());
        savePlaylist(pid, playlist);
    }

    public CurPlaylist readOnly() {
        return this.mCurPlaylist;
    }

    /**
     * Only the first call reads the saved pid and loads from it, and any later call returns null.
     * Use readOnly for the cached copy.
     */
    public CurPlaylist load() {
        CurPlaylist playlist;
        CurPlaylist curPlaylist = null;
        if (this.mLoadOnce) {
            playlist = null;
        } else {
            this.mLoadOnce = true;
            int pid = PreferenceUtils.getInt("key_cur_play_pid", 0);
            if (pid >= 0) {
                curPlaylist = load(pid);
            }
            playlist = curPlaylist;
        }
        return playlist;
    }

    /**
     * The cached playlist is reused when its collection id matches pid, so no file read is needed.
     * Either way, the index is reset from the preference for that pid, which defaults to 0.
     */
    public CurPlaylist load(int pid) {
        CurPlaylist playlist;
        if (this.mCurPlaylist == null || this.mCurPlaylist.getCollectionId() != pid) {
            playlist = loadPlaylist(pid);
        } else {
            playlist = this.mCurPlaylist;
        }
        if (playlist != null) {
            this.mCurPlaylist = playlist;
            playlist.setCurIndex(PreferenceUtils.getInt("key_col_last_bean_" + pid, 0));
        }
        return playlist;
    }

    /**
     * Posts a PlayerStateHolder event so listeners see the new index. Nothing happens while no
     * playlist is cached.
     */
    public void updateIndex(int news) {
        if (this.mCurPlaylist != null) {
            CommonBean parent = this.mCurPlaylist.mParentBook;
            int pid = 0;
            if (!(parent == null || parent.method != 15)) {
                pid = parent.resourceId;
            }
            updateIndex(pid, news);
            EventBus.getDefault().post(new PlayerStateEvent.PlayerStateHolder(this.mCurPlaylist));
        }
    }

    private void updateIndex(int pid, int index) {
        PreferenceUtils.putInt("key_cur_play_pid", pid);
        PreferenceUtils.putInt("key_col_last_bean_" + pid, index);
    }

    private void savePlaylist(int pid, CurPlaylist playlist) {
        // A playlist that equal() considers unchanged is not written again. The cache is updated
        // before the write is queued, so readOnly returns the new playlist straight away.
        if (this.mCurPlaylist == null || !this.mCurPlaylist.equal(playlist)) {
            this.mCurPlaylist = playlist;
            DuoThreadPool.execute(DuoThreadPool.JobType.NORMAL, new PlaylistSaveTask(this, playlist, pid));
        }
    }

    /**
     * For example, pid 0 gives "lastPlaylist_0".
     */
    final String getPlaylistFile(int pid) {
        return FILE_NAME + "_" + pid;
    }

    private CurPlaylist loadPlaylist(int pid) {
        CurPlaylist _play = null;
        String content = FileUtils.readFileAsString(getPlaylistFile(pid));
        // Gives null when the file is empty or missing, or when its content fails to parse as
        // JSON.
        if (!StringUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject != null) {
                    return CurPlaylistParser.Ins.parse(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return _play;
    }
}
