package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.DuoList;

import org.json.JSONObject;

import java.util.List;

import lib.common.core.callback.Callback;
import lib.core.common.callback.ItemFilter;

/**
 * Reads and writes a list of items kept as {"list": [item, ...]}.
 */
public class JsonListParser<T> {

    /**
     * Items the filter refuses are left out; the callback may replace each item kept.
     */
    public DuoList<T> parseList(JSONObject json, String key, JsonParser<T> parser, ItemFilter<T> filter, Callback<T> callback) {
        DuoList<T> list = new DuoList<T>();
        // parseList has already dropped null and unreadable items, so the filter sees only parsed
        // items.
        for (T item : BeanListJsonUtil.parseList(json, key, parser)) {
            if (filter != null && !filter.accept(item)) {
                continue;
            }
            // The callback's result is added as it is, so a null it returns goes into the list.
            list.add(callback != null ? callback.call(item, null) : item);
        }
        return list;
    }

    /**
     * A page kept under the key as {"hasmore", "curpage", "list": [item, ...]}: the list takes its
     * page number and has-more from it. A missing page gives an empty list.
     */
    public DuoList<T> parse(JSONObject json, String key, JsonParser<T> parser, ItemFilter<T> filter, Callback<T> callback) {
        JSONObject page = json == null ? null : json.optJSONObject(key);
        DuoList<T> list = parseList(page, "list", parser, filter, callback);
        if (page != null) {
            // hasmore defaults to 0, so a page without it reports no more pages.
            list.setHasMore(page.optInt("hasmore") == 1);
            list.setCurPage(page.optInt("curpage", 1));
        }
        return list;
    }

    public JSONObject toJson(List<T> list, JsonParser<T> parser) {
        return BeanListJsonUtil.serializeList(list, parser);
    }
}
