/*
 * Maps one accompaniment JSON object to a KBanZou and back, setter by setter and getter by getter,
 * with the same seventeen keys on both sides so that what serialize writes can be read by parse.
 */
package com.melnodex.child.story.data.parser;

import com.gallavia.base.bean.KBanZou;
import com.melnodex.child.story.data.parser2.JsonCodec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an accompaniment of the karaoke list: the song (mid, name, singer, album), the
 * accompaniment file (path), the original song with vocals (songpath) and the lyric (lrcpath).
 */
public class BanZouParser implements JsonCodec<KBanZou> {

    @Override
    public KBanZou parse(JSONObject json) throws JSONException {
        KBanZou item = new KBanZou();
        // Every read uses an opt call, so a missing key gives "" for text and 0 for numbers and
        // never throws; an entry lacking fields still yields an item.
        item.setMid(json.optString("mid"));
        item.setName(json.optString("name"));
        item.setSinger(json.optString("singer"));
        item.setSingerpic(json.optString("singerpic"));
        item.setAlbum_mid(json.optString("album_mid"));
        item.setAlbum_name(json.optString("album_name"));
        item.setAlbum_cover(json.optString("album_cover"));
        item.setPath(json.optString("path"));
        item.setSongpath(json.optString("songpath"));
        item.setLrctype(json.optString("lrctype"));
        item.setLrcpath(json.optString("lrcpath"));
        item.setHaslrc(json.optInt("haslrc"));
        item.setLctpath(json.optString("lctpath"));
        item.setHaslct(json.optInt("haslct"));
        item.setBanzou_mid(json.optString("banzou_mid"));
        // size and ts are read as longs, so values beyond the int range keep their full value.
        item.setSize(json.optLong("size"));
        item.setTs(json.optLong("ts"));
        return item;
    }

    @Override
    public JSONObject serialize(KBanZou item) {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null field is absent from the output
            // and parses back as "".
            json.put("mid", item.getMid());
            json.put("name", item.getName());
            json.put("singer", item.getSinger());
            json.put("singerpic", item.getSingerpic());
            json.put("album_mid", item.getAlbum_mid());
            json.put("album_name", item.getAlbum_name());
            json.put("album_cover", item.getAlbum_cover());
            json.put("path", item.getPath());
            json.put("songpath", item.getSongpath());
            json.put("lrctype", item.getLrctype());
            json.put("lrcpath", item.getLrcpath());
            json.put("haslrc", item.getHaslrc());
            json.put("lctpath", item.getLctpath());
            json.put("haslct", item.getHaslct());
            json.put("banzou_mid", item.getBanzou_mid());
            json.put("size", item.getSize());
            json.put("ts", item.getTs());
        } catch (JSONException e) {
            // every value is a plain string or number
        }
        // If a put throws, the object returned holds only the keys written before it.
        return json;
    }
}
