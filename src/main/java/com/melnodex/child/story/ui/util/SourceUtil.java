/*
 * Maps a search source code to a search source name; for example, 29 gives "search_hotkey", and
 * any code not listed gives "search".
 */
package com.melnodex.child.story.ui.util;

public class SourceUtil {
    public static String getSearchSourceName(int sourceFrom) {
        switch (sourceFrom) {
            case 31:
                return "search_history";
            case 29:
                return "search_hotkey";
            case 32:
                return "search_input";
            case 30:
                return "search_push";
            case 34:
                return "search_tips";
            default:
                return "search";
        }
    }
}
