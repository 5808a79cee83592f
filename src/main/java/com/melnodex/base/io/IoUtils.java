/*
 * Closes any Closeable and swallows its IOException; null is ignored. close and closeQuietly
 * behave the same.
 */
package com.melnodex.base.io;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

    private IoUtils() {
    }

    /** Closes c if not null, ignoring errors. */
    public static void close(Closeable c) {
        closeQuietly(c);
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
