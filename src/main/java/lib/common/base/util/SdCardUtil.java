package lib.common.base.util;

import lib.core.app.util.StorageUtil;

/**
 * The state of the external storage, as {@link StorageUtil} gives it.
 */
public final class SdCardUtil {

    private SdCardUtil() {
    }

    public static boolean isAvailable() {
        return StorageUtil.hasSdCard();
    }

    /** Free space in MB. */
    public static long getFreeSpace() {
        // Whole MB rounded down; 0 when no external storage is mounted.
        return StorageUtil.getFreeSpace();
    }
}
