/*
 * Turns a paged JSON response into a FilterableList of CommonBean, supporting two layouts and
 * parsing each item with CommonBeanParser. V1 expects an array under listKey whose first element
 * carries hasmore and curpage and whose later elements are items. V2 expects an object under
 * listKey holding hasmore, curpage and a nested list array. Both drop beans the filter rejects,
 * and they let the callback replace each kept bean before it is added. Both return null for a null
 * object or a missing listKey. V1 also returns null on any later parse error, while V2 returns
 * whatever it parsed before the error.
 */
package com.melnodex.child.story.data.parser2;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;

import lib.common.core.callback.Callback;
import lib.core.common.callback.ItemFilter;
import lib.common.core.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public enum ListParseMode {

    V1 {
        @Override
        public FilterableList<CommonBean> parseList(JSONObject object, String listKey, ItemFilter<CommonBean> filter, Callback<CommonBean> callback) {
            if (object == null)
                return null;
            JSONArray arr = null;
            try {
                arr = object.getJSONArray(listKey);
            } catch (Exception e) {
            }
            if (arr == null)
                return null;
            FilterableList<CommonBean> result = new FilterableList<CommonBean>();
            try {
                int len = arr.length();
                // An empty array throws here, so the method returns null. A header without hasmore
                // also throws, because getInt has no default.
                JSONObject child = arr.getJSONObject(0);
                int hasMore = child.getInt("hasmore");
                if (hasMore == 1) {
                    result.setMore(true);
                } else {
                    result.setMore(false);
                }
                // A missing curpage defaults to 1 and so also maps to page 0.
                int page = JsonUtil.getInt(child, "curpage", 1) - 1;
                result.setPage(page); // 后台返回的页号从1开始，应用内部页号从0开始
                for (int i = 1; i < len; ++i) { // 从第1个开始
                    child = arr.getJSONObject(i);
                    CommonBean bean = CommonBeanParser.getInstance().parse(child);
                    if (filter == null || filter.accept(bean)) {
                        // The callback's return value replaces the bean, so a callback that
                        // returns null adds null to the list.
                        if (callback != null)
                            bean = callback.call(bean, null);
                        result.add(bean);
                    }
                }
            } catch (Exception e) {
                return null;
            }
            return result;
        }
    },
    V2 {
        @Override
        public FilterableList<CommonBean> parseList(JSONObject object, String listKey, ItemFilter<CommonBean> filter, Callback<CommonBean> callback) {
            if (object == null)
                return null;
            JSONObject listObject = null;
            try {
                listObject = object.getJSONObject(listKey);
            } catch (Exception e) {
            }
            if (listObject == null)
                return null;
            FilterableList<CommonBean> result = new FilterableList<CommonBean>();
            // Unlike V1, a missing hasmore here simply means false rather than a failed parse.
            result.setMore(JsonUtil.getInt(listObject, "hasmore", 0) == 1);
            result.setPage(JsonUtil.getInt(listObject, "curpage", 1) - 1); // 注意后台返回的页号从1开始，应用内部从0开始
            JSONArray arr = null;
            try {
                // A missing list array or a malformed element ends the loop, and the page data
                // plus any beans already added are still returned.
                arr = listObject.getJSONArray("list");
                int len = arr.length();
                for (int i = 0; i < len; ++i) {
                    JSONObject child = arr.getJSONObject(i);
                    CommonBean bean = CommonBeanParser.getInstance().parse(child);
                    if (filter == null || filter.accept(bean)) {
                        if (callback != null)
                            bean = callback.call(bean, null);
                        result.add(bean);
                    }
                }
            } catch (Exception e) {
            }
            return result;
        }
    };

    /**
     * Implemented by each constant; the caller chooses the layout by picking the constant that
     * matches the response shape.
     */
    public abstract FilterableList<CommonBean> parseList(JSONObject object, String listKey,
                                                         ItemFilter<CommonBean> filter, Callback<CommonBean> callback);

    public JSONObject toJson(FilterableList<CommonBean> bd) {
        return null;
    }
}
