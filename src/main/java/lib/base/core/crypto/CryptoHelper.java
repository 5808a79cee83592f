package lib.base.core.crypto;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The text codec between the app and its server: Base64 (standard alphabet, no line breaks) of
 * the UTF-8 bytes. decode throws IllegalArgumentException on text that is not Base64.
 */
public final class CryptoHelper {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private CryptoHelper() {
    }

    /**
     * No line breaks in the output. E.g. "hi" gives "aGk=".
     */
    public static String encode(String text) {
        return new String(Base64.encode(text.getBytes(UTF8), Base64.NO_WRAP), UTF8);
    }

    public static String decode(String text) {
        // DEFAULT also accepts line breaks in the input.
        return new String(Base64.decode(text, Base64.DEFAULT), UTF8);
    }
}
