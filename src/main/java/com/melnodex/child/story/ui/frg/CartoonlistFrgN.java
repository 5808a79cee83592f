/*
 * Shows the detail screen for one cartoon: a header with cover, counts, a meta line and either a
 * description or a purchase link, above a two-tab pager that holds a detail page and an episode
 * list page. createContentView2 builds the views, the buy controller and the pager, and passes
 * this fragment as the listener of the CartoonlistFrg page. When that page calls onEpisodesLoaded,
 * the header and the horizontal episode strip are filled, and the first bean that carries a large
 * image unlocks the detail tab. The inherited commonBean is the shared state read by the header,
 * the favourite button, back handling and last-play playback. EventBus registration lasts from
 * onCreate to onDestroy, and on MainActivity a back interceptor lasts from onResume to
 * onDestroyView.
 */
package com.melnodex.child.story.ui.frg;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.gson.EpListBean;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.event.CounterEvent;
import com.melnodex.child.story.event.PlayerStateEvent;
import com.melnodex.child.story.event.SearchEvent;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.thirdparty.cocos.NativeInteraction;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.adapter.CartoonEpAdapter;
import com.melnodex.child.story.ui.controller.MainHeaderController;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.ParentDialog;
import com.melnodex.child.story.ui.util.buy.BuyButtonsController;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.NoScrollViewPager;
import com.melnodex.child.story.util.DensityUtil;

import lib.common.app.util.ApkInstaller;
import com.melnodex.base.utils.CollectionUtil;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.base.utils.StringUtils;
import lib.common.ui.view.ViewFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements EpisodeListener so the list page can push loaded episodes back here, and
 * View.OnClickListener to serve the last-play panel and the buy container.
 */
public class CartoonlistFrgN extends LoadableFrg implements View.OnClickListener, CartoonlistFrg.EpisodeListener {
    
    
    public static final String TAG = "CartoonlistFrgN";
    /**
     * Argument key; when true, leaving the page from a non-container host pops to the root instead
     * of one fragment.
     */
    public static final String PARAMS_SINGLE_STAR = "PARAMS_SINGLE_STAR";
    protected ImageView coverImage;
    private RecyclerView categoryRecycler;
    protected TextView playCountView;
    protected TextView scoreView;
    protected TextView tracksView;
    protected TextView descView;
    protected View recAppView;
    protected TextView areaInfoView;
    public View lastPlayPanel;
    public TextView lastPlayTitleView;
    public View buyContainer;
    public TextView buyInfoView;
    public ImageView shoppingIcon;
    public View buyVipView;
    /**
     * Playlist handed to the player by playLastPlay; when it has a currentBean, that bean's path
     * and root id are overwritten just before playback.
     */
    public Playlist mediaItem;

    /**
     * Whether the description shows its full text; flipped by each tap on descView.
     */
    private boolean descExpanded = false;
    private BuyButtonsController bottomHelper;
    private CartoonEpAdapter epAdapter;
    /**
     * Title for the last-play panel; bindDetail hides the panel while this is empty.
     */
    private String lastPlayName;

    private MagicIndicator magicIndicator;
    protected ArrayList<String> tabTitles = new ArrayList<>();
    /**
     * Pages in pager order: index 0 is the detail page and index 1 the episode list;
     * DetailPagerAdapter reads straight from this list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private NoScrollViewPager viewPager;
    private DetailPagerAdapter pagerAdapter;
    private Toolbar toolbar;
    private HomeDetailFrg detailFrg;
    private CartoonlistFrg listFrg;
    private View topView;
    /**
     * Read from the "starAuto" argument in onCreate; together with a framePath containing "search"
     * it makes closing the page post a SearchEvent.
     */
    private boolean autoStart;
    private boolean singleStarMode;

