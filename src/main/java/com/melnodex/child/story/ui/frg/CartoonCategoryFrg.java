/*
 * Shows one category's items as a single-page list and opens the tapped item in a new page.
 * parseResponse reads the "list", "nav" and "ad" arrays from the server JSON, resolving each
 * against the "cdnhost" base, then passes them to handleLoaded. In star or search mode,
 * handleLoaded opens the first item by itself when the first page qualifies. The mode comes from
 * commonBean.framePath and also decides whether openBean fills in the item's parent fields, and
 * whether the item opens in a ContainerActivity or is pushed through FragmentNav.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.event.SearchEvent;
import com.melnodex.child.story.data.BeanList;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonListParser;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.BeanListAdapter;
import com.melnodex.child.story.ui.frg.video.VideoCollFrgN;
import com.melnodex.child.story.ui.util.FragmentNav;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@Deprecated
@SuppressWarnings("unchecked")
public class CartoonCategoryFrg extends DuoHomeListViewFrg {
    private BeanListAdapter listAdapter;
    /**
     * Becomes true when handleLoaded opens the first item by itself, and stays true afterwards;
     * openBean forwards its current value as PARAMS_SINGLE_STAR.
     */
    private boolean singleStar;

    @Override
    protected String getTitle() {
        // Fallback title used when the page was opened without a bean.
        return commonBean == null ? "未知分类" : commonBean.title;
    }

    @Override
    protected void initView(View rootView) {
        // A ColorDrawable of color 0 is fully transparent, so pressed rows show no selector
        // highlight.
        listView.setSelector(new ColorDrawable(0));
    }

    @SuppressWarnings("unchecked")
    private void openItem(int position) {
        // Does nothing when the adapter returns no bean for this position.
        CommonBean cb = listAdapter.getBean(position);
        if (cb == null) {
            return;
        }

        openBean(cb, true);
    }

    private void openBean(CommonBean cb, boolean showBack) {
        Fragment frg;

        // Items with collections open as a collection page, others as a cartoon list; for example,
        // collectionCount 3 gives VideoCollFrgN and 0 gives CartoonlistFrgN.
        if (cb.collectionCount > 0) {
            frg = new VideoCollFrgN();
        } else {
            frg = new CartoonlistFrgN();
        }
        // The tag is this page's framePath, or "nav" when there is no bean or its framePath is
        // empty.
        String tag = commonBean != null
                && !StringUtils.isEmpty(commonBean.framePath) ? commonBean.framePath
                : "nav";
        // Parent fields are filled only when the item has none yet and this page is in star, nav
        // or search mode, so the opened page records this category as its source; without a
        // commonBean they become empty strings.
        if ((TextUtils.isEmpty(cb.parentId))) {
            if (this.isStarMode() || this.isNavMode() || isSearchMode()) {
                cb.parentId = commonBean == null ? "" : "" + commonBean.resourceId;// 重建来源场景
                cb.parentImageUrl = commonBean == null ? ""
                        : commonBean.image;
                cb.parentName = commonBean == null ? ""
                        : commonBean.title;
            }
        }
        // rootId falls back to 0 when this page has no bean.
        Bundle bundle = cb.buildBundle(tag,
                commonBean == null ? 0
                        : commonBean.rootId);
        bundle.putBoolean("PARAMS_SINGLE_STAR", singleStar);
        frg.setArguments(bundle);

        // In search mode the item goes to ContainerActivity.start, and the fragment and bundle
        // built above are not used; otherwise the fragment is pushed on the current stack.
        if (this.isSearchMode()) {
            ContainerActivity.start(
                    getActivity(), cb, showBack);
        } else {
            FragmentNav.addFragment(frg, "");
        }
    }

    /**
     * Item views carry their list position as tag text, so tag "5" gives 5; a missing view or tag
     * gives -1, and a non-numeric tag throws NumberFormatException.
     */
    private int getPosition(View v) {
        if ((v != null) && (v.getTag() != null)) {
            return Integer.parseInt(v.getTag().toString());
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        int position = getPosition(v);
        CommonBean cb = listAdapter.getBean(position);
        if (cb == null) {
            return;
        }
        // Both item areas open the bean with showBack false; clicks from any other view id are
        // ignored.
        switch (v.getId()) {
            case R.id.item_first:
            case R.id.item_sec:
                openBean(cb, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // Created once and reused on later calls; the base list reads this same instance.
        if (listAdapter == null) {
            listAdapter = new BeanListAdapter(getHostActivity(), true);
        }
        return listAdapter;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // Paging is off, so each category shows only one page.
        return false;
    }

    @Override
    protected int handleLoaded(BeanList<CommonBean> currCbl,
                               BeanList<CommonBean> nav, BeanList<CommonBean> list) {
        // The auto-open check runs after the base handling, and the base status is returned
        // unchanged.
        int status = super.handleLoaded(currCbl, nav, list);

        // a single result on the first page opens directly
        if ((isStarMode() || isSearchMode()) && list != null
                && list.getCurPage() == 0
                && (list.size() == 1 || (list.size() > 1 && list.get(0).collectionCount > 0))) {
            singleStar = true;
            openItem(0);
        }

        return status;
    }

    /**
     * Star mode means framePath is exactly "cartoon_star" or "cartoon_star_his".
     */
    private boolean isStarMode() {
        return commonBean != null
                && (TextUtils.equals(commonBean.framePath,
                "cartoon_star") || TextUtils
                .equals(commonBean.framePath, "cartoon_star_his"));
    }

    /**
     * Search mode is any framePath that contains "search" as a substring.
     */
    private boolean isSearchMode() {
        return commonBean != null
                && (!TextUtils.isEmpty(commonBean.framePath) && commonBean.framePath
                .contains("search"));
    }

    private boolean isNavMode() {
        return commonBean != null
                && TextUtils.equals(commonBean.framePath, "nav");
    }

    @Override
    protected int parseResponse(JSONObject obj, boolean isLoadMore) {
        if (obj == null) {
            return parseNetTaskFailed();
        }

        // Missing "cdnhost" gives an empty base for the parsers.
        String host = JsonUtil.getString(obj, "cdnhost", "");
        JsonListParser<CommonBean> listParser;
        BeanList<CommonBean> currCbl = null;
        BeanList<CommonBean> nav = null;
        BeanList<CommonBean> list = null;
        if (obj.has("list")) {
            listParser = new JsonListParser<CommonBean>();
            list = listParser.parse(obj, "list",
                    CommonBeanParser.forBaseUrl(host), null,
                    new CategoryListCallback(this));
        }

        // An absent or empty "list" stops load-more and returns status 4 without parsing "nav" or
        // "ad".
        if ((list == null || list.size() == 0)) {
            if (listAdapter != null && listView != null) {
                listView.setHasMore(false);
            }
            return 4;
        } else if (list.getCurPage() < curPage
                || listAdapter == null) {
            return parseNetTaskFailed();
        }
        if (obj.has("nav")) {
            listParser = new JsonListParser<CommonBean>();
            nav = listParser.parse(obj, "nav",
                    CommonBeanParser.forBaseUrl(host), null,
                    new CategoryNavCallback(this));
        }
        if (obj.has("ad")) {
            currCbl = JsonListParser.parseListFiltered(obj, "ad",
                    CommonBeanParser.forBaseUrl(host), null);
        }

        return handleLoaded(currCbl, nav, list);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCartoonList(SearchEvent event) {
        // Any SearchEvent closes the host only when it is a ContainerActivity; in other hosts the
        // event is ignored.
        if (this.getHostActivity() instanceof ContainerActivity) {
            getHostActivity().finish();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }
}
