package com.gallavia.ksing.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;

import com.melnodex.child.story.App;

import java.io.File;

/**
 * Karaoke folders (work files, songs, temporary files) and dp conversion.
 */
public class DpUtil {

    /** Free space below which recording is refused, in bytes. */
    private static final long MIN_FREE_SPACE = 50L * 1024 * 1024;

    /**
     * Falls back to internal storage when the external files dir is unavailable. The folder is
     * made on every call.
     */
    public static String getStoragePath() {
        Context context = App.getContext();
        File dir = context.getExternalFilesDir("ksing");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "ksing");
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getSongDir() {
        File dir = new File(getStoragePath(), "songs");
        dir.mkdirs();
        // Unlike the other folders, this path ends with "/", so callers append a bare file name.
        return dir.getAbsolutePath() + "/";
    }

    public static String getTempDir() {
        File dir = new File(getStoragePath(), "temp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * 1 when the external storage is mounted with enough free space, 0 when it is not mounted,
     * 2 when it is short of space.
     */
    public static int getSdCardState() {
        // The free space is measured where getStoragePath points, which may be the internal
        // fallback.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(getStoragePath());
        // Exactly 50 MiB (52,428,800 bytes) free still counts as enough.
        return stat.getAvailableBytes() >= MIN_FREE_SPACE ? 1 : 2;
    }

    public static int dpToPx(int dp) {
        // Uses the system density, so no Context is needed.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
