/*
 * Parses one page of items out of a parent JSON object. The page object under objField supplies
 * hasmore and curpage for the FilterableList, and each entry of its "list" array is decoded by
 * itemParser, kept when the filter accepts it, and replaced by the callback's result when a
 * callback is given.
 */
package com.melnodex.child.story.data.parser2;

import com.melnodex.child.story.data.FilterableList;

import lib.common.core.callback.Callback;
import lib.core.common.callback.ItemFilter;
import lib.common.core.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListPageParser<T> implements ListCodec<T> {
    public FilterableList<T> parsePage(JSONObject parent, String objField, JsonCodec<T> itemParser, ItemFilter<T> iFilter, Callback<T> callback){
        // The method returns null when there is no page object: parent is null, the lookup throws,
        // or the lookup yields null. An existing page with no items gives an empty list.
        if(parent == null){
            return null;
        }
        JSONObject page_obj = null;
        try {
            page_obj = JsonUtil.getObject(parent, objField);
        } catch(Exception e){
            return null;
        }
        if (page_obj == null){
            return null;
        }
        FilterableList<T> list = new FilterableList<>();
        // Only exactly 1 means another page exists; 0, a missing value or 2 all give
        // setMore(false).
        int has_more = JsonUtil.getInt(page_obj, "hasmore", 0);
        list.setMore(has_more == 1);
        int page_num = JsonUtil.getInt(page_obj, "curpage",
                1);
        list.setPage(page_num);
        JSONArray j_list = null;
        try {
            // If "list" is missing or is not an array, the result keeps the paging fields and has
            // no items.
            j_list = page_obj.getJSONArray("list");
        } catch (Exception e){
        }

        if (j_list != null) {
            // A single try wraps the loop, so parsing stops at the first failing entry while
            // earlier items stay in the list.
            try {
                for (int i = 0, size = j_list.length(); i < size; i++) {
                    final T item = itemParser.parse(j_list.getJSONObject(i));
                    if (iFilter == null || iFilter.accept(item)) {
                        // The filter runs on the parsed item before the callback, and the
                        // callback's result is added even when it is null.
                        final T result = null == callback ? item : callback.call(item, null);
                        list.add(result);
                    }
                }
            } catch (Exception e) {
            }
        }
        return list;
    }

    public JSONObject serializePage(FilterableList<T> list, JsonCodec<T> itemParser){
        return null;
    }
}
