/*
 * Adapts DuoUser.parseJson to the JsonCodec interface through one shared instance whose fullInfo
 * flag is passed to each parse call.
 */
package com.melnodex.child.story.data.parser2;

import com.melnodex.child.story.data.user.DuoUser;

import org.json.JSONException;
import org.json.JSONObject;

public class DuoUserParser implements JsonCodec<DuoUser> {
    /**
     * Every caller shares this one instance, so the flag set by the most recent withFullInfo call
     * applies to all later parse calls, including ones made through a reference returned earlier.
     */
    private static DuoUserParser INSTANCE = new DuoUserParser();
    private boolean fullInfo = false;
    public static DuoUserParser withFullInfo(boolean fullInfo) {
        INSTANCE.fullInfo = fullInfo;
        return INSTANCE;
    }
    @Override
    public DuoUser parse(JSONObject json_obj) throws JSONException {
        return DuoUser.parseJson(json_obj, INSTANCE.fullInfo);
    }

    @Override
    public JSONObject serialize(DuoUser obj) {
        return null;
    }
}
