package com.melnodex.child.story.data.manager;

import android.content.Context;

import com.melnodex.child.story.App;
import com.melnodex.child.story.access.PreferenceKeys;

import lib.common.base.util.Prefs;

import java.io.File;

/**
 * The app's folders by number, each created on first use and returned with a trailing separator:
 * 2 downloads, 3 downloads on a second storage (else external; null without any), 4 lyrics,
 * 9 installers, 10 play snapshots, 11 cache, 13 video cache, 17 camera photos, 18 uploads, 20 short-video cache,
 * 21 unpacked games, 23 player cache, 25 lyric cache. Downloads go to the folder chosen in the
 * settings, when there is one.
 */
public class StoragePaths {

    private static String nameOf(int type) {
        switch (type) {
            case 2:
            case 3:
                // 2 and 3 share the name but sit under different roots.
                return "download";
            case 4:
                return "lyrics";
            case 9:
                return "apk";
            case 10:
                return "snapshot";
            case 11:
                return "cache";
            case 13:
                return "videocache";
            case 17:
                return "camera";
            case 18:
                return "upload";
            case 20:
                return "svideocache";
            case 21:
                return "games";
            case 23:
                return "playercache";
            case 25:
                return "lyriccache";
            default:
                // Unlisted numbers still get a folder, e.g. 7 gives "data7".
                return "data" + type;
        }
    }

    private static File rootOf(int type) {
        Context context = App.getContext();
        if (type == 3) {
            File[] dirs = context.getExternalFilesDirs(null);
            // The second entry is a second storage volume; without one, external storage is used,
            // which may be null.
            return dirs != null && dirs.length > 1 ? dirs[1] : context.getExternalFilesDir(null);
        }
        File root = context.getExternalFilesDir(null);
        // Falls back to internal storage, so only type 3 can end up with null.
        return root != null ? root : context.getFilesDir();
    }

    public static String getDir(int type) {
        File root = rootOf(type);
        if (root == null) {
            return null;
        }
        // Only type 2 follows the chosen folder; type 3 never does.
        String chosen = type == 2 ? Prefs.getString(PreferenceKeys.KEY_CUSTOM_DOWNLOAD_PATH, "") : "";
        // A chosen folder is used as given, not placed under the root.
        File dir = chosen.isEmpty() ? new File(root, nameOf(type)) : new File(chosen);
        if (!dir.exists()) {
            // The result of mkdirs is not checked; the path comes back even if creating the folder
            // failed.
            dir.mkdirs();
        }
        // The trailing separator lets callers append a name directly, e.g. getDir(21) + "42_v3".
        return dir.getAbsolutePath() + File.separator;
    }
}
