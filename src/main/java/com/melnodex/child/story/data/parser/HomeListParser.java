package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.DataList;
import com.melnodex.child.story.data.parser2.JsonCodec;

import org.json.JSONArray;
import org.json.JSONObject;

import lib.core.common.callback.ItemFilter;

/**
 * Reads a page of a home list: the page header ({"hasmore":1,"start":20}) then the beans; or, as
 * the list request (type=list) answers it, the page object ({"hasmore":1,"curpage":1,"data":[..]}).
 */
public class HomeListParser<T> extends ListParser<T> {

    /**
     * Null when the key is missing or the array cannot be read.
     */
    @SuppressWarnings("unchecked")
    public DataList<T> parse(JSONObject json, String key, ParseConfig config, ItemFilter<T> filter, ParseItemExtra<T> extra) {
        JSONObject page = json == null ? null : json.optJSONObject(key);
        // In the object form, "data" holds only items. In the array form, element 0 is the header.
        JSONArray array = page != null ? page.optJSONArray("data") : json == null ? null : json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        // The cast is unchecked. The config always creates a CommonBean parser.
        JsonCodec<T> parser = (JsonCodec<T>) config.createParser();
        DataList<T> list = new DataList<T>();
        try {
            // In the array form element 0 is used as the header, which is why the loop below
            // starts at 1.
            JSONObject header = page != null ? page : array.getJSONObject(0);
            list.setMore(header.optInt("hasmore", 0) == 1);
            list.setPage(header.optInt("curpage", 1));
            list.setStart(header.optInt("start", 0));
            for (int i = page != null ? 0 : 1; i < array.length(); i++) {
                T item = parser.parse(array.getJSONObject(i));
                if (item == null || (filter != null && !filter.accept(item))) {
                    continue;
                }
                if (extra != null) {
                    extra.callBack(item);
                }
                list.add(item);
            }
        } catch (Exception e) {
            return null;
        }
        return list;
    }
}
