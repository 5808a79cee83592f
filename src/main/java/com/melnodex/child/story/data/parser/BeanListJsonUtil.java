package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.DuoList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import lib.core.common.callback.ItemFilter;

/**
 * Lists of items kept as {"list": [item, ...]}.
 */
public class BeanListJsonUtil {

    /**
     * Unreadable items are left out; a missing key gives an empty list.
     */
    public static <T> DuoList<T> parseList(JSONObject json, String key, JsonParser<T> parser) {
        return parse(json == null ? null : json.optJSONArray(key), parser, null);
    }

    /**
     * Unreadable items, and those a filter (if given) turns down, are left out.
     */
    public static <T> DuoList<T> parse(JSONArray array, JsonParser<T> parser, ItemFilter<T> filter) {
        DuoList<T> list = new DuoList<T>();
        // A null array gives an empty list, never null.
        for (int i = 0; array != null && i < array.length(); i++) {
            // The try is per element, so a bad item is skipped and the rest are still read.
            try {
                T item = parser.parse(array.getJSONObject(i));
                if (item != null && (filter == null || filter.accept(item))) {
                    list.add(item);
                }
            } catch (JSONException e) {
            }
        }
        return list;
    }

    public static <T> JSONObject serializeList(List<T> list, JsonParser<T> parser) {
        JSONArray array = new JSONArray();
        // list must not be null. Items whose serialize gives null are left out.
        for (T item : list) {
            JSONObject json = parser.serialize(item);
            if (json != null) {
                array.put(json);
            }
        }
        JSONObject json = new JSONObject();
        try {
            // The same key parseList reads back when it is called with "list".
            json.put("list", array);
        } catch (JSONException e) {
        }
        return json;
    }
}
