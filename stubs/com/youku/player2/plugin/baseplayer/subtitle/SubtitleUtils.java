// Stand-in for the Youku player's subtitle helpers
// (com.youku.player2.plugin.baseplayer.subtitle.SubtitleUtils): fetches the subtitle fonts into
// the font folder on a thread of their own (SubtitleUtils$1).
package com.youku.player2.plugin.baseplayer.subtitle;

import java.io.File;

public class SubtitleUtils {

    /** Adds a font to fetch into fontDir; a call while a fetch runs is ignored. */
    public static synchronized void downloadFont(String fontDir, String name, String url) {
        if (Download.downloading) {
            return;
        }
        Download.fontDir = fontDir;
        Download.fontUrls.put(name, url);
        Download.fontPaths.put(name, new File(fontDir, name).getPath());
        Download.downloading = true;
        new Thread(new SubtitleUtils$1()).start();
    }
}
