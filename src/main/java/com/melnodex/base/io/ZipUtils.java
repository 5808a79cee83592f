/*
 * Extracts a zip archive entry by entry into a target directory, creating directories as needed.
 * Each entry's path is checked against the directory before anything is written.
 */
package com.melnodex.base.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {

    private ZipUtils() {
    }

    /** Extracts every entry of the zip file into dir; entries leaving dir are skipped. */
    public static void unzip(String zipPath, String dir) throws IOException {
        File root = new File(dir);
        // The trailing separator makes the prefix check match whole directory names: without it, a
        // root of /data/x would also accept /data/xy/file.
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            byte[] buf = new byte[8192];
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                File out = new File(root, e.getName());
                // Canonical paths resolve ".." and links, so an entry named "../a.txt" lands
                // outside the root and is skipped.
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Archives need not list a file's directories as entries, so the parent is created
                // before the file is opened.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // this copies just that entry.
                    copy(in, os, buf);
                } finally {
                    os.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buf) throws IOException {
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
