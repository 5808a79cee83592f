/*
 * Builds a tabbed short-video home screen whose pages are video-list fragments, one per navigation
 * item. requestNav asks for the items twice, once from cache and once from the network, and each
 * answer goes to onNavLoaded; a network error sends null, which falls back to two built-in items.
 * onNavLoaded turns the items into FragmentTab pages, and setPages binds them to the pager and tab
 * strip through an adapter on the child fragment manager. pages and currentIndex outlive the view,
 * so when the view is recreated createContentView rebinds them instead of requesting again. The
 * selected tab's type is saved under a Prefs key, which onNavLoaded resets to 0.
 */
package com.melnodex.child.story.ui.frg.svideo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.ListParser;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;
import com.melnodex.child.story.ui.frg.FragmentTab;
import com.melnodex.child.story.ui.frg.UserVideoListFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.PagerSlidingTabStrip;

import lib.common.base.util.Prefs;
import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SVideoHomeFrg extends BaseTitleFrg implements View.OnClickListener {

    /**
     * Assigned at the start of createContentView, so setPages (which builds the adapter on it)
     * must only run after that.
     */
    FragmentManager childFragmentManager;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Null until the first setPages; afterwards it is the list the adapter reads on every call.
     */
    private List<FragmentTab> pages;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Only setPages changes this; swiping doesn't, so a rebind returns to the index last passed to
     * setPages.
     */
    private int currentIndex = 0;
    private boolean useV2Header = true;

    /**
     * useV2 picks the header layout and is also copied into showStatus from the base class.
     */
    public static SVideoHomeFrg newInstance(CommonBean commonBean,
                                            boolean useV2) {
        SVideoHomeFrg frg = new SVideoHomeFrg();
        frg.commonBean = commonBean;
        frg.useV2Header = useV2;
        frg.showStatus = useV2;
        return frg;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.iv_left_btn) {
            FragmentNavigator.popFragment(getHostActivity());
        }
    }

    /**
     * In the v2 layout the back button pops this fragment and the right button is hidden. In v1
     * the upload button gets the listener, but onClick acts only on the back button id.
     */
    private void addHeader(RelativeLayout headViewGroup) {
        // Inflated with attachToRoot false so the single addView at the end is what attaches it.
        View headView = getInflater().inflate(useV2Header ? R.layout.view_svideo_home_header_v2 : R.layout.view_svideo_home_header_v1, headViewGroup, false);
        tabStrip = (PagerSlidingTabStrip) headView.findViewById(R.id.tabStrip);

        if (useV2Header) {
            View leftBtn = headView.findViewById(R.id.iv_left_btn);
            if (leftBtn != null) {
                leftBtn.setOnClickListener(this);
            }
            View rightBtn = headView.findViewById(R.id.tv_right_btn);
            if (rightBtn != null) {
                rightBtn.setVisibility(View.GONE);
                rightBtn.setOnClickListener(this);
            }
        } else {
            DuoImageView btn = (DuoImageView) headView.findViewById(R.id.btn_upload_video);
            if (null != btn) {
                btn.setOnClickListener(this);
            }
        }

        headViewGroup.addView(headView);
    }

    @SuppressWarnings("unchecked")
    private void onNavLoaded(JSONObject jsonObject) {
        ArrayList<CommonBean> navItems = null;
        int selectedIndex = 0;
        if (jsonObject != null) {
            // The per-item callback stores each parsed bean in CacheKeyHelper and returns it
            // unchanged, so the list holds the same objects that were cached.
            navItems = new ListParser<CommonBean>().parsePage(jsonObject, "nav", CommonBeanParser.getInstance(), null, new Callback<CommonBean>() {
                @Override
                public CommonBean call(CommonBean data, Object ex) {
                    CacheKeyHelper.getInstance().cacheBean(data);
                    CacheKeyHelper.getInstance().cacheBean(data);
                    return data;
                }
            });
            selectedIndex = JsonUtil.getInt(jsonObject, "index", 0);
        }
        if (navItems == null || navItems.size() == 0) {
            navItems = defaultNavItems();
        }
        // The index is checked against the parsed list: with two items, an index of 2 or more
        // becomes 0.
        if (selectedIndex >= navItems.size()) {
            selectedIndex = 0;
        }
        // Each load clears the remembered tab id, before onPageSelected stores a new one.
        Prefs.putInt("key_svideo_last_close_id", 0);
        List<FragmentTab> pageList = new ArrayList<>();
        // Null items, and items with no fragment, are dropped, so pageList can be shorter than
        // navItems.
        for (CommonBean item : navItems) {
            if (item != null) {
                Fragment fragment = createPageFragment(item);
                if (fragment != null) {
                    pageList.add(new FragmentTab(item.resourceId, item.title, fragment));
                }
            }
        }
        setPages(pageList, selectedIndex);
    }

    /**
     * The child bean keeps only the item's resourceId; its framePath and rootId come from this
     * fragment's own bean, or "unknown" and 0 when it has none, and its title is empty.
     */
    private Fragment createPageFragment(CommonBean item) {
        CommonBean commonBean = new CommonBean.Builder().setResourceId(item.resourceId)
                .setTitle("")
                .setFramePath(this.commonBean != null ? this.commonBean.framePath : "unknown")
                .setRootId(this.commonBean != null ? this.commonBean.rootId : 0)
                .build();
        return UserVideoListFrg.newInstance(commonBean, true, false);
    }

    /**
     * Fallback used when the reply is missing, has no usable "nav" list, or the request fails.
     */
    private FilterableList<CommonBean> defaultNavItems() {
        FilterableList<CommonBean> items = new FilterableList<>();
        items.add(new CommonBean(20001253, 103, "推荐", ""));
        items.add(new CommonBean(20001261, 103, "宝宝秀", ""));
        return items;
    }

    /**
     * A new adapter is built on every call. The tab strip is attached after the adapter so it can
     * read the page titles, and the current item is set last so the index exists in the new
     * adapter.
     */
    private void setPages(List<FragmentTab> pageList, int selectedIndex) {
        this.pages = pageList;
        pagerAdapter = new FragmentPagerAdapter(childFragmentManager) {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Fragment getItem(int position) {
                return pages.get(position).fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pages.get(position).title;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(selectedIndex);
        currentIndex = selectedIndex;
    }

    /**
     * Both calls use the same params: the cached copy gives a fast first render (a cache miss does
     * nothing), and the network reply then replaces it.
     */
    private void requestNav(int mtype) {
        RequestParams params = BabyApi.svTags(mtype);
        RequestFactory.newJsonEntityRequest().loadFromCache(params, new RequestCallbacks.ResultCallback<JSONObject>() {
            @Override
            public void onNoResult() {
            }

            @Override
            public void onResult(JSONObject result) {
                onNavLoaded(result);
            }
        });
        RequestFactory.newJsonEntityRequest().execute(params, null, false,
                new RequestCallbacks.EmptyCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        onNavLoaded(result);
                    }
                },
                new RequestCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ApiError err) {
                        onNavLoaded(null);
                    }
                });
    }

    @Override
    protected View createContentView(ViewGroup container) {
        childFragmentManager = getChildFragmentManager();
        View contentView = getInflater().inflate(R.layout.frg_svideo_home, container, false);

        RelativeLayout headViewGroup = (RelativeLayout) contentView.findViewById(R.id.header_container);
        if (headViewGroup != null) {
            addHeader(headViewGroup);
        }

        if (useV2Header) {
            contentView.findViewById(R.id.shadow_downwards).setVisibility(View.VISIBLE);
        }
        viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
        // Keeps two pages on each side of the current one alive, so their list fragments are not
        // rebuilt on short swipes.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // The bounds check covers events fired before pages exists or after it has been
                // replaced by a shorter list.
                if (pages != null && i >= 0 && i < pages.size()) {
                    FragmentTab item = pages.get(i);
                    if (item != null) {
                        Prefs.saveInt("key_svideo_last_close_id", item.type);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // On first creation pages is null and the list is requested; after view recreation the
        // existing pages are rebound at currentIndex.
        if (pages == null || pages.isEmpty()) {
            // nav type 35 is used when no bean id is available
            int navType = commonBean != null && commonBean.resourceId != 0 ? commonBean.resourceId : 35;
            requestNav(navType);
        } else {
            setPages(pages, currentIndex);
        }

        // The record button is hidden but still gets the listener, and onClick ignores its id.
        View playBtn = contentView.findViewById(R.id.btn_start_record);
        playBtn.setVisibility(View.GONE);
        playBtn.setOnClickListener(this);
        return contentView;
    }
}
