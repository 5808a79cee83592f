// Stand-in for the Youku player's subtitle font download settings
// (com.youku.player2.plugin.baseplayer.subtitle.Download): the font folder, each font's URL and
// local path by name, and whether a download runs.
package com.youku.player2.plugin.baseplayer.subtitle;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

class Download {

    static String fontDir;

    static final Map<String, String> fontUrls = new HashMap<String, String>();

    static final Map<String, String> fontPaths = new HashMap<String, String>();

    static volatile boolean downloading;

    static InputStream openFontStream(String url) throws IOException {
        return new URL(url).openStream();
    }
}
