// Stand-in for the Qiniu PLDroid player SDK: the player hands its work on to android.media.MediaPlayer.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/** Player options by name; MediaPlayer takes none of them, so they are only kept. */
public class AVOptions {
    private final Map<String, Object> options = new HashMap<>();

    public void setInteger(String key, int value) {
        options.put(key, value);
    }

    public void setString(String key, String value) {
        options.put(key, value);
    }

    public Object get(String key) {
        return options.get(key);
    }
}
