package com.gallavia.ksing.db;

import com.melnodex.child.story.media.playlist.Playlist;
import com.gallavia.ksing.bean.WeiBo;

import java.util.ArrayList;

/**
 * Storage contract for the WeiBo player list, favourite checks, and playlists saved and loaded by
 * name.
 */
public interface Database {
    public void addToPlayerList(WeiBo singer);
    public ArrayList<WeiBo> getPlayerList();
    public void removeFromPlayerList(WeiBo singer);
    public void removeAllFromPlayerList();
    public boolean isFavorited(WeiBo singer);

    public void savePlaylist(Playlist playlist, String name);
    public Playlist loadPlaylist(String name);
    public ArrayList<String> getAvailablePlaylists();

    public boolean playlistExists(String name);
    public void deletePlaylist(String name);
}
