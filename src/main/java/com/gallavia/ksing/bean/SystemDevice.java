package com.gallavia.ksing.bean;

import android.os.Build;

/**
 * The phone's brand, maker and model, as the audio settings need them.
 */
public class SystemDevice {
    private static final SystemDevice sInstance = new SystemDevice();

    /**
     * Null Build fields become empty strings, so callers can compare and concatenate without null
     * checks.
     */
    public final String BRAND = Build.BRAND == null ? "" : Build.BRAND;
    public final String MANUFACTURER = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    public final String MODEL = Build.MODEL == null ? "" : Build.MODEL;

    public static SystemDevice getInstance() {
        return sInstance;
    }
}
