package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.BeanList;
import com.melnodex.child.story.data.parser2.JsonCodec;

import org.json.JSONArray;
import org.json.JSONObject;

import lib.common.core.callback.Callback;
import lib.core.common.callback.ItemFilter;

/**
 * Reads a paged list as the server sends it: an array whose first element is the page header
 * ({"hasmore":1,"curpage":2}) and whose other elements are the items, or (the list request's
 * answer) a page object that holds the header fields and the items under "list".
 */
public class ListParser<T> {

    /**
     * Hears each item as it is read.
     */
    public interface ParseItemExtra<T> {
        void callBack(T item);
    }

    /**
     * Null when the key is missing or the array cannot be read. Items the filter refuses are
     * left out; the callback may replace each item kept.
     */
    public BeanList<T> parse(JSONObject json, String key, JsonCodec<T> parser, ItemFilter<T> filter, Callback<T> callback) {
        // Each opt call returns null when the key holds the other type, so at most one of array
        // and page is set.
        JSONArray array = json == null ? null : json.optJSONArray(key);
        JSONObject page = json == null ? null : json.optJSONObject(key);
        if (array == null && page == null) {
            return null;
        }
        BeanList<T> list = new BeanList<T>();
        try {
            // The header is taken before array is replaced. In the array form items start at 1; in
            // the page form they start at 0 of "list".
            JSONObject header = array != null ? array.getJSONObject(0) : page;
            int first = array != null ? 1 : 0;
            if (array == null) {
                // getJSONArray throws when "list" is missing, so the catch returns null.
                array = page.getJSONArray("list");
            }
            list.setHasMore(header.optInt("hasmore", 0) == 1);
            list.setCurPage(header.optInt("curpage", 1));
            for (int i = first; i < array.length(); i++) {
                T item = parser.parse(array.getJSONObject(i));
                if (item == null || (filter != null && !filter.accept(item))) {
                    continue;
                }
                list.add(callback != null ? callback.call(item, null) : item);
            }
        } catch (Exception e) {
            // One unreadable item or a throwing callback drops the whole page. SimpleListParser
            // skips only that item.
            return null;
        }
        return list;
    }
}
