/*
 * Fills a PlayStat from one JSON object, using the key-to-setter pairing fixed in parse.
 * getInstance returns one shared instance that holds no state.
 */
package com.melnodex.child.story.data.parser2;

import com.melnodex.child.story.data.PlayStat;

import org.json.JSONException;
import org.json.JSONObject;

import lib.common.core.utils.JsonUtil;

public class ProductParser implements JsonCodec<PlayStat> {
    private static ProductParser instance = new ProductParser();

    public static ProductParser getInstance() {
        return instance;
    }

    @Override
    public PlayStat parse(JSONObject object) throws JSONException {
        if (null == object) {
            return null;
        }
        PlayStat playStat = new PlayStat();
        // "id" is read as a long and must be non-zero. A value of 0, which is also the default,
        // returns null and drops the PlayStat built above.
        long duration_ms = JsonUtil.getLong(object, "id", 0L);
        if (duration_ms == 0) {
            return null;
        }
        playStat.setDurationMs(duration_ms);
        // When these keys are absent the defaults are 8.0 and 30.
        playStat.setRate(JsonUtil.getDouble(object, "price", 8.0));
        playStat.setLevel(JsonUtil.getInt(object, "duration",30));
        playStat.setPaused(JsonUtil.getBoolean(object, "rec", false));
        playStat.setEnabled(JsonUtil.getBoolean(object, "iscontract", false));
        playStat.setKey(JsonUtil.getString(object, "durdes", ""));
        return playStat;
    }

    @Override
    public JSONObject serialize(PlayStat object) {
        return null;
    }
}
