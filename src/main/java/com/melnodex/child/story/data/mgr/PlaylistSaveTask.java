/*
 * Runs on the thread pool to persist one playlist. It serializes the playlist with
 * CurPlaylistParser and writes the text to the file that HistoryDataMgr names for the pid.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.child.story.util.FileUtils;
import com.melnodex.child.story.data.parser.CurPlaylistParser;
import com.melnodex.child.story.media.data.CurPlaylist;

import org.json.JSONObject;

class PlaylistSaveTask implements Runnable {
    final HistoryDataMgr mgr;
    final CurPlaylist playlist;
    final int pid;

    PlaylistSaveTask(HistoryDataMgr historyDataMgr, CurPlaylist curPlaylist, int i) {
        this.mgr = historyDataMgr;
        this.playlist = curPlaylist;
        this.pid = i;
    }

    @Override
    public void run() {
        JSONObject json = CurPlaylistParser.Ins.serialize(this.playlist);
        // A null serialization writes nothing, and any failure while writing is ignored, leaving
        // the previous file as it was.
        if (json != null) {
            try {
                FileUtils.writeString(this.mgr.getPlaylistFile(this.pid), json.toString());
            } catch (Throwable th) {
            }
        }
    }
}
