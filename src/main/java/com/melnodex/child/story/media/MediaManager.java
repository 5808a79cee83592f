package com.melnodex.child.story.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import lib.common.base.log.Logger;

/**
 * Plays one local media file at a time for a preview (a work before it is uploaded), apart from
 * the app's own player; release() frees it.
 */
public class MediaManager {
    /**
     * Holds the application context, so the singleton keeps no activity alive.
     */
    private static MediaManager instance;

    private final Context context;
    private MediaPlayer player;
    private String path;

    private MediaManager(Context context) {
        this.context = context;
    }

    public static synchronized MediaManager getInstance(Context context) {
        if (instance == null) {
            instance = new MediaManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Plays the file from the start, or goes on where it was paused if it is the same file. */
    public void play(String path) {
        try {
            // With no player or a new path, the player is rebuilt. The same path only resumes the
            // player already prepared.
            if (player == null || !path.equals(this.path)) {
                release();
                player = new MediaPlayer();
                player.setDataSource(context, Uri.parse(path));   // a file path or a content address
                // prepare() is synchronous, so play blocks the calling thread until the file is
                // ready.
                player.prepare();
                // The path is stored only after a successful prepare, so it never names a player
                // that failed to load.
                this.path = path;
            }
            player.start();
        } catch (Exception e) {
            Logger.e("MediaManager", "cannot play " + path + ": " + e);
            // Any failure frees the player, so the next play starts over from scratch.
            release();
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
            // The path is cleared with the player, so playing the same path afterwards prepares a
            // new player.
            path = null;
        }
    }
}
