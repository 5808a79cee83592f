package com.melnodex.child.story.shared.core.base.utils;

import java.util.Collection;

/**
 * Static helpers only; the private constructor stops instantiation.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /** True for null and for an empty collection. */
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
