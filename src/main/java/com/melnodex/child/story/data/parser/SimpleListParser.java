/*
 * Reads each element under key through the codec, dropping nulls and filtered items and keeping
 * the callback's result in place of each item; a null json or missing key gives an empty list.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.BeanList;
import com.melnodex.child.story.data.parser2.JsonCodec;

import org.json.JSONArray;
import org.json.JSONObject;

import lib.common.core.callback.Callback;
import lib.core.common.callback.ItemFilter;

/**
 * Reads a plain array of items, one page with no header.
 */
public class SimpleListParser<T> {

    public BeanList<T> parse(JSONObject json, String key, JsonCodec<T> parser, ItemFilter<T> filter, Callback<T> callback) {
        BeanList<T> list = new BeanList<T>();
        JSONArray array = json == null ? null : json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            // Catching inside the loop skips only the element that fails to read; later elements
            // are still parsed.
            try {
                T item = parser.parse(array.getJSONObject(i));
                if (item == null || (filter != null && !filter.accept(item))) {
                    continue;
                }
                list.add(callback != null ? callback.call(item, null) : item);
            } catch (Exception e) {
            }
        }
        return list;
    }
}
