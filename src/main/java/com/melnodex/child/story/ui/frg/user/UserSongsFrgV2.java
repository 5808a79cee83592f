/*
 * Shows one user's home page as a scrolling list: a profile header, then that user's albums and
 * songs, then a footer that reports the loading state. The newInstance factory sets the user id,
 * name and status-bar height and registers the fragment with EventBus; onDestroy unregisters it.
 * createContentView2 builds the views, and loadData fills the profile either from the logged-in
 * user, a cached DuoUser or a network fetch. Pages from BabyApi.homeList are parsed into two
 * accumulating lists that refreshLists hands to the adapter. Scrolling fades the large header and
 * shows a compact top panel once the header has been scrolled past.
 */
package com.melnodex.child.story.ui.frg.user;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.utils.ToastUtil;
import base.common.core.callback.DataCallback;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.data.BeanList;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.ui.activity.user.UserHomeActivity;
import com.melnodex.child.story.ui.activity.user.UserInfoEditActivity;
import com.melnodex.child.story.ui.adapter.user.UserHomeAdapter;
import com.melnodex.child.story.ui.helper.FollowHelper;
import com.melnodex.child.story.ui.controller.ListStateController;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.FragmentNav;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.widgets.UserHomeRecycleView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@Deprecated
public class UserSongsFrgV2 extends LoadableFrg implements View.OnClickListener {
    /**
     * Footer state meaning "more pages to load"; setLoadingState shows only the loading layout for
     * it, and refreshLists picks it while the song list still has more.
     */
    protected static final int STATE_LOADING = 5;

    protected UserHomeAdapter adapter;

    /**
     * Profile owner compared against the logged-in uid by isSelf and against a fetched user by
     * bindUser; newInstance sets it.
     */
    long userId = 0;
    String nickname = "";

    String followLabel = " ＋关注 ";
    String unfollowLabel = "取消关注";
    String editProfileLabel = "编辑资料";

    UserHomeRecycleView contentList = null;
    DuoUser user = null;

    private View footerView = null;

    private View firstLoadingLayout = null;
    private View emptyDataLayout = null;
    private View loadFailedLayout = null;
    private View loadingLayout = null;

    View userInfoPanel = null;
    private View statusLayout = null;
    private View simpleInfoPanel = null;
    private TextView nicknameText = null;
    private ImageView bgImage = null;
    private TextView uidText = null;
    private ImageView avatarImage = null;
    private ImageView vipImage = null;
    private TextView fansButton = null;
    private TextView followButton = null;
    TextView actButton = null;

    private TextView simpleNameText = null;
    private TextView introText = null;
    TextView simpleActButton = null;

    ListStateController controller = null;

    /**
     * Runs after a follow or unfollow request; the returned status is ignored, and both action
     * buttons are relabelled from the logged-in user's current follow state.
     */
    private DataCallback<Integer> followCallback = new DataCallback<Integer>() {
        @Override
        public void onSuccess(Integer status) {
            String label;
            if (isFollowing())
                label = unfollowLabel;
            else
                label = followLabel;

            actButton.setText(label);
            simpleActButton.setText(label);
        }
    };

    boolean autoLoad = true;

    /**
     * The fragment is registered with EventBus here rather than in a lifecycle callback, so a
     * created instance receives events even before it is attached, until onDestroy unregisters it.
     */
    public static UserSongsFrgV2 newInstance(int from, long userId, String nickName, int statusBarH) {
        UserSongsFrgV2 songsFrg = new UserSongsFrgV2();
        songsFrg.userId = userId;
        songsFrg.nickname = nickName;
        songsFrg.statusBarHeight = statusBarH;

        songsFrg.commonBean = new CommonBean();
        songsFrg.commonBean.pageName = "user_home";
        songsFrg.commonBean.from = String.valueOf(from);

        EventBus.getDefault().register(songsFrg);
        return songsFrg;
    }

    /**
     * Pixel sizes set by initDimensions; scrollThreshold is how far the header can scroll before
     * the compact panel is fully shown.
     */
    private int panelSimpleHeight = 0;
    private int tabStripHeight = 0;
    int headerHeight = 0;
    private int statusBarHeight = 0;
    private int scrollThreshold;