    /**
     * Fills the header from plBean and stores it as commonBean; when plBean is null the existing
     * commonBean is used, so commonBean must already be set. Storing it means later clicks and the
     * favourite button act on the newest bean.
     */
    private void bindDetail(CommonBean plBean, List<EpListBean.Data> data) {
        CommonBean bean;
        if (plBean != null) {
            commonBean = plBean;
        }

        bean = commonBean;

        ImageDisplayManager.getInstance().display(coverImage, bean.image,
                ImageDisplayManager.createOptions(R.drawable.default_vertical_big, 0));
        playCountView.setText(FormatUtils.formatCount(bean.playCount) + "次播放");
        scoreView.setText(bean.score + "分");
        // isFree picks the prefix, 共 when true and 更新至 otherwise, followed by childCount and 集.
        tracksView.setText((bean.isFree ? "共" : "更新至") + bean.childCount + "集");
        updateMetaLine(bean);

        // The buy panel replaces the description only when linkUrl or coverUrl is non-empty,
        // thumbUrl is non-empty (it becomes the panel text) and waitCount is 0; for example
        // coverUrl and thumbUrl set with waitCount 1 gives false, so the description is shown.
        boolean isBuyBook = !((TextUtils.isEmpty(bean.linkUrl) && TextUtils.isEmpty(bean.coverUrl))
                || TextUtils.isEmpty(bean.thumbUrl) || bean.waitCount != 0);
        if (isBuyBook) {
            descView.setVisibility(View.GONE);
            buyContainer.setVisibility(View.VISIBLE);
            buyInfoView.setText(bean.thumbUrl);
            if (!TextUtils.isEmpty(bean.smallIconUrl)) {
                ImageDisplayManager.getInstance().display(shoppingIcon, bean.smallIconUrl,
                        ImageDisplayManager.createOptions(0, 0));
                shoppingIcon.setVisibility(View.VISIBLE);
            } else {
                shoppingIcon.setVisibility(View.GONE);
            }
        } else {
            buyContainer.setVisibility(View.GONE);
            descView.setVisibility(View.VISIBLE);
            descView.setText(StringUtils.isEmpty(bean.extraSubLabel) ? "暂无简介" : bean.extraSubLabel);
            // Each tap switches between 4 lines and 1000 lines; the first tap expands, because
            // descExpanded starts false.
            descView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) v).setMaxLines(descExpanded ? 4 : 1000);
                    descExpanded = !descExpanded;
                }
            });
        }

        // The app promotion row shows only when ads are enabled, the share config asks for it and
        // that package is not installed; tapping it opens the package's market page.
        if (AppConfig.AD_ENABLE) {
            if (AppConfig.SHARE_CONF.isRecCartoon() && !ApkInstaller.isInstalled("com.example.videoapp")) {
                recAppView.setVisibility(View.VISIBLE);
                recAppView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NativeInteraction.OpenMarket("com.example.videoapp");
                    }
                });
            } else {
                recAppView.setVisibility(View.GONE);
            }
        } else {
            recAppView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(lastPlayName)) {
            lastPlayPanel.setVisibility(View.GONE);
        } else {
            lastPlayPanel.setVisibility(View.VISIBLE);
            lastPlayTitleView.setText(lastPlayName);
        }

        // The controller is handed the current bean each time so the VIP button follows the bean
        // just bound.
        if (bottomHelper != null) {
            bottomHelper.bindView(buyVipView, bean);
        }

        // The strip is hidden when no episodes arrived, but the adapter still gets the list so
        // older items are replaced.
        categoryRecycler.setVisibility(CollectionUtil.isEmpty(data) ? View.GONE : View.VISIBLE);
        epAdapter.setNewData(data);
    }

    /**
     * Opens the purchase web page and logs a click event carrying the id and title, but only while
     * waitCount is 0; it is reached after the parent dialog passes.
     */
    private void handleAdClick(CommonBean mBean) {
        if (mBean.waitCount == 0) {
            ContainerActivity.openWebPage(getActivity(), mBean.thumbUrl, mBean.coverUrl);

            Map<String, String> map = new HashMap<>();
            map.put("cartoon_id", "" + mBean.resourceId);
            map.put("cartoon_name", mBean.title);
            ShareHelper.onEventWithMap("cartoon_ad_click", map);
        }
    }

    /**
     * Joins the hint, alternate name, keyword and author with '·' and writes the result to
     * areaInfoView.
     */
    private void updateMetaLine(CommonBean bean) {
        StringBuilder sb = new StringBuilder();

        // 只取前4位
        if (!StringUtils.isEmpty(bean.nameHint) && bean.nameHint.length() >= 4) {
            // The separator is added even when the builder is empty, so a qualifying nameHint
            // makes the line begin with '·'; a hint shorter than 4 characters is left out
            // altogether.
            sb.append('·');
            sb.append(bean.nameHint.substring(0, 4));
        }
        if (!StringUtils.isEmpty(bean.nameAlt)) {
            if (sb.length() > 0) {
                sb.append('·');
            }
            sb.append(bean.nameAlt);
        }
        if (!StringUtils.isEmpty(bean.keywordHint)) {
            if (sb.length() > 0) {
                sb.append('·');
            }
            sb.append(bean.keywordHint);
        }
        // author is never empty because of the 动画片 fallback, so a '·' always precedes it and the
        // text is always set; e.g. nameHint "abcdef", nameAlt "X" and nothing else gives
        // "·abcd·X·动画片", and all fields empty gives "·动画片".
        String author = StringUtils.isEmpty(bean.authorName) ? "动画片" : bean.authorName;
        if (author.length() > 0) {
            sb.append('·');
        }
        sb.append(author);

        if (sb.length() > 0) {
            areaInfoView.setText(sb.toString());
        }
    }


    /**
     * Sets up the horizontal episode strip and routes taps to onEpClick; it must run before
     * onEpisodesLoaded because bindDetail writes into epAdapter.
     */
    private void initEpList() {
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
        epAdapter = new CartoonEpAdapter();
        epAdapter.setOnItemClickListener((adapter, view, position) -> onEpClick(adapter, view, position));
        categoryRecycler.setAdapter(epAdapter);
    }

    /**
     * Looks up the stored play record for the current resource id and passes it to onStartPlay,
     * the same method that PlayerStateHolder events reach.
     */
    private void restorePlayRecord() {
        if (commonBean != null) {
            onStartPlay(AudioRepository.Ins.getRecord(commonBean.resourceId));
        }
    }

    /**
     * Adds the two tab titles and binds an indicator navigator to viewPager; initPager clears
     * tabTitles first, so a rebuild does not repeat titles.
     */
    private void initTabs() {
        tabTitles.add("详情");
        tabTitles.add("节目");
        CommonNavigator navigator = new CommonNavigator(getHostActivity());
        // Adjust mode spreads the two titles across the indicator's full width instead of letting
        // them scroll.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(getResources().getColor(R.color.btn_text_color_blue));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.edit_pager_text_normal));
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.btn_text_color_blue));
                colorTransitionPagerTitleView.setText(tabTitles.get(i));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(i);
                    }
                });
                return colorTransitionPagerTitleView;
            }
        });
        magicIndicator.setNavigator(navigator);
        // Keeps the indicator in step with page changes and scrolls of viewPager.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Rebuilds both pages from scratch; the list page receives commonBean, bottomHelper and this
     * fragment as its episode listener.
     */
    private void initPager() {
        fragments.clear();
        tabTitles.clear();
        detailFrg = HomeDetailFrg.newInstance();
        fragments.add(detailFrg);

        listFrg = CartoonlistFrg.newInstance(commonBean, bottomHelper, this);
        fragments.add(listFrg);

        // The child fragment manager keeps the pages tied to this fragment's lifecycle rather than
        // the activity's.
        pagerAdapter = new DetailPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Opens on page 1, the episode list, with swiping blocked until onEpisodesLoaded first
        // sees a large image.
        viewPager.setCurrentItem(1);
        viewPager.setNoScroll(true);
        initTabs();
    }

    /**
     * Marks the tapped episode in the strip and tells the list page to switch to the same index,
     * so both views stay on one position.
     */
    private void onEpClick(BaseQuickAdapter adapter, View view, int position) {
        epAdapter.setSelectedIndex(position);
        listFrg.setEpisodeIndex(position);
    }

    /**
     * Picks the checked or normal icon from the collection state held by CacheKeyHelper for
     * commonBean.
     */
    private void refreshFavouriteIcon() {
        rightButton.setImageResource(CacheKeyHelper.getInstance().isCollected(commonBean) ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
    }

    /**
     * Called by the list page with its loaded bean and episodes; it shows the top area, binds the
     * header and resizes the pager around the buy bar.
     */
    @Override
    public void onEpisodesLoaded(CommonBean pbBean, List<EpListBean.Data> data) {
        topView.setVisibility(View.VISIBLE);
        bindDetail(pbBean, data);
        if (bottomHelper != null) {
            // Reserves 56dp below the pager while the buy buttons are visible and removes the
            // margin otherwise; the cast requires the pager's parent to be a CoordinatorLayout.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
            if (bottomHelper.isBuyVisible()) {
                params.bottomMargin = DensityUtil.dip2px(56.0F);
            } else {
                params.bottomMargin = 0;
            }
            viewPager.setLayoutParams(params);
        }
        // Runs once, on the first load whose bean has a largeImage: swiping is enabled, the
        // adapter refreshed, the indicator shown and synced to page 1, the image given to the
        // detail page and the toolbar set to 40dp. pbBean must be non-null here.
        if (!TextUtils.isEmpty(pbBean.largeImage) && !titleLoaded) {
            titleLoaded = true;
            viewPager.setNoScroll(false);
            pagerAdapter.notifyDataSetChanged();
            magicIndicator.setVisibility(View.VISIBLE);
            magicIndicator.onPageSelected(1);
            // After bindDetail, commonBean is the same object as pbBean, so this is the image just
            // checked.
            detailFrg.onTitleUpdated(commonBean.largeImage);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            params.height = DensityUtil.dip2px(40.0F);
            toolbar.setLayoutParams(params);
        }
    }

    /**
     * Guards the one-time tab unlock in onEpisodesLoaded.
     */
    private boolean titleLoaded;

    /**
     * Inflates the layout, collects the views and then sets up the pager and strip; the play
     * record is restored only once every view exists.
     */
    @Override
    protected View createContentView2(ViewGroup viewGroup) {
        ViewGroup parent = (ViewGroup) getInflater().inflate(R.layout.frg_cartoon_list_n_scroll, viewGroup, false);
        coverImage = (ImageView) ViewFinder.find(parent, R.id.item_cover);
        playCountView = (TextView) ViewFinder.find(parent, R.id.item_playcnt);
        scoreView = (TextView) ViewFinder.find(parent, R.id.item_score);
        tracksView = (TextView) ViewFinder.find(parent, R.id.item_tracks);
        descView = (TextView) ViewFinder.find(parent, R.id.item_des);
        recAppView = ViewFinder.find(parent, R.id.rec_cartoon_app);
        areaInfoView = (TextView) ViewFinder.find(parent, R.id.item_area_info);
        lastPlayPanel = ViewFinder.find(parent, R.id.last_play_panel);
        lastPlayTitleView = (TextView) ViewFinder.find(parent, R.id.last_play_title);
        buyContainer = ViewFinder.find(parent, R.id.v_buy_container);
        buyInfoView = (TextView) ViewFinder.find(parent, R.id.tv_buy_info);
        shoppingIcon = (ImageView) ViewFinder.find(parent, R.id.iv_shopping_icon);
        toolbar = (Toolbar) ViewFinder.find(parent, R.id.toolbar);
        buyVipView = ViewFinder.find(parent, R.id.tv_buy_vip);
        topView = ViewFinder.find(parent, R.id.v_top);
        viewPager = (NoScrollViewPager) parent.findViewById(R.id.vp);
        magicIndicator = (MagicIndicator) parent.findViewById(R.id.v_indicator);
        categoryRecycler = (RecyclerView) parent.findViewById(R.id.rv_category);
        // Created before initPager because the list page receives this controller.
        bottomHelper = new BuyButtonsController(parent, getHostActivity(), false);
        initPager();
        initEpList();
        setState(2);

        parent.findViewById(R.id.last_play_panel).setOnClickListener(this);
        parent.findViewById(R.id.v_buy_container).setOnClickListener(this);

        restorePlayRecord();
        if (getArguments() != null) {
            singleStarMode = getArguments().getBoolean(PARAMS_SINGLE_STAR);
        }
        return parent;
    }

    /**
     * Inside ContainerActivity the back key goes through onLeftButtonClick so it follows the same
     * closing rules as the toolbar's back button.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (getHostActivity() instanceof ContainerActivity && keyCode == KeyEvent.KEYCODE_BACK) {
            onLeftButtonClick();
            return true;
        }

        return super.onKeyEvent(keyCode, event);
    }

    @Override
    protected String getTitle() {
        // Falls back to 未知分类 when no bean was supplied.
        return commonBean == null ? "未知分类" : commonBean.title;
    }

    @Override
    protected boolean hasTopShadow() {
        return true;
    }

    /**
     * The favourite button is shown only when there is a bean to collect.
     */
    @Override
    protected void onRightButtonReady() {
        if (commonBean == null)
            return;
        rightButton.setVisibility(View.VISIBLE);
        refreshFavouriteIcon();
    }

    /**
     * Set when a DecrementEvent arrives; onResume then closes the page.
     */
    private boolean banChanged;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBanAdd(CounterEvent.DecrementEvent msg) {
        banChanged = true;
    }

    /**
     * Handles the two panels registered in createContentView2; the buy container goes through
     * ParentDialog first and calls handleAdClick only from onPass.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.last_play_panel:
                playLastPlay();
                break;
            case R.id.v_buy_container:
                ParentDialog.show(getHostActivity(), new ParentDialog.DismissListener() {
                    @Override
                    public void onPass() {
                        handleAdClick(commonBean);
                    }
                });
                break;
        }
    }

    protected String pageName = "";

    /**
     * Registers for EventBus here so events are received even while the view is not yet created;
     * autoStart comes from the "starAuto" argument.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            autoStart = bundle.getBoolean("starAuto");
        }
    }

    /**
     * Unregisters from EventBus, paired with onCreate, and releases CacheKeyHelper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        CacheKeyHelper.getInstance().release();
    }

    /**
     * Removes the back interceptor that onResume installs on MainActivity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getHostActivity() instanceof MainActivity) {
            MainHeaderController.getInstance(getHostActivity()).clearInterceptor();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Start_Play(PlayerStateEvent.PlayerStateHolder state) {
        onStartPlay(state.getState());
    }

    private void onStartPlay(Playlist state) {
    }


    /**
     * On MainActivity the header's back action is routed to onLeftButtonClick and reported as
     * handled.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getHostActivity() instanceof MainActivity) {
            MainHeaderController.getInstance(getHostActivity()).setBackInterceptor(new MainHeaderController.BackInterceptor() {
                @Override
                public boolean intercept() {
                    onLeftButtonClick();
                    return true;
                }
            });
        }
        // A DecrementEvent received while the page was away closes it as soon as it resumes.
        if (banChanged) {
            onLeftButtonClick();
        }
    }

    /**
     * Tags the current bean's framePath before playing: "home" becomes "home_last_play", a path
     * already ending in "last_play" is kept, and an empty path becomes "last_play". mediaItem must
     * be non-null.
     */
    public void playLastPlay() {
        if (mediaItem.currentBean != null) {
            if (commonBean != null && !StringUtils.isEmpty(commonBean.framePath)) {
                if (commonBean.framePath.endsWith("last_play"))
                    mediaItem.currentBean.framePath = commonBean.framePath;
                else
                    mediaItem.currentBean.framePath = commonBean.framePath + "_last_play";
            } else
                mediaItem.currentBean.framePath = "last_play";
            mediaItem.currentBean.rootId = 26;
        }

        PlayerLocator.getPlayer().startPlayer(getHostActivity(), mediaItem);
    }

    /**
     * In ContainerActivity the activity is finished; otherwise the fragment stack pops to the root
     * in single-star mode or by one fragment.
     */
    @Override
    protected void onLeftButtonClick() {
        if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
            // 来自搜索且自动播放时发送搜索事件
            if (commonBean != null && !TextUtils.isEmpty(commonBean.framePath) && commonBean.framePath.contains("search") && autoStart) {
                EventBus.getDefault().post(new SearchEvent());
            }
        } else {
            if (singleStarMode) {
                getHostActivity().getSupportFragmentManager();
                FragmentNavigator.popToRoot(getHostActivity());
            } else {
                FragmentNavigator.popFragment(getHostActivity());
            }
        }
    }

    /**
     * Toggles the collection state of commonBean, logs the change, shows a toast made of a string
     * resource followed by the title, and refreshes the icon.
     */
    @Override
    protected void onRightButtonClick() {
        if (commonBean == null)
            return;
        boolean fav = CacheKeyHelper.getInstance().isCollected(commonBean);
        int toastRid;
        if (fav) {
            CacheKeyHelper.getInstance().removeCollect(commonBean);
            toastRid = R.string.toast_downlaod_delete;
        } else {
            CacheKeyHelper.getInstance().addCollect(getHostActivity(), commonBean);
            toastRid = R.string.toast_begin_download;
        }
        // !fav is the new collected state sent with the log.
        DownloadStats.sendFavLog(commonBean.resourceId, commonBean.resourceId, !fav, commonBean.framePath, commonBean.rootId, 15, commonBean.resType);
        ToastUtil.show(AppConfig.getStringById(toastRid) + commonBean.title);

        // isLocal is flipped along with the collection toggle; the icon itself is read again from
        // CacheKeyHelper.
        commonBean.isLocal = !commonBean.isLocal;
        refreshFavouriteIcon();
    }

    /**
     * Serves the pre-built pages from fragments; the count follows that list, so pages appear in
     * the order initPager added them.
     */
    class DetailPagerAdapter extends FragmentPagerAdapter {

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
