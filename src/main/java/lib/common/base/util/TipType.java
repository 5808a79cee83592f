package lib.common.base.util;

/**
 * The index letter of a title: its first letter upper-cased, or "#" for anything else.
 */
public final class TipType {

    private TipType() {
    }

    public static String fromChar(char c) {
        // Only ASCII letters; a digit, a Chinese character or an accented letter gives "#".
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        return "#";
    }
}