    /**
     * Both lists keep growing as pages arrive; loadData uses whether either one is non-empty to
     * skip a new request.
     */
    BeanList<CommonBean> songList = new BeanList<>();
    BeanList<CommonBean> albumList = new BeanList<>();

    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in newInstance; the controller is unregistered as well
        // whenever it was created.
        EventBus.getDefault().unregister(this);
        if (controller != null)
            EventBus.getDefault().unregister(controller);
        super.onDestroy();
    }

    @Override
    protected View createContentView2(ViewGroup viewGroup) {
        View rootView = getInflater().inflate(R.layout.frg_user_song,
                viewGroup, false);

        simpleInfoPanel = rootView.findViewById(R.id.user_simple_info_panel);
        View returnBtn = rootView
                .findViewById(R.id.iv_left_btn);
        returnBtn.setOnClickListener(this);

        statusLayout = rootView.findViewById(R.id.status_layout);
        simpleNameText = (TextView) rootView
                .findViewById(R.id.simple_panel_user_name);
        simpleActButton = (TextView) rootView
                .findViewById(R.id.simple_panel_act_btn);
        contentList = (UserHomeRecycleView) rootView.findViewById(R.id.content_lv);

        // Prefetch is turned off on the layout manager before it is attached.
        RecyclerView.LayoutManager rm = new LinearLayoutManager(this.getHostActivity());
        rm.setItemPrefetchEnabled(false);
        contentList.setLayoutManager(rm);

        // Must run before initHeader, which sizes the header panel from headerHeight, and after
        // statusBarHeight is set, since the threshold subtracts it.
        initDimensions();
        contentList.setOnLoadMoreListener(new com.melnodex.ui.widget.PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The flag is cleared so the inherited loadData can start the next page request
                // from the load-more callback.
                isRequesting = false;
                UserSongsFrgV2.super.loadData();
            }
        });

        isRequesting = false;

        // Sizes the strip behind the status bar to the height passed to newInstance; with 0 it
        // takes no space and onScroll never colours it.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusLayout
                .getLayoutParams();
        lp.height = statusBarHeight;
        statusLayout.setLayoutParams(lp);

        // The adapter must exist before initHeader, which adds the header and footer views to it.
        adapter = new UserHomeAdapter(getHostActivity(), isSelf());
        adapter.setOnItemClickListener(new UserHomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, BeanList<CommonBean> list) {
            }
        });

        // Called after simpleActButton has been found, because initHeader sets its label.
        initHeader();
        contentList.setAdapter(adapter);
        contentList.setListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 根据头部的滚动位置更新顶部简易面板
                LinearLayoutManager llm = (LinearLayoutManager) contentList.getLayoutManager();
                // When the header row is the first completely visible item, its negated top is
                // passed on as the scroll offset; otherwise the header is treated as fully
                // scrolled past by passing the threshold.
                int firstVisiblePos = llm.findFirstCompletelyVisibleItemPosition();
                if (firstVisiblePos == 0) {
                    View item = llm.findViewByPosition(firstVisiblePos);
                    int currPos = -item.getTop();
                    onScroll(currPos);
                } else {
                    onScroll(scrollThreshold);
                }
            }

            public int onBottomOver(int past) {
                return 0;
            }
        });

        // Calls the inherited setState directly, because the override below only reacts to state
        // 3.
        super.setState(2);

        this.songList.setTitle("音频");
        this.albumList.setTitle("专辑");
        // The controller's callback redraws every row whenever any list's state changes; listId
        // and status are not used.
        this.controller = new ListStateController(new ListStateController.Callback() {

            @Override
            public void onCallback(long listId, int status) {
                adapter.notifyDataSetChanged();
            }
        });

        return rootView;
    }

    @Override
    protected void loadData() {
        // Clears the adapter before the profile is bound and the lists are refilled or requested.
        if (this.adapter != null) {
            this.adapter.reset();
        }

        DuoUser user;
        // The logged-in user's own page binds from the local account; another user's page reuses a
        // DuoUser that was already bound, and only fetches from the network when none exists.
        if (isSelf()) {
            user = UserManager.getInstance().getCurrentUser();
            this.bindUser(user);
        } else if (this.user != null) {
            this.bindUser(this.user);
        } else
            this.loadUser();

        // Lists already filled by earlier pages are shown again without a request; only when both
        // are empty does the inherited loadData fetch the first page.
        if (this.albumList != null && this.albumList.size() > 0
                || this.songList != null && this.songList.size() > 0) {
            this.refreshLists();
        } else
            super.loadData();
    }

    /**
     * Maps the header offset to the top-panel look. With scrollThreshold 400 and currPos 100,
     * alpha is 192*100/400 = 48 and the header fades to 1 - 100/400 = 0.75 opacity. A negative
     * offset leaves colours and opacity unchanged, and the compact name and button stay hidden
     * until the offset reaches the threshold.
     */
    private void onScroll(int currPos) {
        if (currPos < this.scrollThreshold) {
            if (currPos >= 0) {
                int alpha = 192 * currPos / scrollThreshold;
                int color = Color.argb(alpha, 0, 0, 0);

                if (this.statusBarHeight > 0) {
                    this.statusLayout.setBackgroundColor(color);
                }

                this.simpleInfoPanel.setBackgroundColor(color);
                float visi = 1 - currPos * 1.0f / this.scrollThreshold;
                setHeaderAlpha(visi);
            }

            this.simpleNameText.setVisibility(View.GONE);
            this.simpleActButton.setVisibility(View.GONE);
        } else {
            // At or beyond the threshold the panel holds the maximum alpha of 192, matching the
            // end of the gradient above.
            if (this.statusBarHeight > 0) {
                this.statusLayout.setBackgroundColor(Color.argb(192, 0, 0, 0));
            }
            this.simpleInfoPanel.setBackgroundColor(Color.argb(192, 0, 0, 0));

            this.simpleNameText.setVisibility(View.VISIBLE);
            this.simpleActButton.setVisibility(View.VISIBLE);
        }
    }

    private void setHeaderAlpha(float visi) {
        this.nicknameText.setAlpha(visi);
        this.uidText.setAlpha(visi);
        this.avatarImage.setAlpha(visi);
        this.vipImage.setAlpha(visi);
        this.fansButton.setAlpha(visi);
        this.followButton.setAlpha(visi);
        this.actButton.setAlpha(visi);
    }

    private void initDimensions() {
        Resources res = this.getResources();
        // The header keeps a 694:1080 height-to-width ratio of the screen width, so a 1080 px wide
        // screen gives a 694 px header.
        this.headerHeight = 694 * AppConfig.WIDTH / 1080;
        this.tabStripHeight = res
                .getDimensionPixelOffset(R.dimen.user_info_tabstrip_height);
        this.panelSimpleHeight = res
                .getDimensionPixelOffset(R.dimen.user_info_panel_simple_height);
        // Offset at which the compact panel and status strip together cover the bottom of the
        // header; for example 694 - 150 - 60 = 484 when the panel is 150 px and the status bar 60
        // px.
        this.scrollThreshold = this.headerHeight
                - this.panelSimpleHeight - this.statusBarHeight;
    }

    public void initHeader() {
        View headerLayout = getInflater().inflate(
                R.layout.view_user_info_header, contentList, false);

        userInfoPanel = headerLayout.findViewById(R.id.user_info_panel);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) userInfoPanel.getLayoutParams();
        // Forces the profile panel to the computed header height so the scroll threshold matches
        // the real header size.
        lp.height = this.headerHeight;
        userInfoPanel.setLayoutParams(lp);

        nicknameText = (TextView) headerLayout
                .findViewById(R.id.tv_user_nickname);
        uidText = (TextView) headerLayout.findViewById(R.id.tv_user_uid);
        bgImage = (ImageView) headerLayout.findViewById(R.id.iv_user_bg);
        avatarImage = (ImageView) headerLayout.findViewById(R.id.iv_user_avatar);
        vipImage = (ImageView) headerLayout.findViewById(R.id.iv_user_vip);
        fansButton = (TextView) headerLayout
                .findViewById(R.id.tv_fans_list_btn);
        followButton = (TextView) headerLayout
                .findViewById(R.id.tv_follow_list_btn);
        actButton = (TextView) headerLayout.findViewById(R.id.tv_act_btn);
        introText = (TextView) headerLayout.findViewById(R.id.tv_user_intro);

        // The same label goes to both the header button and the compact-panel button so they
        // always agree; the owner sees the edit label, others a follow or unfollow label.
        String label;
        if (isSelf()) {
            label = editProfileLabel;
            actButton.setText(label);
            simpleActButton.setText(label);
        } else if (isFollowing()) {
            label = unfollowLabel;
            actButton.setText(label);
            simpleActButton.setText(label);
        } else {
            label = followLabel;
            actButton.setText(label);
            simpleActButton.setText(label);
        }

        fansButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        actButton.setOnClickListener(this);
        simpleActButton.setOnClickListener(this);

        adapter.addHeader(headerLayout);

        // Overscroll allowance is 150/1080 of the screen width, so 150 px on a 1080 px wide
        // screen.
        contentList.setScrollOverHeight(AppConfig.WIDTH * 150 / 1080);

        footerView = getInflater().inflate(R.layout.view_user_song_footer,
                contentList, false);
        loadFailedLayout = footerView
                .findViewById(R.id.load_failed_layout);
        firstLoadingLayout = footerView
                .findViewById(R.id.first_loading_layout);
        emptyDataLayout = footerView
                .findViewById(R.id.empty_data_layout);
        loadingLayout = footerView.findViewById(R.id.loading_layout);

        // The footer starts in the first-load state before any page has arrived.
        setLoadingState(1);

        adapter.addFooter(footerView);

    }

    @Override
    protected void setState(int state) {
        // Only state 3 is handled here: the footer shows its failure layout and is made visible;
        // other states do nothing in this override.
        switch (state) {
            case 3:
                this.setLoadingState(state);
                contentList.showFooter();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onLoadFailed(ApiError error, boolean isRefresh) {
        // A failed page lets the list ask for it again on the next scroll.
        contentList.showFooter();
    }

    // 状态：1 首次加载，2 加载成功，3 加载失败，4 无数据，5 加载更多
    protected void setLoadingState(int status) {
        // Each layout is checked for null because this can be called before initHeader inflates
        // the footer. The whole footer is hidden only for state 2, and each inner layout is shown
        // for exactly one state.
        if (this.firstLoadingLayout != null) {
            this.firstLoadingLayout
                    .setVisibility(status == 1 ? View.VISIBLE
                            : View.GONE);
        }

        if (this.loadingLayout != null) {
            this.loadingLayout.setVisibility((status == STATE_LOADING) ? View.VISIBLE
                    : View.GONE);
        }

        if (this.footerView != null) {
            this.footerView.setVisibility(status == 2 ? View.GONE
                    : View.VISIBLE);
        }

        if (this.loadFailedLayout != null) {
            this.loadFailedLayout
                    .setVisibility(status == 3 ? View.VISIBLE
                            : View.GONE);
        }

        if (this.emptyDataLayout != null) {
            this.emptyDataLayout
                    .setVisibility(status == 4 ? View.VISIBLE
                            : View.GONE);
        }
    }

    @Override
    protected RequestParams buildRequest(boolean isUpdate) {
        // A refresh asks for offset 0, while paging continues from loadCount; both use the same
        // page size.
        RequestParams request = isUpdate ? BabyApi.homeList(userId, 0, pageSize)
                : BabyApi.homeList(userId, loadCount, pageSize);
        return request;
    }

    @Override
    protected int parseResponse(JSONObject jsonObject, boolean isUpdate) {
        // A missing body counts as failure, and so does a response without a "list" array, since
        // tmpSong then stays null.
        if (jsonObject == null) {
            return STATE_FAILED;
        }

        BeanList<CommonBean> tmpAlbum = null;
        if (jsonObject.has("albumlist")) {
            ListParser<CommonBean> clp = new ListParser<>();
            tmpAlbum = clp.parse(jsonObject, "albumlist",
                    CommonBeanParser.getInstance(), null, null);
        }

        BeanList<CommonBean> tmpSong = null;
        if (jsonObject.has("list")) {
            ListParser<CommonBean> p = new ListParser<>();

            tmpSong = p.parse(
                    jsonObject,
                    "list",
                    CommonBeanParser.getInstance(),
                    null,
                    null);
        }

        // A page is accepted only if its reported current page is not behind loadCount; otherwise
        // STATE_FAILED is returned and nothing is appended. Albums are appended only alongside an
        // accepted song page.
        if (tmpSong != null && tmpSong.getCurrentPage() >= this.loadCount) {
            this.albumList.appendAll(tmpAlbum);
            this.songList.appendAll(tmpSong);

            // When both lists are still empty after appending, the footer shows the empty-data
            // layout and success is returned without refreshing the adapter.
            if (this.songList.size() == 0 && this.albumList.size() == 0) {
                this.setLoadingState(4);
                return 2;
            }

            refreshLists();
        } else {
            return STATE_FAILED;
        }

        return 2;
    }

    protected void refreshLists() {
        // Albums are placed before songs, so the adapter shows them in that order under their
        // titles.
        List<BeanList<CommonBean>> listGroup = new ArrayList<BeanList<CommonBean>>();
        listGroup.add(this.albumList);
        listGroup.add(this.songList);
        adapter.setData(listGroup);
        // Load-more depends only on the song list; albums never trigger further pages.
        contentList.setHasMore(songList.hasMore());

        // The footer keeps showing the loading-more layout while songs remain, and is hidden once
        // they are exhausted.
        int status = songList.hasMore() ? STATE_LOADING : 2;
        setLoadingState(status);
    }

    /**
     * User 对象为空的情况下调这个接口在线加载用户资料，更新 UI
     */
    private void loadUser() {
        // 渲染用户昵称
        simpleNameText.setText(nickname);
        // Placeholders use the name from newInstance, the numeric id and zero counts until the
        // fetch returns.
        nicknameText.setText(nickname);
        // 渲染多多号
        this.uidText.setText("多多号: " + userId);
        // 渲染默认的关注数
        setFollowCounts(0, 0);

        // A null fetch result leaves the placeholders in place; bindUser also ignores a result
        // whose uid differs from this page's user.
        UserManager.getInstance().fetchUser(userId, new DataCallback<DuoUser>() {
            @Override
            public void onSuccess(final DuoUser user) {
                if (user != null) {
                    bindUser(user);
                }
            }
        });
    }

    /**
     * 用户信息非空的情况下，绑定用户信息渲染界面
     *
     * @param user
     */
    private void bindUser(DuoUser user) {
        // The uid check keeps a late callback for another user from overwriting this page.
        if (user == null || user.getUid() != userId)
            return;

        // Caching the user lets loadData rebind without refetching and lets the action buttons
        // know profile data is present.
        this.user = user;
        this.nickname = this.user.getName();
        // 渲染用户昵称
        simpleNameText.setText(nickname);
        nicknameText.setText(nickname);
        // 渲染多多号
        this.uidText.setText("多多号: " + userId);

        // The VIP badge is shown or hidden on every bind so it follows the latest data.
        this.vipImage.setVisibility(user.isVip() ? View.VISIBLE : View.GONE);

        // 渲染用户图标
        if (!StringUtils.isEmpty(this.user.getIcon())) {
            ImageDisplayManager.getInstance().display(this.avatarImage, this.user.getIcon(),
                    ImageDisplayManager.createOptions(R.drawable.default_round_user_avatar, 0));
        }

        // 用户个人背景图
        if (StringUtils.isEmpty(user.getBgImg())) {
            bgImage.setImageResource(R.drawable.user_info_bg);
            scaleBgImage();
        } else
            ImageDisplayManager.getInstance().display(bgImage, user.getBgImg(),
                    ImageDisplayManager.createOptions(R.drawable.user_home_bg_loading, 0));
        // 渲染粉丝数和关注数
        setFollowCounts(this.user.getFansNum(), this.user.getFollowNum());
        // 用户简介
        String intro = this.user.getIntro();
        // An empty intro leaves any earlier text in place.
        if (!StringUtils.isEmpty(intro)) {
            introText.setText(intro);
        }
    }

    /**
     * Fills the header width-wise or height-wise with a matrix. A 1000x500 image in a 1080x694
     * header is wider (694000 > 540000), so scale = 694/500 = 1.388 and dx = (1080 - 1388) * 0.5 =
     * -154, centring it horizontally. A narrower image is scaled to the width and kept
     * top-aligned, since dy stays 0.
     */
    private void scaleBgImage() {
        Drawable drawable = bgImage.getDrawable();
        int pwidth = drawable.getIntrinsicWidth();
        int pheight = drawable.getIntrinsicHeight();

        // 容器宽度
        int cwidth = AppConfig.WIDTH;
        int cheight = this.headerHeight;

        // Zero or unknown sizes would divide by zero in the scale, so the image is left untouched.
        if (pwidth <= 0 || pheight <= 0 || cwidth <= 0 || cheight <= 0) {
            return;
        }

        float scale;
        float dx = 0, dy = 0;

        /**
         * 图片比容器更宽时按高度缩放并水平居中，否则按宽度缩放
         */
        if (pwidth * cheight > cwidth * pheight) {
            scale = (float) cheight / pheight;
            dx = (cwidth - pwidth * scale) * 0.5f;
        } else {
            scale = (float) cwidth / pwidth;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(Math.round(dx), Math.round(dy));

        bgImage.setScaleType(ImageView.ScaleType.MATRIX);
        bgImage.setImageMatrix(matrix);
    }

    /**
     * Enlarges the number part of each count label by 1.3. For "12 粉丝" (length 5), spanInt is 2
     * and the span covers indices 0 to 2, the digits and the space, leaving the last two
     * characters at normal size.
     */
    final void setFollowCounts(int fansCount, int followCount) {
        SpannableStringBuilder span = new SpannableStringBuilder(
                FormatUtils.formatCount(fansCount) + " 粉丝");
        int spanInt = span.length() - 3;
        span.setSpan(new RelativeSizeSpan(1.3f), 0, spanInt + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        fansButton.setText(span);

        span = new SpannableStringBuilder(FormatUtils.formatCount(followCount)
                + " 关注");
        spanInt = span.length() - 3;
        span.setSpan(new RelativeSizeSpan(1.3f), 0, spanInt + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        followButton.setText(span);
    }

    private boolean isSelf() {
        DuoUser me = UserManager.getInstance().getCurrentUser();
        // With no logged-in user this is false, so every page is treated as someone else's.
        return (me != null && me.getUid() == userId);
    }

    private boolean isFollowing() {
        DuoUser me = UserManager.getInstance().getCurrentUser();
        // Also false when nobody is logged in, so the follow label is shown.
        return (me != null && me.isFollowing(userId));
    }

    @Override
    public FragmentActivity getHostActivity() {
        FragmentActivity activity = super.getActivity();
        // Falls back to the static UserHomeActivity instance when the fragment is not attached, so
        // callbacks arriving after detachment still have a context.
        return activity == null ? UserHomeActivity.Instance : activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_btn:
                getHostActivity().finish();
                break;
            case R.id.tv_fans_list_btn: {

                FragmentActivity activity = getHostActivity();
                long uid = this.userId;
                // Counts fall back to 0 when the profile has not been loaded; the boolean passed
                // next is true for the fans list and false for the follow list.
                int fans = this.user == null ? 0 : this.user.getFansNum();
                int follow = this.user == null ? 0 : this.user.getFollowNum();
                FragmentNav.showFragment(activity,
                        R.id.list_frag_layout,
                        UserRelationHomeFrg.newInstance(uid, fans, follow, true,
                                statusBarHeight));

            }
            break;
            case R.id.tv_follow_list_btn: {

                FragmentActivity activity = getHostActivity();
                long uid = this.userId;
                int fans = this.user == null ? 0 : this.user.getFansNum();
                int follow = this.user == null ? 0 : this.user.getFollowNum();
                FragmentNav.showFragment(activity,
                        R.id.list_frag_layout,
                        UserRelationHomeFrg.newInstance(uid, fans, follow, false,
                                statusBarHeight));

            }
            break;
            case R.id.simple_panel_act_btn:
            case R.id.tv_act_btn:
                // Both action buttons share this branch: without a loaded profile only a toast is
                // shown, the owner opens the edit screen with the cached user, and anyone else
                // toggles follow through FollowHelper.
                if (this.user == null) {
                    ToastUtil.show("用户信息获取失败");
                } else if (isSelf()) {
                    Intent intent = new Intent(getHostActivity(), UserInfoEditActivity.class);
                    intent.putExtra("user", this.user);
                    startActivity(intent);
                } else {
                    FollowHelper.follow(getHostActivity(), this.userId, followCallback);
                }
                break;
        }
    }

    // 订阅消息，刷新用户信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_InfoChanged(AccountEvents.PaySuccessEvent event) {
        DuoUser self = UserManager.getInstance().getCurrentUser();
        // Refreshes only when this page shows the logged-in user; nothing happens when nobody is
        // logged in.
        if (self != null && this.userId == self.getUid()) {
            // bindUser re-renders from the logged-in account's current data, including VIP status
            // and counts.
            bindUser(self);
        }
    }
}
