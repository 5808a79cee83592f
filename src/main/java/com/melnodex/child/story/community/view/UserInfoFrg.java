/*
 * Shows the profile of one user. The user comes from the "user" argument, otherwise from the
 * logged-in community user; if neither exists, a login panel with two platform buttons is shown.
 * showUser works in a fixed order: it reveals the content, binds the views, reads the three counts
 * from the local database and then fetches fresh user details from the network, because every
 * later callback writes into views that bindViews looked up. Three tabs (posted feeds, followed
 * users, fans) sit in a ViewPager, and the selected page also becomes the inner scroller of the
 * outer InnerScrollView. Follow, feed and login events adjust the counts and switch between the
 * login panel and the profile.
 */
package com.melnodex.child.story.community.view;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.community.utils.TextFormatter;
import lib.common.ui.view.ViewFinder;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.data.user.UserProfile;
import com.melnodex.child.story.ui.adapter.TabsAdapter;
import com.melnodex.child.story.ui.util.imageloader.UniversalImageDisplayer;
import com.melnodex.ui.widget.innerscroll.InnerScrollView;
import com.melnodex.ui.widget.innerscroll.InnerScroller;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.db.ctrl.impl.DatabaseAPI;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.UsersResponse;

import java.util.List;

/**
 * 显示用户个人信息
 */
