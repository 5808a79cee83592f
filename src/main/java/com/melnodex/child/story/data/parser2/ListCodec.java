/*
 * Contract for parsing a paged list from a parent JSON object, using a per-item codec, an optional
 * filter and an optional callback, and for serializing such a list back.
 */
package com.melnodex.child.story.data.parser2;

import com.melnodex.child.story.data.FilterableList;

import lib.common.core.callback.Callback;
import lib.core.common.callback.ItemFilter;

import org.json.JSONObject;

public interface ListCodec<T> {
    FilterableList<T> parsePage(JSONObject parent, String objField, JsonCodec<T> itemParser, ItemFilter<T> iFilter, Callback<T> callback);
    JSONObject serializePage(FilterableList<T> list, JsonCodec<T> itemParser);
}
