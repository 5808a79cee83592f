/*
 * Unpacks a zip into a folder entry by entry, and deletes files by path; the face model setup
 * calls both.
 */
package com.gallavia.ksing.huajiao.effsurpport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the face model archive.
 */
class ModelArchive {
    /**
     * Unpacks every entry of zipPath under dir; entries that would land outside dir are skipped.
     */
    static boolean unzip(String zipPath, String dir) {
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
            // The trailing separator stops a sibling folder whose name merely begins with dir's
            // name from passing the prefix test.
            String root = new File(dir).getCanonicalPath() + File.separator;
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Canonical paths resolve ".." parts, so an entry such as ../x is caught here.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file may come before its folder's own entry, or with no such entry, so its
                // parents are made here.
                out.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(out);
                int n;
                while ((n = in.read(buf)) > 0) {
                    fos.write(buf, 0, n);
                }
                fos.close();
            }
            in.close();
            return true;
        } catch (IOException e) {
            // Any I/O failure gives false.
            return false;
        }
    }

    static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
