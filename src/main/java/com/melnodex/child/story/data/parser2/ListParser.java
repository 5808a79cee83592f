/*
 * Reads a paged list in which element 0 of a JSON array is a header holding "hasmore" and
 * "curpage", and elements from 1 on are items decoded by the given JsonCodec. parsePage looks the
 * array up by name in a data object, and parseArray takes the array directly. Both skip items the
 * filter rejects and pass kept items through the optional callback. Any failure returns null
 * instead of a partial list.
 */
package com.melnodex.child.story.data.parser2;

import com.melnodex.child.story.data.FilterableList;

import org.json.JSONArray;
import org.json.JSONObject;

import lib.common.core.callback.Callback;
import lib.core.common.callback.ItemFilter;
import lib.common.core.utils.JsonUtil;

public class ListParser<T> implements ListCodec<T> {
    @Override
    public FilterableList<T> parsePage(JSONObject data, String name, JsonCodec<T> parser,
                                       ItemFilter<T> filter, Callback<T> callback) {
        if (data == null) {
            return null;
        }
        FilterableList<T> list = null;
        JSONArray array = null;
        try {
            // org.json throws when the name is missing or not an array, and that case ends in a
            // null result.
            array = data.getJSONArray(name);
        } catch (Exception e) {
            array = null;
        }
        if (array == null) {
            return null;
        }
        list = new FilterableList<T>();
        try {
            // An empty array makes this call throw, so it gives null rather than an empty list.
            JSONObject json = array.getJSONObject(0);
            // Only a value of exactly 1 sets the flag. For example,
            // [{"hasmore":1,"curpage":2},{…},{…}] gives more=true, page 2 and up to two items.
            if (JsonUtil.getInt(json, "hasmore", 0) == 1) {
                list.setMore(true);
            } else {
                list.setMore(false);
            }
            list.setPage(JsonUtil.getInt(json, "curpage", 1));

            int length = array.length();
            // The loop starts at 1 because element 0 is the header, not an item.
            for (int i = 1; i < length; ++i) {
                T entry = parser.parse(array.getJSONObject(i));
                // The filter sees the parsed item before the callback does. The callback's return
                // value, not the parsed item, is what gets stored.
                if (filter != null && !filter.accept(entry)) {
                    continue;
                }
                if (callback != null) {
                    entry = callback.call(entry, null);
                }
                list.add(entry);
            }
        } catch (Exception e) {
            // One item that fails to parse throws away every item read before it.
            return null;
        }
        return list;
    }

    /**
     * Same layout as parsePage but for an array already in hand.
     */
    public FilterableList<T> parseArray(JSONArray array, JsonCodec<T> parser,
                                        ItemFilter<T> filter, Callback<T> callback) {
        if (array == null) {
            return null;
        }
        FilterableList<T> list = new FilterableList<T>();
        try {
            JSONObject json = array.getJSONObject(0);
            if (JsonUtil.getInt(json, "hasmore", 0) == 1) {
                list.setMore(true);
            } else {
                list.setMore(false);
            }
            list.setPage(JsonUtil.getInt(json, "curpage", 1));

            int length = array.length();
            for (int i = 1; i < length; ++i) {
                T entry = parser.parse(array.getJSONObject(i));
                if (filter != null && !filter.accept(entry)) {
                    continue;
                }
                if (callback != null) {
                    entry = callback.call(entry, null);
                }
                list.add(entry);
            }
        } catch (Exception e) {
            return null;
        }
        return list;
    }

    @Override
    public JSONObject serializePage(FilterableList<T> list, JsonCodec<T> parser) {
        return null;
    }
}
