package com.melnodex.base.util;

public final class StringUtil {

    private StringUtil() {
    }

    /** True for null and for "". */
    public static boolean isEmpty(String s) {
        // Whitespace-only strings count as non-empty.
        return s == null || s.length() == 0;
    }
}
