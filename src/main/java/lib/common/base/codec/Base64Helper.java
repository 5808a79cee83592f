package lib.common.base.codec;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64: encode gives the URL-safe alphabet without line breaks, decode reads the standard one.
 */
public final class Base64Helper {

    private Base64Helper() {
    }

    /** The first len bytes of data, encoded. */
    public static byte[] encode(byte[] data, int len) {
        // URL_SAFE uses '-' and '_' in place of '+' and '/'. Bytes from len on are ignored.
        return Base64.encode(data, 0, len, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** Decodes text and reads the bytes in the charset; throws IllegalArgumentException on bad input. */
    public static String decode(String text, String charset) {
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name is reported as IllegalArgumentException too.
            throw new IllegalArgumentException(e);
        }
    }
}
