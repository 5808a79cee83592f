/*
 * Static helpers that turn a JSON array into a FilterableList, decoding each element with a
 * JsonCodec and an optional filter, and wrap a list back into a JSON object under the key "list".
 */
package com.melnodex.child.story.data.parser2;

import com.melnodex.child.story.data.FilterableList;

import lib.core.common.callback.ItemFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonListParser {
    public static <T, V extends JsonCodec<T> > FilterableList<T> parseArray(
            JSONArray json, V codec, ItemFilter<T> filter) {
        final FilterableList<T> listInfo = new FilterableList<T>();
        // A null array gives an empty list, never null.
        if(json != null) {
            for(int i = 0; i < json.length(); i++ ) {
                // Each element has its own try, so a failing element is skipped and the loop goes
                // on; five elements with the third not an object give four items.
                try {
                    JSONObject object = json.getJSONObject(i);
                    final T item = codec.parse(object);
                    // Null results are dropped before the filter is consulted, so the filter never
                    // receives null.
                    if(item != null && (filter == null || filter.accept(item))) {
                        listInfo.add(item);
                    }
                } catch (JSONException e) {
                }
            }
        }
        return listInfo;
    }

    public static <T, V extends JsonCodec<T> > FilterableList<T> parseList(
            JSONObject json, String jsonArrKey, V codec) {
        // Same as parseListFiltered with no filter, so every non-null item is kept.
        return parseListFiltered(json, jsonArrKey, codec, null);
    }

    public static <T, V extends JsonCodec<T> > FilterableList<T> parseListFiltered(
            JSONObject json, String jsonArrKey, V codec, ItemFilter<T> filter) {
        JSONArray arr = null;
        try {
            // A missing or non-array key leaves arr null, which yields an empty list; json itself
            // must be non-null, since only JSONException is caught.
            arr = json.getJSONArray(jsonArrKey);
        } catch (JSONException e) {
        }
        return parseArray(arr, codec, filter);
    }

    public static <T, V extends JsonCodec<T> > JSONObject toJson(FilterableList<T> list, V serializer) {
        JSONArray arr = new JSONArray();
        // list must be non-null; elements the serializer maps to null are left out of the array.
        for(T ele : list) {
            JSONObject jObj = serializer.serialize(ele);
            if(jObj != null) {
                arr.put(jObj);
            }
        }
        JSONObject retObj = new JSONObject();
        try {
            retObj.put("list", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retObj;
    }
}
