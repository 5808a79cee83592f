package com.melnodex.base.io;

import java.io.Closeable;

public final class StreamUtils {

    private StreamUtils() {
    }

    /** Closes c if not null, ignoring errors. */
    public static void closeQuietly(Closeable c) {
        // Behaves as IoUtils.closeQuietly; runtime exceptions still propagate.
        IoUtils.closeQuietly(c);
    }
}
