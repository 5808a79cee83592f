package com.melnodex.base.utils;

import java.util.Collection;
import java.util.Iterator;

import lib.core.common.callback.ItemFilter;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    /** True for null and for an empty collection. */
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    /** Keeps, in place, only the items the filter accepts. */
    public static <T> void filter(Collection<T> c, ItemFilter<T> filter) {
        // A null collection or filter leaves everything as it is.
        if (c == null || filter == null) {
            return;
        }
        for (Iterator<T> it = c.iterator(); it.hasNext(); ) {
            if (!filter.accept(it.next())) {
                // Removing through the iterator avoids ConcurrentModificationException; an
                // unmodifiable collection throws UnsupportedOperationException here.
                it.remove();
            }
        }
    }
}