public class UserInfoFrg extends BaseCommFrg implements
        ViewPager.OnPageChangeListener, View.OnClickListener{

    /**
     * The user being shown; null while nobody is logged in and no argument was given.
     */
    CommUser user;
    /**
     * Fixed in onCreate from the arguments alone, so getTitle stays empty for a user found later
     * through login.
     */
    private boolean hasUser;
    private InnerScrollView scrollView;
    private TextView nameView;
    private TextView babyInfoView;
    private TextView genderView;
    private ImageView headerView;
    private TextView fansView;
    private ImageView fansIndicator;
    private TextView followedUserView;
    private ImageView followedIndicator;
    private TextView postedMsgView;
    private ImageView postedIndicator;
    private TextView postedCountView;
    TextView followCountView;
    private TextView fansCountView;
    ToggleButton followButton;
    private TabsAdapter tabsAdapter;
    /**
     * URL of the avatar last displayed; bindUser skips reloading the image when the new URL equals
     * it.
     */
    private String lastAvatarUrl;

    private UserProfile profileInfo;

    private View overlayView;
    ViewFinder viewFinder;

    private View loginPanel;

    /**
     * Tags of the three tabs; the order in which initTabs adds them gives the page indices 0, 1
     * and 2 used by updateTabColors and switchTab.
     */
    private static final String TAB_FEEDS = "my_feed";
    private static final String TAB_FOLLOW_USER = "my_follow_user";
    private static final String TAB_FANS = "fans";


    // 关注,粉丝,动态
    int followedCount, fansCount, postedCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            user = bundle.getParcelable("user");
        }

        hasUser = user != null;
    }

    @Override
    public String getTitle() {
        return hasUser ? user.name : "";
    }

    @Override
    protected View createView(ViewGroup container) {
        View v = getInflater().inflate(
                R.layout.community_comm_user_info_layout, container, false);
        viewFinder = new ViewFinder(v);
        return v;
    }

    @Override
    protected void initData() {
        scrollView = (InnerScrollView) viewFinder.findView(R.id.layout_scroll);

        // Example: with no argument user and no community login, but a saved app profile, login
        // starts and state 1 is set. The user is still null at this point, so the code below also
        // sets state 2 and shows the login panel until onLogin shows the user.
        if (user == null) {
            if (commApi.isLogin()) {
                user = CommConfig.getConfig().loginedUser;
            } else {
                UserProfile profile = UserManager.getProfile();
                if (profile != null) {
                    setState(1);
                    commApi.login(profile);
                }
            }
        }

        if (user != null) {
            this.showUser(user);
        } else {
            setState(2);
            showLoginView();
        }
    }

    private void setContentVisible(boolean visible) {
        View view = viewFinder.findView(R.id.content_panel);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible && loginPanel != null)
            loginPanel.setVisibility(View.GONE);

        // Making a ViewStub visible inflates its layout, so login_panel can be looked up only
        // afterwards; the null check covers the case where the stub is no longer found.
        if (!visible) {
            ViewStub viewStub = (ViewStub) viewFinder
                    .findView(R.id.login_viewstub);
            if (viewStub != null) {
                viewStub.setVisibility(View.VISIBLE);
                loginPanel = viewFinder.findView(R.id.login_panel);
            }
        }
    }

    private void showLoginView() {
        setContentVisible(false);
        viewFinder.findView(R.id.qq_login_btn).setOnClickListener(this);
        viewFinder.findView(R.id.wx_login_btn).setOnClickListener(this);
    }

    private void showUser(CommUser theUser) {
        if (theUser == null) {
            return;
        }

        setContentVisible(true);
        user = theUser;
        bindViews();
        loadCounts();
        loadFollowedUsers();
        updateUserInfo(user);
        loadUserDetail(false);
    }

    @Override
    protected void onUserClicked(CommUser clickedUser) {
        // 只处理id不为空且与当前用户相同的用户
        if (clickedUser != null
                && !StringUtils.isEmpty(clickedUser.id)
                && (user == null ? true : user.id.equals(clickedUser.id))) {
            // With no user shown yet, the logged-in user is displayed rather than the clicked one.
            // Otherwise the clicked copy, which has the same id, replaces the current user and its
            // info is bound again.
            if (user == null) {
                user = CommConfig.getConfig().loginedUser;
                this.showUser(user);
            } else {
                user = clickedUser;
                updateUserInfo(user);
            }
        }
    }

    private void setPostedCount(int count) {
        postedCountView.setText(String.valueOf(count));
    }

    @Override
    protected void onFeedItemUpdated(FeedItem item) {
        // Counts change only while the shown profile equals the logged-in user. Example:
        // postedCount 5 becomes 6 here, and a later deletion turns it back to 5.
        if (user != null && user.equals(CommConfig.getConfig().loginedUser)) {
            setPostedCount(++postedCount);
        }
    }

    @Override
    protected void onFeedItemDeleted(FeedItem item) {
        if (user != null && user.equals(CommConfig.getConfig().loginedUser)) {
            setPostedCount(--postedCount);
        }
    }

    @Override
    protected void onUserFollowed(CommUser u) {
        // The same own-profile rule applies to the follow count: a follow raises it by one, an
        // unfollow lowers it by one, and the text is updated at once.
        if (user != null && user.equals(CommConfig.getConfig().loginedUser)) {
            followedCount++;
            followCountView.setText(String.valueOf(followedCount));
        }
    }

    @Override
    protected void onUserUnfollowed(CommUser u) {
        if (user != null && user.equals(CommConfig.getConfig().loginedUser)) {
            followedCount--;
            followCountView.setText(String.valueOf(followedCount));
        }
    }

    /**
     * Text colors of the selected and unselected tab labels, used by setTabTextColor.
     */
    private int selectedColor =  Color.parseColor("#f98e7a");
    private int normalColor = Color.BLACK;
    /**
     * The same default drawable appears while loading and for an empty URL; images are cached in
     * memory and on disk, and corners are rounded with radius 8.
     */
    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_community_user_avatar_big).showImageOnLoading(R.drawable.default_community_user_avatar_big).cacheInMemory(true)
            .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(8)).cacheOnDisk(true).build();

    /**
     * 加载控件
     */
    private void bindViews() {
        nameView = (TextView) viewFinder.findView(R.id.user_name_tv);
        babyInfoView = (TextView) viewFinder.findView(R.id.user_baby_info_tv);
        headerView = (ImageView) viewFinder.findView(R.id.user_header);
        genderView = (TextView) viewFinder.findView(R.id.user_gender_tv);

        viewFinder.findView(R.id.umeng_comm_posted_layout).setOnClickListener(this);
        viewFinder.findView(R.id.umeng_comm_follow_user_layout).setOnClickListener(this);
        viewFinder.findView(R.id.umeng_comm_my_fans_layout).setOnClickListener(this);

        postedMsgView = (TextView) viewFinder.findView(R.id.umeng_comm_posted_msg_tv);
        postedCountView = (TextView) viewFinder.findView(R.id.umeng_comm_posted_count_tv);
        postedIndicator = (ImageView) viewFinder.findView(R.id.umeng_comm_posted_indicator);

        followedUserView = (TextView) viewFinder.findView(R.id.umeng_comm_followed_user_tv);
        followCountView = (TextView) viewFinder.findView(R.id.umeng_comm_follow_user_count_tv);
        followedIndicator = (ImageView) viewFinder.findView(R.id.umeng_comm_followed_user_indicator);

        fansView = (TextView) viewFinder.findView(R.id.umeng_comm_my_fans_tv);
        fansCountView = (TextView) viewFinder.findView(R.id.umeng_comm_fans_count_tv);
        fansIndicator = (ImageView) viewFinder.findView(R.id.umeng_comm_my_fans_indicator);

        followButton = (ToggleButton) viewFinder
                .findView(R.id.follow_btn);
        followButton.setOnClickListener(this);
        CommUser loginedUser = CommConfig
                .getConfig().loginedUser;
        // The follow button is hidden when nobody is logged in, when the profile is the logged-in
        // user's own, when the name equals the administrator name string, or when the id is empty.
        // Otherwise its checked state comes from the local follow table.
        if (loginedUser == null || user.id.equals(loginedUser.id)
                || "社区管理员".equals(user.name)
                || TextUtils.isEmpty(user.id)) {
            followButton.setVisibility(View.GONE);
            if (loginedUser != null && user.id.equals(loginedUser.id)) {
            }

        } else {
            checkFollowState();
        }

        // 初始化Tabs
        initTabs();
    }

    private void checkFollowState() {
        // The answer arrives asynchronously from the local database and sets the button's checked
        // state.
        DatabaseAPI.getInstance().getFollowDBAPI()
                .isFollowed(user.id, new DatabaseAPI.OperationListener<Boolean>() {

                    @Override
                    public void onComplete(Boolean isFollowed) {
                        setFollowChecked(isFollowed);
                    }
                });
    }

    private void initTabs() {
        ViewPager viewPager = (ViewPager) viewFinder.findView(R.id.view_pager);
        // With three pages, a limit of 2 keeps every tab alive once created, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(2);

        Bundle args = new Bundle();
        // All three tab fragments receive this same Bundle holding the shown user.
        args.putParcelable("user", user);

        tabsAdapter = new TabsAdapter(getChildFragmentManager(), null, viewPager);
        tabsAdapter.addTab(TAB_FEEDS, "我的发布", 0, PostedFeedsFrg.class, args);
        tabsAdapter.addTab(TAB_FOLLOW_USER, "我的关注", 0, FollowedUserFrg.class, args);
        tabsAdapter.addTab(TAB_FANS, "我的粉丝", 0, FansFrg.class, args);
        viewPager.setAdapter(tabsAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // Colors and the inner scroller are set directly for page 0 rather than relying on
        // onPageSelected.
        updateTabColors(0);
        setInnerScrollItem(0);

        ViewGroup.LayoutParams laParams = viewPager.getLayoutParams();
        try {
            Resources res = getResources();
            int header =
                    (int) res.getDimension(R.dimen.userinfo_info_panel_height);
            // The outer scroll view uses the info panel height as its header height.
            scrollView.setScrHeaderHegiht(header);

            float otherHeight = 0;
            otherHeight += res.getDimension(R.dimen.main_header_height);
            otherHeight += res.getDimension(R.dimen.userinfo_tab_height);

            Rect outRect = new Rect();
            this.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            int wHeight = outRect.height();
            // The pager height is the visible window height minus the title header and the tab
            // bar. Example: 1920 px visible, 144 px header and 120 px tabs give 1656 px. Any
            // exception skips this step and leaves the pager at its layout height.
            laParams.height = (int) (wHeight - otherHeight);
            viewPager.setLayoutParams(laParams);
        } catch (Exception e) {
        }
    }

    // 根据某个Tab被选中了，更改其颜色
    private void updateTabColors(int selectIndex) {
        // These indices match the order in which initTabs adds the tabs.
        final int TAB_FEEDS_INDEX = 0;
        final int TAB_FOLLOW_USER_INDEX = 1;
        final int TAB_FANS_INDEX = 2;

        setTabTextColor(postedMsgView, TAB_FEEDS_INDEX, selectIndex);
        setTabTextColor(postedCountView, TAB_FEEDS_INDEX, selectIndex);
        setTabIndicator(postedIndicator, TAB_FEEDS_INDEX, selectIndex);

        setTabTextColor(followedUserView, TAB_FOLLOW_USER_INDEX, selectIndex);
        setTabTextColor(followCountView, TAB_FOLLOW_USER_INDEX, selectIndex);
        setTabIndicator(followedIndicator, TAB_FOLLOW_USER_INDEX, selectIndex);

        setTabTextColor(fansView, TAB_FANS_INDEX, selectIndex);
        setTabTextColor(fansCountView, TAB_FANS_INDEX, selectIndex);
        setTabIndicator(fansIndicator, TAB_FANS_INDEX, selectIndex);


    }

    private void setTabTextColor(TextView textView, int textViewIndex,
                                 int selectIndex) {
        // The null check allows a call before bindViews has found the views.
        if (textView != null)
            textView.setTextColor(textViewIndex == selectIndex ? selectedColor : normalColor);
    }

    private void setTabIndicator(ImageView indicator, int viewIndex,
                                 int selectIndex) {
        if (indicator != null)
            indicator
                    .setBackgroundResource(viewIndex == selectIndex ? R.drawable.community_userinfo_indicator_pressed
                            : R.drawable.community_userinfo_indicator_normal);
    }

    // 加载此用户的粉丝数、关注数和动态数
    private void loadCounts() {
        // 加载粉丝数
        DatabaseAPI.getInstance().getFansDBAPI()
                .queryFansCount( this.user.id, new DatabaseAPI.OperationListener<Integer>() {
                    @Override
                    public void onComplete(Integer count) {
                        UserInfoFrg.this.fansCount = count;
                        refreshCounts();
                    }
                });

        // 加载关注数
        DatabaseAPI.getInstance().getFollowDBAPI()
                .queryFollowCount( this.user.id, new DatabaseAPI.OperationListener<Integer>() {
                    @Override
                    public void onComplete(Integer count) {
                        UserInfoFrg.this.followedCount = count;
                        refreshCounts();
                    }
                });

        // 加载动态数
        DatabaseAPI.getInstance().getFeedDBAPI()
                .queryFeedCount( this.user.id, new DatabaseAPI.OperationListener<Integer>() {
                    @Override
                    public void onComplete(Integer count) {
                        UserInfoFrg.this.postedCount = count;
                        refreshCounts();
                    }
                });
    }

    /**
     * 加载姓名、头像、性别
     */
    private void loadUserDetail(final boolean refresh) {
        // The user is fetched by id, and only the first result is used. With refresh set, state 4
        // is set even when the reply fails. showUser passes false, so the fresh user goes through
        // updateUserInfo.
        commApi.fetchUsers(user.id, new Listeners.FetchListener<UsersResponse>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(UsersResponse response) {
                if (refresh)
                    setState(4);
                if (response == null || response.errCode != 0
                        || response.result == null || response.result.isEmpty()) {
                    return;
                }
                CommUser updatedUser = response.result.get(0);
                if (refresh) {
                    bindUser(updatedUser, false);
                } else {
                    updateUserInfo(updatedUser);
                }
            }
        });
    }

    private void loadFollowedUsers() {
        // 从数据库加载已关注的用户
        DatabaseAPI.getInstance().getFollowDBAPI()
                .loadFollowedUsersFromDB( this.user.id, new DatabaseAPI.OperationListener<List<CommUser>>() {
                    @Override
                    public void onComplete(List<CommUser> users) {
                    }
                });

    }

    private void setFollowChecked(boolean isChecked) {
        followButton.setChecked(isChecked);
    }

    private void updateUserInfo(CommUser theUser) {
        bindUser(theUser, true);
    }

    private void bindUser(CommUser theUser, boolean needUpdateAvatar) {
        if (theUser == null) {
            return;
        }
        // Baby info and gender come from the app's own stored profile, not from theUser; the name
        // and avatar come from theUser.
        profileInfo = UserManager.getProfile();
        if (profileInfo != null) {
            babyInfoView.setText(profileInfo.getBabyInfo());
        }

        nameView.setText(theUser.name);
        if (profileInfo != null) {
            genderView.setText(TextFormatter.formatGender(profileInfo
                    .getGender()));
        }
        refreshCounts();
        // Example: the first bind finds lastAvatarUrl empty, so the image loads. A second bind
        // with the same iconUrl skips loading, and a changed URL loads again.
        if (StringUtils
                .isEmpty(lastAvatarUrl) || !lastAvatarUrl
                .equals(theUser.iconUrl)) {

            UniversalImageDisplayer.display(theUser.iconUrl,
                    headerView,
                    avatarOptions,
                    R.drawable.default_community_user_avatar_big);

            lastAvatarUrl = theUser.iconUrl;
        }
        this.user = theUser;
    }

    final void refreshCounts() {
        // Needs bindViews to have run, since these views are assigned there.
        postedCountView.setText(String.valueOf(postedCount));
        fansCountView.setText(String.valueOf(fansCount));
        followCountView.setText(String.valueOf(followedCount));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        // Keeps the tab colors and the outer scroll view's inner scroller on the visible page,
        // whether it was reached by swiping or through switchTab.
        updateTabColors(index);
        setInnerScrollItem(index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /*******************************************************************
     * handle click event
     **********************************************************************/

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.follow_btn:
                toggleFollow();
                break;
            case R.id.umeng_comm_posted_layout:
            case R.id.umeng_comm_follow_user_layout:
            case R.id.umeng_comm_my_fans_layout:
                switchTab(id);
                break;
            case R.id.edit_info_btn:
                // The host activity's class name travels as "type_class", which SettingActivity
                // passes to both of its fragments.
                Intent intent = new Intent(getHostActivity(), SettingActivity.class);
                intent.putExtra("type_class", getHostActivity().getClass().getName());
                startActivity(intent);
                break;
            case R.id.qq_login_btn:
            case R.id.wx_login_btn:
                loginWithPlatform(id);
                break;

        }

    }

    private void setInnerScrollItem(int index) {
        // Each tab fragment class must implement InnerScroller, or this cast throws.
        InnerScroller innerScroller = (InnerScroller) tabsAdapter.getItem(index);
        scrollView.setInnerScroll(innerScroller);
    }

    private void loginWithPlatform(int viewId) {
        // QQ is the default; only the WeChat button changes it.
        com.umeng.socialize.bean.SHARE_MEDIA platformn = com.umeng.socialize.bean.SHARE_MEDIA.QQ;
        if (viewId == R.id.wx_login_btn) {
            platformn = com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN;
        }

        UserManager.login(getHostActivity(), platformn, new UserManager.AuthListener() {
            @Override
            public void onLoginSuccess(UserProfile profile) {
                // The platform profile returned by the app login is used for the community login.
                commApi.login(profile);
            }

            @Override
            public void onLoginFailed() {
            }
        });

    }

    @Override
    protected void onLogin() {
        // A user given as an argument is kept; only a missing one is replaced by the logged-in
        // user.
        if (user == null) {
            user = CommConfig.getConfig().loginedUser;
        }
        showUser(user);
    }

    @Override
    protected void onLogout() {
        // The login panel is shown before the user is cleared.
        showLoginView();
        user = null;
    }


    /**
     * 获取此user的粉丝列表
     */
    final void loadFollowers() {
        commApi.fetchFans(user, new Listeners.FetchListener<UsersResponse>() {

            @Override
            public void onComplete(UsersResponse response) {
                if (response == null || response.errCode != 0
                        || response.result == null) {
                    return;
                }
            }

            @Override
            public void onStart() {
            }
        });
    }

    final void unfollowUser() {
        // On success, the local follow record is removed, and a fans entry is removed for the pair
        // of the logged-in user and a CommUser that carries only the shown user's id.
        commApi.unfollow(user, new Listeners.SimpleFetchListener<Response>() {
            @Override
            public void onComplete(Response response) {
                if (response.errCode == 0) {
                    DatabaseAPI.getInstance().getFollowDBAPI()
                            .removeFollow(user);
                    CommUser loginedUser = CommConfig
                            .getConfig().loginedUser;
                    CommUser followedUser = new CommUser();
                    followedUser.id = user.id;
                    DatabaseAPI.getInstance().getFansDBAPI()
                            .removeFans(loginedUser, followedUser);

                }
            }
        });
    }

    private void toggleFollow() {

        commApi.followUser(getHostActivity(), new Listeners.SimpleFetchListener<Response>() {

            @Override
            public void onComplete(Response response) {
                // flag ends up true only when the reply says "followed".
                boolean flag = false;

                if (response.errCode == 0) {

                    // The reply's errMsg tells which way the toggle went: "followed" or
                    // "unfollowed".
                    if (response.errMsg.equals("followed")) {
                        // 刷新粉丝列表
                        loadFollowers();
                        // 数据库保存关注用户信息
                        DatabaseAPI.getInstance().getFollowDBAPI()
                                .addFollow(user);

                        CommUser loginedUser = CommConfig
                                .getConfig().loginedUser;
                        DatabaseAPI.getInstance().getFansDBAPI()
                                .addFans(loginedUser, user);


                        flag = true;
                    } else if (response.errMsg.equals("unfollowed")) {
                        // 取消关注
                        DatabaseAPI.getInstance().getFollowDBAPI()
                                .removeFollow(user);
                        CommUser followedUser = new CommUser();
                        followedUser.id = user.id;
                        DatabaseAPI.getInstance().getFansDBAPI()
                                .removeFans(CommConfig.getConfig().loginedUser, followedUser);
                        followButton.setVisibility(View.GONE);
                        flag = false;
                    }

                }
                // After any reply the button is shown and checked from flag, so a failed reply
                // leaves it unchecked.
                followButton.setVisibility(View.VISIBLE);
                followButton.setChecked(flag);
            }
        });
    }

    // -----------------------------------点击事件------------------------------

    private void switchTab(int tabId) {
        ViewPager viewPager = (ViewPager) viewFinder.findView(R.id.view_pager);
        if (viewPager == null)
            return;

        // Page indices match the tab order in initTabs; onPageSelected then updates the colors and
        // the scroller.
        switch (tabId) {
            case R.id.umeng_comm_posted_layout:
                viewPager.setCurrentItem(0);
                break;
            case R.id.umeng_comm_follow_user_layout:
                viewPager.setCurrentItem(1);
                break;
            case R.id.umeng_comm_my_fans_layout:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key is consumed while the overlay is showing; otherwise the base class handles
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK && overlayView != null && overlayView.isShown()) {
            overlayView.setVisibility(View.VISIBLE);
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }

        return result;
    }

}
