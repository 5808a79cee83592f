/*
 * Shows a collection of videos as swipeable pages under a strip of cover-and-title headers, with
 * title, favorite and download controls. The content view builds the pager and header strip from
 * the inherited commonBean. The loading hooks request the category list, and parseResponse hands
 * the parsed beans to applyBeans. applyBeans drops banned ids, copies the parent fields onto each
 * bean, builds one VideoItemFrg per bean and picks the starting page. Page changes flow into
 * selectBean, which updates currentBean, the title and the favorite icon. beans and fragments are
 * parallel lists kept at the same indexes, and EventBus events can open the download panel or
 * remove the current item.
 */
package com.melnodex.child.story.ui.frg.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.event.BeanEvent;
import com.melnodex.child.story.event.CounterEvent;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.DownloadMgtActivity;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.adapter.video.VideoPagerAdapter;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.controller.MainHeaderController;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.frg.down.DownMoreFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import com.melnodex.base.utils.CollectionUtil;
import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;
import lib.common.ui.view.ViewFinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Overrides LoadableFrg's loading hooks and reads commonBean, pageSize and loadCount, none of
 * which are declared in this class.
 */
public class VideoCollFrgN extends LoadableFrg implements View.OnClickListener {
    /**
     * One page per entry of beans, at the same index, handed to pagerAdapter as a whole list.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * The filtered list behind both the pager and the header strip; index i here is page i in
     * viewPager.
     */
    private List<CommonBean> beans = new ArrayList<>();
    private ViewPager viewPager;
    private View pdownContainer;
    private View pdownShade;
    private DownMoreFrg downMoreFrg;
    /**
     * Holds commonBean until a page is selected, then follows the selected page; buildRequest and
     * the favorite and download buttons read it.
     */
    private CommonBean currentBean;
    private VideoPagerAdapter pagerAdapter;
    private TextView titleText;
    private ImageView favButton;
    private View topShadow;
    private MagicIndicator magicIndicator;
    private CommonNavigator navigator;
    /**
     * Source label given to every page except the one whose resource matches the opening bean.
     */
    private static final String VIDEO_COLL_SOURCE = "video_coll";
    /**
     * The opening bean's framePath, used as the source label for that bean's own page.
     */
    private String sourceKey;

    /**
     * Set from commonBean.categoryId in createContentView2 and sent as the last argument of
     * listWithCategory.
     */
    private int pageNumber = 0;
    /**
     * Read from the PARAMS_SINGLE_STAR argument; when true, back pops to the root instead of one
     * level.
     */
    private boolean singleStar = false;

    /**
     * Registers with EventBus here; createContentView2 registers only if not already registered,
     * and onDestroyView unregisters, so a recreated view registers again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * index must be inside beans; on an empty list it returns without touching currentBean, the
     * title or the icon.
     */
    private void selectBean(int index) {
        if (CollectionUtil.isEmpty(beans)) {
            return;
        }
        CommonBean bean = beans.get(index);
        currentBean = bean;

        titleText.setText(bean.title);
        favButton.setImageResource(
                bean.collected ? R.drawable.ic_video_coll_fav_checked : R.drawable.ic_video_coll_fav_normal);
    }

    /**
     * A null bean is ignored; otherwise the analytics event is logged, the container and shade are
     * shown, and a DownMoreFrg is added for the bean's resourceId.
     */
    private void showDownloadPanel(CommonBean bean) {
        if (bean != null) {
            ShareHelper.onEventWithLabel("play_ope", "download");
            pdownContainer.setVisibility(View.VISIBLE);
            pdownShade.setVisibility(View.VISIBLE);
            showDownMore(bean.resourceId);
        }
    }

    /**
     * The icon is refreshed only when toggleFav returns true, and it reads bean.collected after
     * the call, so it shows whatever state toggleFav left.
     */
    private void toggleFavorite(CommonBean bean) {
        if (FeedItemActions.toggleFav(bean, new CommonBean(), getHostActivity(), 15)) {
            favButton.setImageResource(
                    bean.collected ? R.drawable.ic_video_coll_fav_checked : R.drawable.ic_video_coll_fav_normal);
        }
    }

