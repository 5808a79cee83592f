package lib.core.app.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * The state of the external storage (the "SD card").
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free space on the external storage in MB; 0 when it is not mounted. */
    public static long getFreeSpace() {
        if (!hasSdCard()) {
            return 0;
        }
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Bytes to whole MB, rounded down: 1610612736 bytes free gives 1536.
        return fs.getAvailableBytes() / (1024 * 1024);
    }
}
