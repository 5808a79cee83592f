/*
 * Keeps play lists in a map by album id, loading each from its JSON file under the cache folder on
 * first lookup and rewriting it on every save or index change. Each write also stores the list's
 * id in a separate file, so after a restart the last playing list can still be found. current is
 * the list saved last in this run.
 */
package com.melnodex.child.story.data.manager;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.parser2.MediaPageParser;
import com.melnodex.child.story.media.playlist.Playlist;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio play lists and where each one stopped, kept per album id in memory and in files under
 * the cache folder, so that playback can go on after a restart.
 */
public enum AudioRepository {
    Ins;

    /**
     * Gives the file playlist_last.json, which holds only the id of the list written last, e.g.
     * "42".
     */
    private static final String LAST = "last";

    private final Map<Integer, Playlist> playlists = new HashMap<>();
    private Playlist current;

    /**
     * Looks in memory first, then in the file; a list read from disk is kept in the map, while a
     * missing or unparsable file gives null and is read again on the next call.
     */
    public synchronized Playlist getPlaylist(int parentId) {
        Playlist playlist = playlists.get(parentId);
        if (playlist == null) {
            playlist = read(parentId);
            if (playlist != null) {
                playlists.put(parentId, playlist);
            }
        }
        return playlist;
    }

    /**
     * Before anything is saved in this run, current is null and the list named in the last file is
     * used.
     */
    public Playlist getPlaylist() {
        return current != null ? current : getLastPlaylist();
    }

    public synchronized Playlist getLastPlaylist() {
        String last = readText(file(LAST));
        if (last == null) {
            return null;
        }
        try {
            return getPlaylist(Integer.parseInt(last.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Playlist getHistoryList() {
        return getLastPlaylist();
    }

    public Playlist findPlaylist(int parentId) {
        return getPlaylist(parentId);
    }

    public Playlist getPlaylistFor(int parentId) {
        return getPlaylist(parentId);
    }

    public Playlist getRecord(int parentId) {
        return getPlaylist(parentId);
    }

    public Playlist getPlayInfo(int parentId) {
        return getPlaylist(parentId);
    }

    public synchronized void savePlaylist(Playlist playlist) {
        if (playlist == null) {
            return;
        }
        current = playlist;
        playlists.put(playlist.getBeanId(), playlist);
        write(playlist);
    }

    public void savePlayList(CommonBean parent, int index, FilterableList<CommonBean> list) {
        if (list == null) {
            return;
        }
        savePlaylist(new Playlist(parent, list, index));
    }

    public void setCurrentList(FilterableList<CommonBean> list) {
        if (list instanceof Playlist) {
            savePlaylist((Playlist) list);
        } else if (list != null) {
            // A list that is not a Playlist is wrapped with the current list's currentBean as its
            // parent and index 0, or with a null parent when nothing is current.
            savePlaylist(new Playlist(current == null ? null : current.currentBean, list, 0));
        }
    }

    public void onPlay(CommonBean bean, int index, FilterableList<CommonBean> list) {
        if (bean == null || list == null) {
            return;
        }
        // The parent holds only the played bean's parentPid as its id; its other fields stay at
        // CommonBean's defaults.
        CommonBean parent = new CommonBean();
        parent.resourceId = bean.parentPid;
        savePlaylist(new Playlist(parent, list, index));
    }

    public synchronized void setIndex(int index) {
        // Does nothing until a list has been saved in this run, even when getPlaylist() found one
        // on disk.
        if (current != null) {
            current.setIndex(index);
            write(current);
        }
    }

    public void saveIndex(int index) {
        setIndex(index);
    }

    public void updatePlayIndex(int index) {
        setIndex(index);
    }

    private static File file(Object name) {
        // Uses folder 11 of StoragePaths; e.g. id 42 gives playlist_42.json.
        return new File(StoragePaths.getDir(11), "playlist_" + name + ".json");
    }

    private static void write(Playlist playlist) {
        try {
            JSONObject json = MediaPageParser.Ins.serialize(playlist);
            writeText(file(playlist.getBeanId()), json.toString());
            // The last file is written only after the list file succeeds; any failure is printed
            // and dropped, so memory can then hold a state the files lack.
            writeText(file(LAST), String.valueOf(playlist.getBeanId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Playlist read(int parentId) {
        String text = readText(file(parentId));
        if (text == null) {
            return null;
        }
        try {
            return MediaPageParser.Ins.parse(new JSONObject(text));
        } catch (Exception e) {
            return null;
        }
    }

    private static String readText(File file) {
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // Fills a buffer sized to the file until it is full or the stream ends, decoding only
            // the bytes read; a missing file or read error gives null.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeText(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
