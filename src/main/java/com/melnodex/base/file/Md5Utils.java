/*
 * Streams a file through an MD5 digest in 8 KB chunks, so large files are never held in memory,
 * and turns the 16-byte result into a 32-character hex string.
 */
package com.melnodex.base.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class Md5Utils {

    private Md5Utils() {
    }

    /** The MD5 of the file's content as lower-case hex, or null when it cannot be read. */
    public static String fileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // The mask turns the signed byte into 0 to 255, so %02x gives two digits: byte -1
                // becomes "ff" and 10 becomes "0a"; Locale.US keeps the digits ASCII.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            // A missing file ends here too, because FileNotFoundException is an IOException.
            return null;
        } finally {
            // in is still null when the file could not be opened.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
