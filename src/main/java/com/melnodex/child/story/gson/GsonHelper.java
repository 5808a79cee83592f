package com.melnodex.child.story.gson;

import com.google.gson.Gson;

/**
 * One shared Gson for the app's JSON (play lists, stored records).
 */
public class GsonHelper {
    /**
     * Gson instances are thread-safe, so this one shared instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
