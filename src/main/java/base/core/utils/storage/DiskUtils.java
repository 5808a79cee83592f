package base.core.utils.storage;

import lib.core.app.util.StorageUtil;

/**
 * Passes straight through to StorageUtil, with no caching and no unit conversion here.
 */
public final class DiskUtils {

    private DiskUtils() {
    }

    /** Free space on the external storage in MB. */
    public static long getFreeSpace() {
        return StorageUtil.getFreeSpace();
    }
}
