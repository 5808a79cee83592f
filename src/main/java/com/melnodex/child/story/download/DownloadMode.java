/*
 * Download modes as bit flags: Cache is 1, Download is 2 and CAndD is 3, their union. The class
 * converts between an int, a set of modes and a single constant.
 */
package com.melnodex.child.story.download;

import java.util.EnumSet;
import java.util.Set;

public enum DownloadMode {

    Cache(1), Download(2), CAndD(3);

    private int flags;

    DownloadMode(int flags) {
        this.flags = flags;
    }

    public static DownloadMode fromValue(int value) {
        if (value == 1)
            return Cache;
        else if (value == 2)
            return Download;
        else if (value == 3)
            return CAndD;
        // Any other value falls back to Download, including 0 from an empty set.
        return Download;
    }

    public static DownloadMode fromSet(Set<DownloadMode> modes) {
        int flags = 0;
        for (DownloadMode m : modes) {
            flags |= m.getFlags();
        }
        return DownloadMode.fromValue(flags);
    }

    /**
     * CAndD contains Download because 3 & 2 == 2. Cache does not contain CAndD because 1 & 3 == 1.
     */
    public boolean contains(DownloadMode m) {
        int f = m.getFlags();
        return (flags & f) == f;
    }

    /**
     * CAndD yields all three constants, since each of their flags is a subset of 3.
     */
    public EnumSet<DownloadMode> toSet() {
        EnumSet<DownloadMode> modes = EnumSet.noneOf(DownloadMode.class);
        for (DownloadMode m : DownloadMode.values()) {
            int f = m.getFlags();
            if ((flags & f) == f) {
                modes.add(m);
            }
        }
        return modes;
    }

    public int getFlags() {
        return flags;
    }
}
