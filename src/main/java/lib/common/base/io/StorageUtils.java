package lib.common.base.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * File and folder helpers on plain paths. Failures give false, 0, null or an empty result
 * instead of an exception.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static boolean exists(String path) {
        // A null path gives false instead of an exception.
        return path != null && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /** The file's length in bytes, 0 when it does not exist. */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File f = new File(path);
        // A folder also gives 0; only a plain file has a size here.
        return f.isFile() ? f.length() : 0;
    }

    /** The total length of the files under dir. */
    public static long getDirSize(File dir) {
        // A missing path gives 0. A plain file gives its own length, which is where the recursion
        // stops.
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] fs = dir.listFiles();
        // listFiles gives null for a folder that cannot be read; it then counts as 0.
        if (fs != null) {
            for (File f : fs) {
                size += getDirSize(f);
            }
        }
        return size;
    }

    /** A byte count as text: B, K, M or G with up to one decimal. */
    public static String formatSize(long size) {
        // Below 1 K the count is shown whole, e.g. 1000 gives "1000B".
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"K", "M", "G"};
        double v = size;
        int i = -1;
        // Divides at least once and stops at G. For example, 1536 gives "1.5K" and 5368709120
        // gives "5.0G". A count of 2048 G stays "2048.0G".
        do {
            v /= 1024;
            i++;
        } while (v >= 1024 && i < units.length - 1);
        // Locale.US keeps the decimal point a dot whatever the device locale.
        return String.format(Locale.US, "%.1f%s", v, units[i]);
    }

    public static boolean makeDirs(String path) {
        File f = new File(path);
        // True when the folder is already there; mkdirs alone gives false in that case.
        return f.isDirectory() || f.mkdirs();
    }

    /** Makes the folder that will hold path. */
    public static void checkPath(String path) {
        // getParentFile is null for a bare name, and nothing is made then. A failed mkdirs only
        // shows when the file is opened.
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    public static String getParentPath(String path) {
        // Null for a path with no parent part, e.g. "a.txt".
        return new File(path).getParent();
    }

    public static boolean deleteFile(String path) {
        // A folder that still holds entries is not deleted; use delete for that.
        return path != null && new File(path).delete();
    }

    /** Deletes path, a file or a folder with everything in it. */
    public static boolean delete(String path) {
        return path != null && deleteRecursive(new File(path));
    }

    /** Deletes everything inside the folder, keeping the folder. */
    public static void deleteFiles(String dir) {
        // The folder itself stays. Nothing happens when dir is not a readable folder.
        File[] fs = new File(dir).listFiles();
        if (fs != null) {
            for (File f : fs) {
                deleteRecursive(f);
            }
        }
    }

    /**
     * Children go first because File.delete removes only an empty folder. A child that cannot be
     * deleted leaves the folder non-empty, so the final delete gives false.
     */
    private static boolean deleteRecursive(File f) {
        // Null for a plain file, so a file goes straight to delete.
        File[] fs = f.listFiles();
        if (fs != null) {
            for (File c : fs) {
                deleteRecursive(c);
            }
        }
        return f.delete();
    }

    /** The sub-folders of dir. */
    public static List<File> listDirs(String dir) {
        List<File> dirs = new ArrayList<File>();
        // An empty list, never null, when dir is not a readable folder.
        File[] fs = new File(dir).listFiles();
        if (fs != null) {
            for (File f : fs) {
                if (f.isDirectory()) {
                    dirs.add(f);
                }
            }
        }
        return dirs;
    }

    /** The files in dir whose names end with one of the suffixes (all files when none given). */
    public static File[] listFiles(String dir, String[] suffixes) {
        return listFiles(dir, null, suffixes);
    }

    /** The files in dir whose names match the regex (if given) and end with a suffix (if given). */
    public static File[] listFiles(String dir, String regex, String[] suffixes) {
        List<File> out = new ArrayList<File>();
        File[] fs = new File(dir).listFiles();
        if (fs != null) {
            for (File f : fs) {
                // Only plain files are taken. String.matches needs the regex to match the whole
                // name, not just a part.
                if (!f.isFile() || (regex != null && !f.getName().matches(regex))) {
                    continue;
                }
                // No suffix list, or an empty one, takes every file. Otherwise the first suffix
                // that fits ends the loop. Matching is case-sensitive.
                boolean ok = suffixes == null || suffixes.length == 0;
                for (int i = 0; !ok && i < suffixes.length; i++) {
                    ok = f.getName().endsWith(suffixes[i]);
                }
                if (ok) {
                    out.add(f);
                }
            }
        }
        // Never null: an unreadable folder gives an empty array.
        return out.toArray(new File[0]);
    }

    /** Writes data (UTF-8) to path, replacing it; false on failure. */
    public static boolean writeFile(String data, String path) {
        // Makes the missing parent folders first so that a path in a new folder can be opened.
        checkPath(path);
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the old content is replaced, not
            // appended to.
            out = new FileOutputStream(path);
            out.write(data.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The MD5 of the text (UTF-8) as lower-case hex. */
    public static String digest(String text) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] b = md.digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // "& 0xff" so a negative byte prints as two digits, e.g. -1 gives "ff".
            sb.append(String.format(Locale.US, "%02x", x & 0xff));
        }
        return sb.toString();
    }
}
