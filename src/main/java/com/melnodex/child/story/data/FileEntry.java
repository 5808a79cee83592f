/*
 * Pairs a File with a display name and checked and visible flags. Entries sort by name with
 * unnamed entries first, and a static helper tests whether a directory has any non-hidden
 * subdirectory.
 */
package com.melnodex.child.story.data;

import java.io.File;

import com.melnodex.base.utils.StringUtils;

public class FileEntry implements Comparable<FileEntry> {
    public File file;
    public String name;
    public boolean checked;
    public boolean visible;

    /**
     * A null dir, or one whose listing returns null (not a directory, or unreadable), gives false.
     * Entries whose names start with "." are skipped, so a directory holding only ".git" gives
     * false.
     */
    public static boolean hasSubDirectory(File dir) {
        if (dir == null) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File f : files) {
            if (!f.getName().startsWith(".") && f.isDirectory()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int compareTo(FileEntry another) {
        // If another.name is null while this name is set, the unnamed entry sorts first.
        if (!StringUtils.isEmpty(name))
            return StringUtils.isEmpty(another.name) ? 1 : name.compareTo(another.name);
        // Reached when this name is null or empty. Two unnamed entries compare as 0, and an
        // unnamed entry before a named one gives -1. For example, "" against "b" returns -1.
        return StringUtils.isEmpty(another.name)?0:-1;
    }
}
