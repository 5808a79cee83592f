package com.melnodex.child.story.ui.util.cache;

/**
 * Where paid videos are kept: under a hidden name in the primary folder, and under a playable
 * name in the secondary folder while they play. Each folder is a StoragePaths number.
 */
public enum CacheCipher {
    /**
     * Folder 13 holds the hidden copies and folder 24 the playable ones; both are StoragePaths
     * numbers.
     */
    ENCRYPT_100(13, 24);

    private final int primaryDir;
    private final int secondaryDir;

    CacheCipher(int primaryDir, int secondaryDir) {
        this.primaryDir = primaryDir;
        this.secondaryDir = secondaryDir;
    }

    public int getPrimaryDir() {
        return primaryDir;
    }

    public int getSecondaryDir() {
        return secondaryDir;
    }
}
