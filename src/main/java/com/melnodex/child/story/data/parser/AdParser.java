package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DataList;

import org.json.JSONObject;

import lib.core.common.callback.ItemFilter;

/**
 * Reads the ad entries of a home page, which come as a page of beans.
 */
public class AdParser {

    /**
     * Ad entries are read like any home list page; the null extra means no per-item callback is
     * made.
     */
    public static DataList<CommonBean> parse(JSONObject json, String key, ParseConfig config, ItemFilter<CommonBean> filter) {
        return new HomeListParser<CommonBean>().parse(json, key, config, filter, null);
    }
}
