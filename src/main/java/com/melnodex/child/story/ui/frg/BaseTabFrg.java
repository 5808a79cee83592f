/*
 * Builds the row of tab pages for one home screen, chosen by the "pagetype" argument. onCreate
 * asks for the tab list from cache. buildTabs parses the response, or falls back to defaultTabs
 * when nothing usable comes back, maps each entry to a page fragment through createFragment, and
 * hands the tabs to setTabs. positionToId records which resource id sits at each tab position, so
 * onPageChanged can save the current tab and the next build can reopen it. Sticky EventBus
 * messages whose label matches this fragment's tag switch the visible tab by title or by id.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.HomeStyle;
import com.melnodex.child.story.data.KidsMode;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.event.ActivityEvent;
import com.melnodex.child.story.ui.frg.rv.CartoonHomeFrgN;
import com.melnodex.child.story.ui.frg.rv.PictureHomeFrgN;
import com.melnodex.child.story.ui.frg.rv.VideoHomeStoryFrgN;
import com.melnodex.child.story.ui.frg.svideo.SVideoHomeFrg;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import lib.common.base.log.Logger;
import lib.common.base.util.Prefs;
import lib.common.core.callback.Callback;

public class BaseTabFrg extends BaseSwipeTabFragment {

    /**
     * Maps tab position to resource id. It is filled in build order, so its keys match adapter
     * positions, and onPageChanged reads it.
     */
    private SparseIntArray positionToId = new SparseIntArray();
    /**
     * Starts at 24, but onCreate replaces it with the "pagetype" argument before defaultTabs can
     * read it.
     */
    private int pageType = 24;

    /**
     * Turns the parsed or default beans into tabs and picks the tab to open first. Example: with
     * the pageType 24 defaults, a saved id of 34 and a fragment for every entry, the tabs are 40,
     * 5, 34, 16, 31, so defaultIndex becomes 2. With no saved value (0), or an id not among the
     * tabs, the first tab opens.
     */
    private void buildTabs(JSONObject jsonObject, int pageType) {
        ArrayList<CommonBean> commonBeans = null;
        if (jsonObject != null) {
            PagedListParser<CommonBean> partner = new PagedListParser<>();
            // The page is looked up under the page type as a string key, and each parsed item has
            // its cache state applied before it is returned.
            commonBeans = partner.parsePage(jsonObject, "" + pageType, CommonBeanParser.getInstance(), null, new Callback<CommonBean>() {
                @Override
                public CommonBean call(CommonBean item, Object value) {
                    CacheKeyHelper.getInstance().applyCacheState(item);
                    CacheKeyHelper.getInstance().applyCacheState(item);
                    return item;
                }
            });
        }
        // A null response and a response with no items both fall back to the built-in list, so
        // tabs are built unless pageType has no defaults.
        if (commonBeans == null || commonBeans.size() == 0) {
            commonBeans = defaultTabs();
        }
        int defaultIndex = 0;
        int lastClose = Prefs.getInt("key_last_close_home_id", 0);

        List<FragmentTab> adapters = new ArrayList<>();
        // Null entries and entries with no fragment take no position, so positionToId stays
        // aligned with adapters. If several entries share the saved id, the last one wins.
        for (CommonBean commonBean : commonBeans) {
            if (commonBean == null) {
                continue;
            }

            Fragment fragment = createFragment(commonBean);
            if (fragment != null) {
                if (commonBean.resourceId == lastClose) {
                    defaultIndex = adapters.size();
                }
                positionToId.append(adapters.size(), commonBean.resourceId);
                adapters.add(new FragmentTab(commonBean.resourceId, commonBean.title, fragment));
            }
        }

        setTabs(adapters, defaultIndex);
    }

    /**
     * Picks the page class from the bean's method, then from its resourceId or viewStyle; unknown
     * methods fall back to AudioHomeFrg. The bean itself is changed: framePath and rootId are set
     * before the bundle is built from it.
     */
    private Fragment createFragment(CommonBean commonBean) {
        if (commonBean == null) {
            return null;
        }

        commonBean.framePath = "default";

        int root_rid = commonBean.resourceId;
        commonBean.rootId = root_rid;
        Bundle bundle = commonBean.buildBundle("default", root_rid);
        // Pages hosted inside tabs get showstatus false, so BaseTitleFrg subclasses skip resizing
        // their status-bar spacer.
        bundle.putBoolean(BaseTitleFrg.KEY_BUNDLE_SHOW_STATUS, false);

        // 按资源类型(method)选择对应的页面
        switch (commonBean.method) {
            case 21: {
                // The cartoon check comes first, so resourceId 26 opens CartoonHomeFrgN even when
                // its style is waterfall flow. Only the waterfall style picks SVideoHomeFrg.
                if (commonBean.viewStyle == HomeStyle.CARTOON.getValue() || commonBean.resourceId == 26) {
                    return Fragment.instantiate(getHostActivity(), CartoonHomeFrgN.class.getName(),
                            bundle);
                } else if (commonBean.viewStyle == HomeStyle.WATERFALLS_FLOW.getValue()) {
                    return SVideoHomeFrg.newInstance(commonBean, false);
                } else {
                    return Fragment.instantiate(getHostActivity(), CartoonHomeFrgN.class.getName(),
                            bundle);
                }
            }
            case 29: {
                return Fragment.instantiate(getHostActivity(), VipFrg.class.getName(), bundle);
            }
            case 103: {
                // A copy is changed so that clearing the title does not blank the original bean,
                // whose title buildTabs still uses as the tab label.
                CommonBean bean = CommonBean.copy(commonBean);
                bean.title = "";
                UserVideoListFrg frg = UserVideoListFrg.newInstance(bean, true, false);
                frg.showUploadButton();
                return frg;
            }
            case 15: {
                // resourceId 27 opens VideoHomeStoryFrgN whatever its style. For other ids, the
                // VIDEO_HOME_2_HIS style picks VideoHomeFrgStyleHis and any other style picks
                // VideoHomeFrgN.
                if (commonBean.resourceId == 27) {
                    return Fragment.instantiate(getHostActivity(), VideoHomeStoryFrgN.class.getName(),
                            bundle);
                } else {
                    if (commonBean.viewStyle == HomeStyle.VIDEO_HOME_2_HIS.getValue()) {
                        return Fragment.instantiate(getHostActivity(), VideoHomeFrgStyleHis.class.getName(),
                                bundle);
                    }

                    return Fragment.instantiate(getHostActivity(), VideoHomeFrgN.class.getName(), bundle);
                }
            }
            case 1: {
                if (commonBean.resourceId == 34) {
                    return StoryHomeFrg.newInstance(commonBean);
                } else {
                    return Fragment.instantiate(getHostActivity(), AudioHomeFrg.class.getName(),
                            bundle);
                }
            }
            case 26: {
                if (commonBean.viewStyle == HomeStyle.FEATURED.getValue()) {
                    Fragment fragment = RecommendFrgN.newInstance();
                    // This page gets the bean's own toBundle arguments, not the bundle built
                    // above, so the showstatus flag set there does not reach it.
                    fragment.setArguments(commonBean.toBundle());
                    return fragment;
                } else {
                    return Fragment.instantiate(getHostActivity(), AudioSetFrg.class.getName(),
                            bundle);
                }
            }
            case 100: {
                // Example with the pageType 25 defaults: id 121 opens StudyHomeFrgN. Ids 127, 122
                // and 126 have grid style and open StudySimpleFrg. Ids 129, 124, 123 and 125 fall
                // through to CartoonHomeFrgN with PARAM_SHOW_INDEX false.
                if (commonBean.resourceId == 121) {
                    return Fragment.instantiate(getHostActivity(), StudyHomeFrgN.class.getName(),
                            bundle);

                } else if (commonBean.viewStyle == HomeStyle.STUDY_GRID.getValue()) {
                    return Fragment.instantiate(getHostActivity(), StudySimpleFrg.class.getName(),
                            bundle);
                }
                bundle.putBoolean("PARAM_SHOW_INDEX", false);
                return Fragment.instantiate(getHostActivity(), CartoonHomeFrgN.class.getName(),
                        bundle);
            }
            case 27: {
                return Fragment.instantiate(getHostActivity(), StudyHomeFrgN.class.getName(), bundle);
            }
            case 18: {
                // 绘本
                return Fragment.instantiate(getHostActivity(), PictureHomeFrgN.class.getName(),
                        bundle);
            }
            default: {
                return Fragment.instantiate(getHostActivity(), AudioHomeFrg.class.getName(),
                        bundle);
            }
        }
    }

    /**
     * Built-in tab lists for pageTypes 23, 24 and 25. Any other value gives an empty list.
     */
    private FilterableList<CommonBean> defaultTabs() {
        FilterableList<CommonBean> tabs = new FilterableList<>();
        switch (pageType) {
            case 23: {

                tabs.add(new CommonBean(29, 15, "儿歌", ""));
                tabs.add(new CommonBean.Builder().setResourceId(26).setMethod(21).setTitle("动画片").setViewStyle(HomeStyle.CARTOON.getValue()).build());
                tabs.add(new CommonBean(10, 29, "VIP", ""));
                tabs.add(new CommonBean.Builder().setResourceId(20001253).setMethod(103).setTitle("小视频").build());
                tabs.add(new CommonBean(28, 21, "学本领", ""));
                tabs.add(new CommonBean(27, 15, "故事", ""));
                tabs.add(new CommonBean.Builder().setResourceId(38).setMethod(21).setTitle("英文动画").setViewStyle(HomeStyle.CARTOON.getValue()).build());
                tabs.add(new CommonBean(10000, 18, "绘本", ""));
            }
            break;
            case 24: {
                tabs.add(new CommonBean.Builder().setResourceId(40).setMethod(26).setTitle("推荐").setViewStyle(HomeStyle.FEATURED.getValue()).build());

                tabs.add(new CommonBean(5, 1, "儿歌", ""));
                tabs.add(new CommonBean(34, 1, "故事屋", ""));
                tabs.add(new CommonBean(16, 1, "英语", ""));
                tabs.add(new CommonBean(31, 1, "诵读", ""));
                break;
            }
            case 25: {
                tabs.add(new CommonBean.Builder().setResourceId(121).setMethod(100).setTitle("课件").setViewStyle(HomeStyle.FEATURED.getValue()).build());
                tabs.add(new CommonBean.Builder().setResourceId(127).setMethod(100).setTitle("才艺").setViewStyle(HomeStyle.STUDY_GRID.getValue()).build());
                tabs.add(new CommonBean.Builder().setResourceId(129).setMethod(100).setTitle("科普").build());
                tabs.add(new CommonBean.Builder().setResourceId(122).setMethod(100).setTitle("精选").setViewStyle(HomeStyle.STUDY_GRID.getValue()).build());
                tabs.add(new CommonBean.Builder().setResourceId(126).setMethod(100).setTitle("英语").setViewStyle(HomeStyle.STUDY_GRID.getValue()).build());
                tabs.add(new CommonBean.Builder().setResourceId(124).setMethod(100).setTitle("国学").build());
                tabs.add(new CommonBean.Builder().setResourceId(123).setMethod(100).setTitle("数学").build());
                tabs.add(new CommonBean.Builder().setResourceId(125).setMethod(100).setTitle("拼读").build());
            }
            break;
            default:
                break;
        }
        return tabs;
    }

    //pageType是启动类配置
    private void requestTabs(final int pageType) {
        // Both callbacks lead into buildTabs, so the tab row is built whether or not the cache
        // holds a response. The pageType parameter is captured rather than read from the field.
        RequestParams params = BabyApi.mainTab();
        RequestFactory.newJsonEntityRequest().loadFromCache(params, new RequestCallbacks.ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject e) {
                buildTabs(e, pageType);
            }

            @Override
            public void onNoResult() {
                buildTabs(null, pageType);
            }
        });
    }

    @Override
    protected void onPageChanged(int position) {
        // Saves the resource id of the newly shown tab. A position with no entry stores 0, which
        // matches no default tab.
        Prefs.putInt("key_last_close_home_id", positionToId.get(position));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt gives 0 when the key is missing, and pageType 0 has no default tabs.
        pageType = getArguments().getInt("pagetype");
        requestTabs(pageType);
        // Registration follows the tab request. Because the handlers are sticky, events posted
        // before this point are delivered as soon as registration happens.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMsg_To_Sub_Tab(ActivityEvent.NamedItem namedItem) {
        KidsMode kidsMode = namedItem.getItem();
        Logger.d("TAG", "tag: " + this.getTag());
        if (kidsMode == null || TextUtils.isEmpty(kidsMode.getLabel())) {
            return;
        }
        if (TextUtils.equals(kidsMode.getLabel(), this.getTag())) {
            selectTabByTitle(namedItem.getName());
            Logger.d("TAG", this.getTag() + " 切换了");
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMsg_To_Sub_TabId(ActivityEvent.ItemAction itemAction) {
        KidsMode kidsMode = itemAction.getItem();
        Logger.d("TAG", "tag: " + this.getTag());
        if (kidsMode == null || TextUtils.isEmpty(kidsMode.getLabel())) {
            return;
        }
        if (TextUtils.equals(kidsMode.getLabel(), this.getTag())) {
            selectTabById(itemAction.getIndex());
            Logger.d("TAG", this.getTag() + " 切换了");
        }
    }
}
