/*
 * A set-list screen that shows a list passed in at creation before it makes any request. The first
 * loadData call displays that cached list. Later calls refill from the cache when it has items, or
 * fall back to the parent's loading. Each parsed page is appended to both the adapter and
 * cachedList. Categories with listType 15 or 1 build their own paged request, and listType 15 also
 * uses a grid adapter whose two item slots open a detail screen.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanList;
import com.melnodex.child.story.data.parser.DataLoader;
import com.melnodex.child.story.data.parser.UrlUtil;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.GridAdapter;
import com.melnodex.child.story.ui.adapter.SetListAdapter;
import com.melnodex.child.story.ui.frg.video.VideoCollFrgN;
import com.melnodex.child.story.ui.helper.ItemClickHandler;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import lib.common.core.utils.JsonUtil;

import org.json.JSONObject;

public class SetlistFrg extends SetHomeFrg implements View.OnClickListener {

    /**
     * True until the first loadData call, which shows cachedList instead of fetching.
     */
    boolean firstLoad = true;
    /**
     * Mirrors what the adapter holds so a reload can refill from memory. appendList replaces it on
     * the first page and appends to it after that.
     */
    private CommonBeanList<CommonBean> cachedList = new CommonBeanList<>();

    public static SetlistFrg newInstance(CommonBeanList<CommonBean> list) {
        SetlistFrg frg = new SetlistFrg();
        frg.cachedList.append(list);
        return frg;
    }

    @Override
    protected void setupView(View v){
        // A fully transparent selector, ColorDrawable(0), hides the pressed-row highlight.
        listView.setSelector(new ColorDrawable(0));
    }

    @Override
    public String getTitle() {
        return null != commonBean ? commonBean.title : "\u672a\u77e5\u5206\u7c7b";
    }

    @Override
    protected RequestParams createRequest(boolean firstPage) {
        if (commonBean == null) {
            return null;
        }

        // For listType 15 or 1, the request asks for page 0 on the first page and pageNum
        // afterwards, each with pageSize items. Every other type uses the parent's request.
        if (commonBean.listType == 15 || commonBean.listType == 1) {
            RequestParams request;
            if (firstPage) {
                request = BabyApi.listRequest(commonBean.resourceId, 0, pageSize);
            } else {
                request = BabyApi.listRequest(commonBean.resourceId, pageNum, pageSize);
            }

            return request;
        } else {
            return super.createRequest(firstPage);
        }

    }

    @Override
    protected int parseResponse(JSONObject json, boolean firstPage) {
        if (json == null) {
            return emptyState();
        }

        String cdnhost = JsonUtil.getString(json, "cdnhost", "");

        CommonBeanList<CommonBean> favList = null;
        if (json.has("nav")) {
            favList = new DataLoader<CommonBean>().parse(json, "nav", UrlUtil.toBaseUrl(cdnhost), null,
                    new SetlistClickListener(this));
        }
        // A missing or empty nav list turns load-more off and returns 4 without touching the
        // adapter.
        if (favList == null || favList.size() == 0) {
            // 下拉刷新，根据数据判断是否还有下一页
            if (adapter != null && null != listView) {
                listView.setLoadMoreEnabled(false);
            }
            return 4;
        } else {
            // A response whose page is lower than pageNum, for example page 1 while pageNum is 2,
            // is treated as empty and not appended.
            if (favList.getPage() < pageNum || adapter == null) {
                return emptyState();
            }
        }

        return appendList(favList);

    }

    protected int appendList(CommonBeanList<CommonBean> list) {
        // An empty adapter means the first page, so cachedList is replaced by this list rather
        // than extended, and a reload does not double the items. Load-more then follows the list's
        // isMore flag, and 2 is returned.
        if(adapter.isEmpty()){
            if(list == null || list.isEmpty()){
                return 4;
            }
            cachedList = list;
        }
        else {
            cachedList.append(list);
        }
        adapter.appendAll(list);
        listView.setLoadMoreEnabled(list.isMore());
        return 2;

    }

    @Override
    protected void loadData() {

        //第一次优先显示缓存列表
        if(firstLoad){
            firstLoad = false;
            adapter.replaceItems(cachedList);
            // pageNum advances as if the cached list were the first fetched page, so the next
            // load-more request asks for the page after it.
            pageNum ++;
            listView.setLoadMoreEnabled(cachedList != null && cachedList.isMore());
            updateState(2);
        } else {
            if (null != adapter) {
                // Clearing first means the refill below, or the fetched page, starts from an empty
                // list.
                adapter.clear();
            }
            if(cachedList != null && cachedList.size() > 0){
                fillLists(null, null, cachedList);
            } else {
                super.loadData();
            }
        }
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        if (null == adapter) {
            // A missing category or any listType other than 15 gets SetListAdapter. Only listType
            // 15 gets the GridAdapter that onClick checks for.
            if (null == commonBean || commonBean.listType != 15) {
                adapter = new SetListAdapter(getHostActivity());
            } else {
                adapter = new GridAdapter(getHostActivity(), true);
            }
        }
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean item = adapter.getItem(position);
        if (item != null) {
            // Without a category, the frame path falls back to "default" and the source id to 0,
            // for both the fragment choice and its arguments.
            Fragment frg = ItemClickHandler.createFragment(item,
                    null == commonBean ? "default" : commonBean.framePath,
                    null == commonBean ? 0 : commonBean.sourceId);
            frg.setArguments(item.buildBundle(null == commonBean ? "default" : commonBean.framePath,
                    null == commonBean ? 0 : commonBean.sourceId));
            FragmentNavigator.replaceMainFragment(R.id.app_child_layout, frg);
        }
    }

    @Override
    protected boolean isHeaderEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The parent handles the click first. The slot clicks below apply only when the adapter is
        // a GridAdapter, that is, listType 15.
        super.onClick(v);
        if (adapter instanceof GridAdapter) {
            int pos = getTagPosition(v);
            CommonBean bean = adapter.getItem(pos);
            if (null == bean) {
                return;
            }

            int id = v.getId();
            switch (id) {

                case R.id.item_first:
                case R.id.item_sec:
                    openDetail(bean);
                    break;

                default:
                    break;
            }
        }
    }

    private void openDetail(CommonBean bean) {
        if (null != bean) {
            Fragment frg;
            // A bean with a positive collCount opens VideoCollFrgN, and any other bean opens
            // CartoonlistFrgN. Both receive the same bundle.
            if (bean.collCount > 0) {
                frg = new VideoCollFrgN();
            } else {
                frg = new CartoonlistFrgN();
            }
            Bundle args =
                    bean.buildBundle(null == commonBean ? "default" : commonBean.framePath,
                            null == commonBean ? 0 : commonBean.sourceId);
            frg.setArguments(args);
            FragmentNavigator.showMainFragment(frg, "");
        }
    }

    private int getTagPosition(View v) {
        // Returns -1 for a missing view or tag; a non-numeric tag throws NumberFormatException.
        if (null == v || null == v.getTag()) {
            return -1;
        }
        return Integer.parseInt(v.getTag().toString());
    }
}