    /**
     * Compares against the opening bean: if commonBean.resourceId is 42, the page for 42 gets
     * sourceKey and the page for 43 gets "video_coll".
     */
    private String resolveSource(int prescourceId) {
        if (prescourceId == commonBean.resourceId) {
            return sourceKey;
        } else {
            return VIDEO_COLL_SOURCE;
        }
    }

    /**
     * INVISIBLE keeps the panel's layout space. downMoreFrg is cleared to null because
     * onLeftButtonClick uses it to tell whether the panel is open.
     */
    private void hideDownloadPanel() {
        pdownContainer.setVisibility(View.INVISIBLE);
        pdownShade.setVisibility(View.INVISIBLE);

        // 移除DownMoreFrg
        if (downMoreFrg != null) {
            FragmentTransaction transaction =
                    getHostActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(downMoreFrg);
            transaction.commit();
            downMoreFrg = null;
        }
    }

    /**
     * The adapter reads the beans field on every call, so after applyBeans swaps the list,
     * notifyDataSetChanged is enough to redraw the strip.
     */
    private void initIndicator() {
        magicIndicator.setBackgroundColor(Color.WHITE);         // 导航背景
        navigator = new CommonNavigator(getHostActivity());
        navigator.setAdapter(new CommonNavigatorAdapter() {
            private List<CommonBean> getBeanList() {
                return beans == null ? new ArrayList<CommonBean>() : beans;
            }

            @Override
            public int getCount() {
                return getBeanList() == null ? 0 : getBeanList().size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                WrapPagerIndicator indicator = new WrapPagerIndicator(context);
                // Translucent fill drawn behind the selected header item.
                indicator.setFillColor(Color.parseColor("#3300d3de"));  // 选中项的填充色
                indicator.setRoundRadius(0.0F);                        // 直角
                indicator.setHorizontalPadding(0);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                View itemView =
                        LayoutInflater.from(context).inflate(R.layout.item_video_header, null);
                ImageView coverImage = itemView.findViewById(R.id.iv_cover);
                final TextView titleText = itemView.findViewById(R.id.tv_title);

                // The first item gets 3dp of left padding and the last gets 3dp of right padding;
                // a one-item list only hits the index 0 branch, so it gets left padding only.
                if (index == 0) {
                    itemView.setPadding(DensityUtil.dip2px(3.0F), 0, 0, 0);
                } else if (index == getBeanList().size() - 1) {
                    itemView.setPadding(0, 0, DensityUtil.dip2px(3.0F), 0);
                } else {
                    itemView.setPadding(0, 0, 0, 0);
                }

                // 设置好显示宽度
                ConstraintLayout.LayoutParams paras =
                        (ConstraintLayout.LayoutParams) coverImage.getLayoutParams();
                // AppConfig.WIDTH minus dip2px(39), divided by 5.3; if WIDTH is 1080 and
                // dip2px(39) is 117, then (1080 − 117) / 5.3 = 181.7, cast to 181 pixels.
                paras.width = (int) ((AppConfig.WIDTH - DensityUtil.dip2px(13 * 3)) / 5.3);
                if (index == 0) {
                    paras.leftMargin = DensityUtil.dip2px(3.0F);
                    paras.rightMargin = DensityUtil.dip2px(3.0F);
                } else if (index == getBeanList().size() - 1) {
                    paras.leftMargin = DensityUtil.dip2px(3.0F);
                    paras.rightMargin = DensityUtil.dip2px(3.0F);
                } else {
                    paras.leftMargin = DensityUtil.dip2px(3.0F);
                    paras.rightMargin = DensityUtil.dip2px(3.0F);
                }

                coverImage.setLayoutParams(paras);

                // 显示标题及封面
                CommonBean bean = getBeanList().get(index);
                // headerTitle and headerImgUrl take priority, and title and image are the
                // fallbacks when they are empty.
                titleText.setText(TextUtils.isEmpty(bean.headerTitle) ? bean.title : bean.headerTitle);

                String uri = TextUtils.isEmpty(bean.headerImgUrl) ? bean.image : bean.headerImgUrl;
                ImageDisplayManager.getInstance().displayImage(coverImage, uri,
                        ImageDisplayManager.createOptions(R.drawable.default_round_user_avatar, 0));

                commonPagerTitleView.setContentView(itemView);
                commonPagerTitleView.setOnPagerTitleChangeListener(
                        new CommonPagerTitleView.OnPagerTitleChangeListener() {
                            // onDeselected sets the title back to the default black and onSelected sets it
                            // to blue. onLeave and onEnter leave the color unchanged during scrolling.
                            @Override
                            public void onDeselected(int index, int total) {
                                titleText.setTextColor(
                                        getResources().getColor(R.color.default_black));
                            }

                            @Override
                            public void onLeave(int index, int total, float leavePercent,
                                          boolean leftToRight) {
                            }

                            @Override
                            public void onSelected(int index, int total) {
                                titleText.setTextColor(
                                        getResources().getColor(R.color.blue_permission));
                            }

                            @Override
                            public void onEnter(int index, int total, float enterPercent,
                                          boolean leftToRight) {
                            }
                        });
                // Tapping a header moves the pager, and the pager's page listener then calls
                // selectBean, so the title and icon follow the tap.
                commonPagerTitleView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                viewPager.setCurrentItem(index);
                            }
                        });

                return commonPagerTitleView;
            }
        });
        magicIndicator.setNavigator(navigator);
        // Binding makes the header strip follow pager scrolls and page changes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * The adapter starts with no fragment list, and applyBeans fills it through setFragments once
     * data arrives. The page listener keeps currentBean, the title and the favorite icon in step
     * with the visible page.
     */
    private void initPager() {
        pagerAdapter = new VideoPagerAdapter(getChildFragmentManager(), null);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(
                            int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        selectBean(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

    }

    private void initData() {
    }

    /**
     * Adds the panel to the host activity's fragment manager in v_pdown_fragment, not the child
     * manager, so hideDownloadPanel removes it from that same manager. rootId and framePath come
     * from commonBean, not from the bean being downloaded.
     */
    private void showDownMore(int id) {
        FragmentManager fragmentManager = getHostActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        downMoreFrg =
                DownMoreFrg.newInstance(
                        id,
                        commonBean.rootId,
                        commonBean.framePath,
                        new DownMoreFrg.OnCloseListener() {
                            @Override
                            public void onClose() {
                                // Closing the panel content opens the download management screen.
                                DownloadMgtActivity.start(getHostActivity());
                            }
                        });
        transaction.add(R.id.v_pdown_fragment, downMoreFrg);
        transaction.commit();
    }

    /**
     * Turns a clicked category bean into this fragment's arguments: a bean with resourceId 7 and
     * subType 12 gives resourceId 12, categoryId 7 and sourceCategoryId "7". The parent image and
     * name are carried along for the pages.
     */
    static public void start(CommonBean bean) {
        CommonBean vCategoryBean = new CommonBean();
        Fragment fragment = new VideoCollFrgN();
        vCategoryBean.resourceId = bean.subType;
        vCategoryBean.sourceCategoryId = "" + bean.resourceId; //传分类ID，做跳转判断
        vCategoryBean.parentImageUrl = bean.image;
        vCategoryBean.parentName = bean.title;
        vCategoryBean.categoryId = bean.resourceId;
        vCategoryBean.saveAlbumId = bean.saveAlbumId;
        // framePath and rootId go into the bundle alongside the bean.
        fragment.setArguments(vCategoryBean.buildBundle(bean.framePath, bean.rootId));
        FragmentNavigator.showMainFragment(fragment, "");
    }

    /**
     * Returns the current state for null JSON. When both "list" and "category" are present it
     * returns 2 after parsing the items from "category". It returns 3 when "list" is present
     * without "category", and 4 when there is no "list".
     */
    @Override
    protected int parseResponse(JSONObject json, boolean isFromCache) {
        if (json == null) {
            return getState();
        }

        // Base URL for the parser, falling back to an empty string when "cdnhost" is absent.
        String baseUrl = JsonUtil.getString(json, "cdnhost", "");

        if (json.has("list")) {
            if (json.has("category")) {
                FilterableList<CommonBean> beans =
                        new JsonArrayParser<CommonBean>()
                                .parsePage(
                                        json,
                                        "category",
                                        CommonBeanParser.forBaseUrl(baseUrl),
                                        null,
                                        new Callback<CommonBean>() {
                                            // Each parsed bean passes through CacheKeyHelper
                                            // before it is added to the page.
                                            @Override
                                            public CommonBean call(CommonBean bean, Object ex) {
                                                CacheKeyHelper.getInstance().cacheBean(bean);
                                                CacheKeyHelper.getInstance().cacheBean(bean);
                                                return bean;
                                            }
                                        });
                applyBeans(beans);
                return 2;
            }

            return 3;
        }

        return 4;
    }

    /**
     * The first load starts at offset 0 and later loads start at loadCount. currentBean must
     * already be set, which createContentView2 does.
     */
    @Override
    protected RequestParams buildRequest(boolean first) {
        return first ?
                BabyApi.listWithCategory(currentBean.resourceId, 0, pageSize, pageNumber) :
                BabyApi.listWithCategory(currentBean.resourceId, loadCount, pageSize, pageNumber);
    }

    /**
     * Inflates the layout, finds the views and wires the click handlers. It then initializes state
     * from commonBean and builds the pager and header strip.
     */
    @Override
    protected View createContentView2(ViewGroup parent) {
        final ViewGroup root = (ViewGroup) getInflater().inflate(R.layout.frg_video_coll_n, parent, false);

        viewPager = (ViewPager) ViewFinder.find(root, R.id.vp);
        pdownContainer = ViewFinder.find(root, R.id.v_container_pdown);
        pdownShade = ViewFinder.find(root, R.id.v_shade_pdown);

        titleText = (TextView) ViewFinder.find(root, R.id.tv_fragment_title);
        favButton = (ImageView) ViewFinder.find(root, R.id.fav_btn);

        topShadow = ViewFinder.find(root, R.id.v_shadow_top);
        magicIndicator = (MagicIndicator) ViewFinder.find(root, R.id.v_indicator);


        // 事件处理
        root.findViewById(R.id.iv_close_down).setOnClickListener(this);
        root.findViewById(R.id.v_shade_pdown).setOnClickListener(this);
        root.findViewById(R.id.v_container_pdown).setOnClickListener(this);
        root.findViewById(R.id.iv_left_btn).setOnClickListener(this);
        root.findViewById(R.id.fav_btn).setOnClickListener(this);
        root.findViewById(R.id.iv_down).setOnClickListener(this);

        // Skips registering when onCreate has already registered, so no duplicate-registration
        // error is raised.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initData();
        CacheKeyHelper.getInstance().cacheBean(commonBean);

        pageNumber = commonBean.categoryId;
        sourceKey = commonBean == null ? "" : commonBean.framePath;
        // Gives buildRequest and the buttons a bean before the list has loaded.
        currentBean = commonBean;

        if (getArguments() != null) {
            singleStar = getArguments().getBoolean("PARAMS_SINGLE_STAR");
        }

        // initPager runs first so viewPager already has its adapter and listener when the
        // indicator binds to it.
        initPager();
        initIndicator();

        return root;
    }

    /**
     * A null or empty result keeps the current list and pages unchanged.
     */
    private void applyBeans(FilterableList<CommonBean> beanList) {
        if (beanList == null || beanList.size() == 0) {
            return;
        }
        int pos = 0;
        HashSet<Integer> banSet = ContentManager.getInstance().getBanDataHelper().getBannedIds();
        for (int i = 0; i < beanList.size(); i++) {
            CommonBean bean = beanList.get(i);
            // Banned beans are removed in place and i is stepped back, so the bean that shifts
            // into slot i is checked next: with ids [5, 9, 6] and 9 banned, 6 is checked after 9
            // is removed.
            if (!banSet.isEmpty() && banSet.contains(bean.resourceId)) {
                beanList.remove(i);
                i--;
            } else {
                // pos is the opening bean's index after removals, and stays 0 if that bean is not
                // in the list.
                if (bean.resourceId == commonBean.resourceId) {
                    pos = i;
                }
                // Each page bean gets the parent category context of the opening bean.
                bean.sourceCategoryId = commonBean.sourceCategoryId;
                bean.parentImageUrl = commonBean.parentImageUrl;
                bean.parentName = commonBean.parentName;
                bean.categoryId = commonBean.categoryId;
                bean.saveAlbumId = commonBean.saveAlbumId;
            }
        }

        beans = beanList;
        navigator.notifyDataSetChanged();
        fragments.clear();
        for (int i = 0; i < beans.size(); i++) {
            CommonBean bean = beans.get(i);
            // Only the last page is created with the final flag set to true.
            fragments.add(VideoItemFrg.newInstance(bean, commonBean.rootId,
                    resolveSource(bean.resourceId), i == beans.size() - 1));
        }
        pagerAdapter.setFragments(fragments);
        // Page 0 is selected directly because the pager already shows it and reports no new
        // selection for it. Any other position goes through setCurrentItem, whose page listener
        // calls selectBean.
        if (pos == 0) {
            selectBean(0);
        } else {
            viewPager.setCurrentItem(pos);
        }
    }

    /**
     * If the download panel is open, back only closes it. Otherwise a ContainerActivity host is
     * finished, singleStar pops to the root, and any other case pops one fragment.
     */
    @Override
    protected void onLeftButtonClick() {
        if (downMoreFrg != null) {
            hideDownloadPanel();
            return;
        }

        if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else if (singleStar) {
            FragmentNavigator.popToRoot(getHostActivity());
        } else {
            FragmentNavigator.popFragment(getHostActivity());
        }
    }

    /**
     * Removes the back interceptor that onResume installs when the host is MainActivity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getHostActivity() instanceof MainActivity) {
            MainHeaderController.getInstance(getHostActivity()).clearInterceptor();
        }

        // This balances the register call made in onCreate or createContentView2.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Ends the analytics page that onResume starts, so each visit is recorded as one start and end
     * pair.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoCollFrg");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoCollFrg");

        // The interceptor sends the header's back action to onLeftButtonClick and returns true, so
        // the header does no navigation of its own.
        if (getHostActivity() instanceof MainActivity) {
            MainHeaderController.getInstance(getHostActivity())
                    .setBackInterceptor(new MainHeaderController.BackInterceptor() {
                        @Override
                        public boolean intercept() {
                            onLeftButtonClick();
                            return true;
                        }
                    });
        }
    }

    /**
     * Routes header and panel clicks; ids without a case do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close_down:
            case R.id.v_shade_pdown:
                hideDownloadPanel();
                break;

            case R.id.iv_left_btn:
                onLeftButtonClick();
                break;

            case R.id.iv_down:
                showDownloadPanel(currentBean);
                break;

            case R.id.fav_btn:
                toggleFavorite(currentBean);
                break;
        }
    }

    /**
     * Delivered on the main thread because it changes view visibility and adds a fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCollDown(BeanEvent event) {
        showDownloadPanel(event.getBean());
    }

    /**
     * Acts only when the event count equals the current bean's resourceId. It removes that bean
     * and its page at the same index, then selects the neighbor. With 3 beans and pos 2, the size
     * becomes 2 and newPos is 1. If the last bean goes, pos 0 gives newPos −1, and selectBean
     * returns early on the empty list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBanAdd(CounterEvent.DecrementEvent event) {
        if (currentBean != null && event.getCount() == currentBean.resourceId) {
            int pos = beans.indexOf(currentBean);
            if (pos < 0) {
                return;
            }

            beans.remove(currentBean);
            fragments.remove(pos);
            navigator.notifyDataSetChanged();
            pagerAdapter.setFragments(fragments);
            int newPos = pos == beans.size() ? pos - 1 : pos;
            selectBean(newPos);
        }
    }
}
