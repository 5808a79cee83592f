/*
 * Base for the search "more" pages that fetch one group of results for a keyword and show it as a
 * paged list. buildArguments packs the group method, title and search source into the Bundle, and
 * onCreate reads the source back and takes the keyword from commonBean's title. buildRequest uses
 * both to ask BabyApi for a page. parseResponse hands the JSON to loadSearchResults, which picks
 * the matching group and adds its items. Auto-loading is off.
 */
package com.melnodex.child.story.ui.frg.search;

import android.os.Bundle;
import android.text.TextUtils;

import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.ui.frg.DuoHomeRecyclerViewFrg;
import com.melnodex.child.story.ui.util.SourceUtil;

import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索结果更多分页展示类
 */
public abstract class BaseSearchMoreFrg extends DuoHomeRecyclerViewFrg {

    /**
     * Bundle key that buildArguments and onCreate share for the search source.
     */
    private static final String SEARCH_SOURCE_KEY = "PARAM_SEARCH_SOURCE";

    protected int searchSource;
    protected String keyword;
    /**
     * 解析收到的搜索结果json对象。
     *
     * @param json 返回的搜索结果json
     * @return 处理得到的结果
     */
    private int loadSearchResults(JSONObject json) {
        // A missing input, a missing list and a missing adapter all return getState(), which
        // leaves the current state as it is.
        if (json == null) {
            return getState();
        }
        JSONArray itemsArray;
        String cdnHost = JsonUtil.getString(json, "cdnhost", "");
        try {
            itemsArray = JsonUtil.getJSONArray(json, "list");
        } catch (Exception e) {
            return getState();
        }
        if (itemsArray == null) {
            return getState();
        }

        FilterableList<CommonBean> commonBeans = null;
        try {
            int len = itemsArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject itemObj = itemsArray.getJSONObject(i);
                // Each group is parsed and its beans cached before its method is checked, so
                // groups ahead of the match are cached too.
                FilterableList<CommonBean> pageList = new PagedListParser<CommonBean>()
                        .parsePage(itemObj, "list", CommonBeanParser.forBaseUrl(cdnHost), null, new Callback<CommonBean>() {
                            @Override
                            public CommonBean call(CommonBean bean, Object extra) {
                                CacheKeyHelper.getInstance().cacheBean(bean);
                                return bean;
                            }
                        });
                // Example: with a group of method 1 holding 5 items, a group of method 2 holding 3
                // items, and commonBean.method equal to 2, the result is the 3 items of the second
                // group. An empty group is skipped even if its method matches.
                int method = JsonUtil.getInt(itemObj, "method", 0);
                // 只取与当前合集method一致的分组
                if (pageList != null
                        && pageList.size() != 0
                        && commonBean.method == method) {
                    commonBeans = pageList;
                    break;
                }
            }
        } catch (Exception e) {
            // Any parse error drops the whole result and leads to the return of 4 below.
            commonBeans = null;
        }
        if (commonBeans == null || commonBeans.size() == 0) {
            // 找不到
            return 4;
        }

        if (adapter == null) {
            return getState();
        }

        // 此时只展示分页列表
        return addItems(null, null, commonBeans);
    }

    protected Bundle buildArguments(int method, String title, int searchSource) {
        CommonBean container = new CommonBean();
        container.method = method;
        container.title = title;
        container.framePath = SourceUtil.getSearchSourceName(searchSource);
        container.rootId = 7;
        Bundle arg = container.toBundle();
        arg.putBoolean("showstatus", true);
        arg.putInt(SEARCH_SOURCE_KEY, searchSource);
        return arg;
    }

    @Override
    protected RequestParams buildRequest(boolean isRefresh) {
        // Without a container bean or with an empty keyword, no request is built.
        if (commonBean == null || TextUtils.isEmpty(keyword)) {
            return null;
        }
        // The page sent is never below 1: a first call with loadCount 0 sends page 1.
        if (loadCount == 0) {
            ++loadCount;
        }
        return BabyApi.searchRequest(keyword, searchSource, loadCount, commonBean.method);
    }

    @Override
    protected int parseResponse(JSONObject json, boolean isFromCache) {
        return loadSearchResults(json);
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            searchSource = data.getInt(SEARCH_SOURCE_KEY);
        }
        if (commonBean != null) {
            this.keyword = commonBean.title;
        }
    }
}
