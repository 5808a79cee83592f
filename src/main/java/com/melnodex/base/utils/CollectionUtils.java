package com.melnodex.base.utils;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** True for null and for an empty collection. */
    public static boolean isEmpty(Collection<?> c) {
        // Same test as CollectionUtil.isEmpty.
        return c == null || c.isEmpty();
    }
}
