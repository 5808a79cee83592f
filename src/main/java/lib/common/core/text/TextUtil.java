package lib.common.core.text;

public final class TextUtil {

    private TextUtil() {
    }

    /** True for null and for "". */
    public static boolean isEmpty(String s) {
        // Only "" counts as empty; a string of spaces does not.
        return s == null || s.length() == 0;
    }
}
