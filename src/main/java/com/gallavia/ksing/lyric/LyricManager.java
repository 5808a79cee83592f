package com.gallavia.ksing.lyric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Holds the lyric of the song being sung and the player that moves it.
 */
public class LyricManager {

    private static final LyricManager sInstance = new LyricManager();

    public static LyricManager getInstance() {
        return sInstance;
    }

    private LyricPlayer player;
    private Lyric currentLyric;

    public void setPlayer(LyricPlayer player) {
        this.player = player;
    }

    public void setLyricPlayer(LyricPlayer player) {
        setPlayer(player);
    }

    public void setController(LyricPlayer player) {
        setPlayer(player);
    }

    public Lyric getCurrentLyric() {
        return currentLyric;
    }

    /**
     * Loads the lyric from a file; null (or a file that can't be read) leaves no lyric.
     */
    public void loadFile(File file) {
        // Cleared first, so a null file or a failed read leaves no lyric rather than the previous
        // one.
        currentLyric = null;
        if (file == null) {
            return;
        }
        try {
            // Read whole as UTF-8; an IOException ends here and leaves no lyric.
            loadLyric(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses content as the current lyric; source is the file it came from, if any.
     */
    public void loadLyric(String content, File source) {
        currentLyric = content == null ? null : new Lyric(content);
    }

    public long getTime() {
        // 0 when no player is set.
        return player == null ? 0 : player.getTime();
    }

    public void release() {
        // The player stays set, but it is left with no lyric and its time reset to 0.
        currentLyric = null;
        if (player != null) {
            player.setLyric(null);
            player.reset();
        }
    }
}
