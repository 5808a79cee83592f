// Stand-in for the CocosPlay SDK's file helpers (com.cocos.play.magic.o): file checks, reading a
// JSON file, copying files, clearing a folder; no CocosPlay service is reached.
package com.cocos.play.magic;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class o {

    /** Whether the file exists. */
    public static boolean a(String path) {
        return path != null && new File(path).isFile();
    }

    /** Makes the folder, and deletes the files in it whose names the list does not hold. */
    public static void a(String dir, ArrayList keep) {
        File folder = new File(dir);
        folder.mkdirs();
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile() && (keep == null || !keep.contains(f.getName()))) {
                f.delete();
            }
        }
    }

    /** Copies a file; false when it fails. */
    public static boolean c(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The file's JSON, or null when it can't be read. */
    public static JSONObject f(String path) {
        try (InputStream in = new FileInputStream(path)) {
            byte[] data = new byte[(int) new File(path).length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            return new JSONObject(new String(data, 0, off, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /** The server URL as given. */
    public static String g(String url) {
        return url;
    }
}
