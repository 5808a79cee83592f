/*
 * Builds a Playlist from a JSON page holding a "list" array of CommonBean items, an optional
 * "parent" object, a current index and a more flag, and writes a Playlist back to that shape. Both
 * directions use CommonBeanParser with an empty base URL and JsonListParser for the items. Ins is
 * the only instance.
 */
package com.melnodex.child.story.data.parser2;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.media.playlist.Playlist;

import org.json.JSONException;
import org.json.JSONObject;

import lib.common.core.utils.JsonUtil;

public enum MediaPageParser implements JsonCodec<Playlist> {
    Ins;

    @Override
    public Playlist parse(JSONObject json) throws JSONException {
        // A page without "list" gives no playlist, even when the other keys are present.
        if(json == null || !json.has("list")) return null;
        // CommonBeanParser.parse returns null for a null object, so a null from the "parent"
        // lookup leaves the playlist without a parent.
        CommonBean parentDesc = CommonBeanParser.forBaseUrl("").parse(JsonUtil.getJSONObject(json,"parent"));
        FilterableList<CommonBean> list = JsonListParser.parseList(json, "list", CommonBeanParser.forBaseUrl(""));
        // The key is camel case, unlike the "hasmore" used by the list parsers, and it defaults to
        // true.
        boolean hasMore = JsonUtil.getBoolean(json, "hasMore", true);
        int index = JsonUtil.getInt(json, "curindex", 0);
        Playlist playlist = new Playlist(parentDesc, list, index);
        playlist.setMore(hasMore);
        return playlist;
    }

    @Override
    public JSONObject serialize(Playlist list) {
        if(list == null) return null;
        JSONObject json = JsonListParser.toJson(list, CommonBeanParser.forBaseUrl(""));
        try {
            // The parent is written from currentBean only when that is set. The index comes from
            // ensureIndex rather than a stored field.
            if(list.currentBean != null)
                json.put("parent", CommonBeanParser.forBaseUrl("").serialize(list.currentBean));
            // A JSONException here is swallowed, and the JSON built up to that point is returned.
            json.put("curindex", list.ensureIndex());
            json.put("hasMore", list.isMore());
        } catch (JSONException e) {
        }
        return json;
    }
}
