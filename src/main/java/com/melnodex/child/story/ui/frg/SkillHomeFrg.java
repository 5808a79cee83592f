/*
 * Shows a list of skill items and opens a cartoon list for the tapped one. parseResponse parses
 * the reply's "list" page and, when present, its "nav" and "ad" blocks, then hands all three to
 * the base appendData. A missing or empty list ends paging with state 4. A tap copies the page's
 * source tags onto the item before navigating, and the favourite button is passed to the shared
 * download toggle.
 */
package com.melnodex.child.story.ui.frg;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DataList;
import com.melnodex.child.story.data.parser.AdParser;
import com.melnodex.child.story.data.parser.HomeListParser;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParseConfig;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.SkillListAdapter;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import lib.common.core.utils.JsonUtil;

import org.json.JSONObject;

public class SkillHomeFrg extends DuoHomeListViewFrg implements View.OnClickListener {

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        return new SkillListAdapter(getHostActivity());
    }

    @Override
    protected int parseResponse(JSONObject jo, boolean isRefresh) {
        if (jo == null) {
            // A null reply returns the current state, leaving the list unchanged.
            return getState();
        }
        // A missing cdnhost yields "", which is passed to every parser for this reply.
        String cdnhost = JsonUtil.getString(jo, "cdnhost", "");

        DataList<CommonBean> beanList = null;
        if (jo.has("list")) {
            beanList = new HomeListParser<CommonBean>().parse(jo, "list", ParseConfig.withCdnHost(cdnhost), null, new ListParser.ParseItemExtra<CommonBean>() {
                @Override
                public void callBack(CommonBean bean) {
                }
            });
        }
        if (null == beanList || beanList.size() == 0) {
            // The has-more flag is turned off only when the adapter and the list view both exist.
            if (null != adapter && null != listView) {
                listView.setHasMore(false);// 网络请求没有更多数据了
            }
            return 4;
        }
        // A page starting before loadCount is a late reply for an earlier offset and is dropped.
        if (beanList.getStart() < loadCount || null == adapter) {
            return getState();
        }
        DataList<CommonBean> navBeans = null;

        if (jo.has("nav")) {
            navBeans = new HomeListParser<CommonBean>()
                    .parse(jo, "nav", ParseConfig.withCdnHost(cdnhost), null,
                            new ListParser.ParseItemExtra<CommonBean>() {
                                @Override
                                public void callBack(CommonBean bean) {
                                }
                            }
                    );
        }
        // Ads are parsed only when the reply has "ad"; otherwise null is passed on.
        DataList adBeans = jo.has("ad") ? AdParser.parse(jo, "ad", ParseConfig.withCdnHost(cdnhost), null) : null;
        // The nav and ad blocks are parsed for every page, not only the first.
        return appendData(adBeans, navBeans, beanList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean bean = adapter.getItem(position);
        if (null == bean) {
            return;
        }

        if (null != bean) {
            // The tapped bean takes the page's fromType and from, so the cartoon list receives the
            // same source tags in its bundle.
            bean.fromType = commonBean.fromType;
            bean.from = commonBean.from;
        }

        Fragment frg = new CartoonlistFrgN();
        frg.setArguments(bean.toBundle());
        FragmentNavigator.replaceMainFragment(R.id.app_child_layout, frg);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fav_btn) {
            // Only the favourite button is handled; it toggles the download for that row using the
            // page's method.
            FeedItemActions.toggleDownloadAt(adapter, v, commonBean, listView, getHostActivity(), commonBean.method);
        }
    }
}
