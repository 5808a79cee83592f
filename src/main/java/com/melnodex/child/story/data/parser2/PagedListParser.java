/*
 * Reads a page where "hasmore" and "curpage" sit on the data object itself and every element of
 * the named array is an item, unlike ListParser's header element. serializePage writes the items
 * back under "list" using the item codec.
 */
package com.melnodex.child.story.data.parser2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melnodex.child.story.data.FilterableList;

import lib.common.core.callback.Callback;
import lib.core.common.callback.ItemFilter;
import lib.common.core.utils.JsonUtil;

public class PagedListParser<T> implements ListCodec<T> {

    @Override
    public FilterableList<T> parsePage(JSONObject data, String name, JsonCodec<T> parser, ItemFilter<T> filter, Callback<T> callback) {
        if (data == null)
            return null;

        // Unlike ListParser, a missing array still gives a list, empty but with the paging values
        // set.
        FilterableList<T> list = new FilterableList<T>();
        // For example, {"hasmore":1,"curpage":3,"items":[a,b]} with name "items" gives more=true,
        // page 3 and up to two items.
        list.setMore(JsonUtil.getInt(data, "hasmore", 0) == 1);
        list.setPage(JsonUtil.getInt(data, "curpage", 1));

        JSONArray array = null;
        try {
            array = data.getJSONArray(name);
        } catch (Exception e) {
            array = null;
        }
        if (array != null) {
            // An element that fails ends the loop, but the items added before it stay in the
            // returned list.
            try {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    T entry = parser.parse(array.getJSONObject(i));
                    if (filter != null && !filter.accept(entry))
                        continue;
                    if (callback != null)
                        entry = callback.call(entry, null);
                    list.add(entry);
                }
            } catch (Exception e) {
            }
        }
        return list;
    }

    @Override
    public JSONObject serializePage(FilterableList<T> list, JsonCodec<T> parser) {
        // Only "list" is written, with no "hasmore" or "curpage". parsePage on this output
        // therefore gives more=false and page 1, and finds the items only when the name is "list".
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (T item : list) {
            array.put(parser.serialize(item));
        }
        try {
            json.put("list", array);
        } catch (JSONException e) {
        }
        return json;
    }
}
