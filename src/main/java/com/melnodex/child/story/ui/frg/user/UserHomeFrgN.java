/*
 * Shows a user's profile screen: a collapsing header with name, id, avatar, background, intro and
 * fan and follow counts, above a two-tab pager of that user's video and audio works. Creation
 * registers the fragment on the default EventBus, and onDestroy unregisters it. Building the view
 * runs bindViews, initViewPager and bindListeners in that order; bindListeners posts loadData,
 * which either binds the cached current user or calls refresh to fetch the profiled user. A
 * DetailInfo event can switch the profiled user at any time, so results from fetchUser are checked
 * against userId in bindUser before they are applied. The action button means edit profile for
 * one's own page and follow/unfollow otherwise; follow results come back through followCallback.
 */
package com.melnodex.child.story.ui.frg.user;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.utils.ToastUtil;
import lib.core.common.callback.ResultCallback;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.ui.helper.FollowHelper;
import com.melnodex.child.story.ui.activity.user.UserInfoEditActivity;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserHomeFrgN extends LoadableFrg implements View.OnClickListener {
    RelativeLayout simpleInfoPanel;
    AppBarLayout appBarLayout;
    int offsetY;

    /**
     * Zero is the unset value: refresh returns early while userId is still 0.
     */
    private long userId = 0;
    private String userName = "";

    String followText = " ＋关注 ";
    String unfollowText = "取消关注";
    String editProfileText = "编辑资料";

    /**
     * Stays null until bindUser accepts a fetched or cached user, and is cleared again when a
     * DetailInfo event switches to a different user; onClick refuses the action button while it is
     * null.
     */
    DuoUser user = null;

    /**
     * Only compared with 2002 in initViewPager: 2002 opens the video tab (index 0), any other
     * value opens the audio tab (index 1).
     */
    private int fromType = 2002;

    public static UserHomeFrgN newInstance(long userId, String userName, int playType) {
        return newInstance(userId, userName, playType, 2002);
    }

    public static UserHomeFrgN newInstance(long userId, String userName, int playType, int fromType) {
        UserHomeFrgN frg = new UserHomeFrgN();
        frg.userId = userId;
        frg.userName = userName;
        frg.commonBean = new CommonBean();
        frg.commonBean.framePath = "user_home";
        frg.commonBean.rootId = 35;
        frg.fromType = fromType;
        // The fragment is registered here, before any view exists, so the event handler has to
        // tolerate null views.
        EventBus.getDefault().register(frg);
        return frg;
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        // rootView must be assigned before bindViews, because bindViews looks up the app bar
        // through rootView rather than through its root argument.
        rootView = getInflater().inflate(R.layout.frg_user_home_n, container, false);
        bindViews(rootView);
        // initViewPager must run before bindListeners, since the posted loadData posts to
        // viewPager.
        initViewPager();
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is 0 when the header is fully expanded and grows more negative as it
                // collapses.
                offsetY = i;
                if (simpleInfoPanel != null) {
                    // The compact panel appears once more than two thirds of the scroll range is
                    // used up: with a range of 300 the threshold is 300*2/3 = 200, so an offset of
                    // -250 shows it and -150 hides it.
                    simpleInfoPanel.setVisibility(-i > appBarLayout.getTotalScrollRange() * 2 / 3 ? View.VISIBLE : View.GONE);
                }
            }
        });

        rootView.post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    protected View rootView;

    private TextView nicknameView = null;
    private ImageView bgImage = null;
    private TextView uidView = null;
    private ImageView avatarImage = null;
    private ImageView vipIcon = null;
    private TextView fansButton = null;
    private TextView followListButton = null;
    TextView actButton = null;
    private TextView simpleNameView = null;
    private TextView introView = null;
    TextView simpleActButton = null;

    public void bindViews(View root) {
        simpleNameView = (TextView) root.findViewById(R.id.simple_panel_user_name);
        simpleActButton = (TextView) root.findViewById(R.id.simple_panel_act_btn);

        nicknameView = (TextView) root.findViewById(R.id.tv_user_nickname);
        uidView = (TextView) root.findViewById(R.id.tv_user_uid);

        bgImage = (ImageView) root.findViewById(R.id.iv_user_bg);
        avatarImage = (ImageView) root.findViewById(R.id.iv_user_avatar);
        vipIcon = (ImageView) root.findViewById(R.id.iv_user_vip);

        fansButton = (TextView) root.findViewById(R.id.tv_fans_list_btn);
        followListButton = (TextView) root.findViewById(R.id.tv_follow_list_btn);
        actButton = (TextView) root.findViewById(R.id.tv_act_btn);
        introView = (TextView) root.findViewById(R.id.tv_user_intro);

        simpleInfoPanel = (RelativeLayout) root.findViewById(R.id.user_simple_info_panel);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);

        // Own page gets the edit label; any other page gets the follow or unfollow label from the
        // current user's follow list.
        if (isSelf()) {
            actButton.setText(editProfileText);
            simpleActButton.setText(editProfileText);
        } else {
            updateFollowButton();
        }

        root.findViewById(R.id.iv_left_btn).setOnClickListener(this);
        root.findViewById(R.id.iv_left_btn_2).setOnClickListener(this);
        applyStatusBarMargin(root.findViewById(R.id.iv_left_btn_2));
        fansButton.setOnClickListener(this);
        followListButton.setOnClickListener(this);
        actButton.setOnClickListener(this);
        simpleActButton.setOnClickListener(this);
    }

    /**
     * 给相关view设置状态栏高度自适应
     */
    private void applyStatusBarMargin(View view) {
        try {
            if (getHostActivity() != null && getHostActivity().getResources() != null) {
                int sh = 0;
                // The system status bar height is read by resource name; a missing resource gives
                // id 0 and leaves sh at 0.
                int resourceId = getHostActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    sh = getHostActivity().getResources().getDimensionPixelSize(resourceId);
                }

                // Only a height between 1 and 199 pixels is applied; otherwise the view keeps its
                // layout margin.
                if (sh > 0 && sh < 200) {
                    // The cast requires the view to sit in a RelativeLayout; any exception here is
                    // swallowed by the catch below, leaving the margin unchanged.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.topMargin = sh;//get status height
                    view.setLayoutParams(params);
                }
            }
        } catch (Exception e) {
        }
    }

    private boolean isSelf() {
        DuoUser curUser = UserManager.getInstance().getCurrentUser();
        // False when nobody is logged in, so a logged-out viewer always gets the follow label.
        return curUser != null && curUser.getUid() == userId;
    }

    private void initViewPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.vp);
        // A limit of 2 keeps both child pages alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabStrip);
        SimpleUserVideos frgVideos = SimpleUserVideos.newInstance(commonBean.rootId);
        SimpleUserAudios frgAudios = SimpleUserAudios.newInstance(userName, commonBean.rootId, isSelf());
        // The order of fragments must match tabTitles: index 0 is videos, index 1 is audios.
        fragments.add(frgVideos);
        fragments.add(frgAudios);

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setState(2);
            }
        });

        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(fromType == 2002 ? 0 : 1);
        setState(2);
    }

    List<SimpleBaseUserFrg> fragments = new ArrayList<SimpleBaseUserFrg>();

    private ViewPager viewPager = null;
    List<String> tabTitles = Arrays.asList(new String[]{"视频作品", "音频作品"});

    @Override
    protected void loadData() {
        //初始化简要信息面板
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // For one's own page the cached current user is bound without a network fetch; its
                // uid equals userId, so bindUser accepts it.
                if (isSelf()) {
                    DuoUser curUser = UserManager.getInstance().getCurrentUser();
                    bindUser(curUser);
                } else {
                    refresh();
                }
            }
        });
    }

    /**
     * 将用户信息绑定到头部界面
     */
    private void bindUser(DuoUser user) {
        // This drops callback results for a user other than the current userId. A slow query that
        // returns after a AccountEvents.DetailInfo has switched users must not overwrite the newer header.
        if (user == null || user.getUid() != userId) {
            return;
        }
        this.user = user;
        userName = this.user.getName();

        simpleNameView.setText(userName);
        nicknameView.setText(userName);

        vipIcon.setVisibility(user.isVip() ? View.VISIBLE : View.GONE);
        // An empty icon leaves whatever avatar is already shown, such as one set from a DetailInfo
        // event.
        if (!StringUtils.isEmpty(this.user.getIcon())) {
            ImageDisplayManager.getInstance().displayImage(avatarImage, this.user.getIcon(), ImageDisplayManager.createOptions(R.drawable.default_round_user_avatar, 0));
        }

        if (StringUtils.isEmpty(this.user.getBgImg())) {
            bgImage.setImageResource(R.drawable.user_info_bg);
        } else {
            ImageDisplayManager.getInstance().displayImage(bgImage, this.user.getBgImg(), ImageDisplayManager.createOptions(R.drawable.user_home_bg_loading, 0));
        }

        setFollowCounts(this.user.getFansNum(), this.user.getFollowNum());

        String intro = this.user.getIntro();
        // An empty intro leaves the existing text, for example the placeholder set when the user
        // was switched.
        if (!StringUtils.isEmpty(intro)) {
            introView.setText(intro);
        }

        // Runs for one's own page too, where it replaces the edit label with a follow label.
        updateFollowButton();
    }

    /**
     * 设置展示账号粉丝数以及关注数
     */
    final void setFollowCounts(int fansNum, int followNum) {
        SpannableStringBuilder ss = new SpannableStringBuilder(FormatUtils.formatCount(fansNum) + " 粉丝");
        // The span ends at length - 2, so it enlarges the count and the following space but not
        // the two-character label: if the formatted count is "12", the text "12 粉丝" has length 5
        // and the span covers indices 0 to 3.
        ss.setSpan(new RelativeSizeSpan(1.3f), 0, ss.length() - 3 + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        fansButton.setText(ss);
        SpannableStringBuilder sf = new SpannableStringBuilder(FormatUtils.formatCount(followNum) + " 关注");
        sf.setSpan(new RelativeSizeSpan(1.3f), 0, sf.length() - 3 + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        followListButton.setText(sf);
    }

    private void updateFollowButton() {
        if (isFollowing()) {
            actButton.setText(unfollowText);
            simpleActButton.setText(unfollowText);
        } else {
            actButton.setText(followText);
            simpleActButton.setText(followText);
        }
    }

    private boolean isFollowing() {
        DuoUser curUser = UserManager.getInstance().getCurrentUser();
        return curUser != null && curUser.isFollowing(userId);
    }

    /**
     * 初始化用户信息（包括邦定、用户和维护用户粉丝和关注信息）
     */
    final void refresh() {
        if (userId == 0) {
            return;
        }
        // Name and id are shown right away from the known values, before the fetched profile
        // arrives.
        simpleNameView.setText(userName);

        nicknameView.setText(userName);
        uidView.setText("星星号: " + userId);

        // The counts are zeroed until fetchUser returns, so the previous user's numbers are not
        // shown.
        setFollowCounts(0, 0);

        // The fetched user goes through bindUser, which discards it if userId has changed since
        // the request was sent.
        UserManager.getInstance().fetchUser(userId, new lib.common.core.callback.JsonCallback<DuoUser>() {
            @Override
            public void onSuccess(DuoUser user) {
                if (user != null) {
                    //  刷新header界面信息
                    bindUser(user);
                }
            }
        });

        //刷新fragments页面
        for (int i = 0; i < fragments.size(); i++) {
            // Child pages are switched immediately, without waiting for the header fetch to
            // finish.
            fragments.get(i).switchUser(userId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_PlayUserVideo(AccountEvents.DetailInfo e) {

        // The new user id is taken from the event's getTimestamp value, and the header is reset
        // only when it differs from the bound user.
        userId = e.getTimestamp();

        //若果当前用户与缓存的用户不一样
        if (user == null || user.getUid() != userId) {
            user = null;
            userName = e.getTitle();
            // The event can arrive before the view is created; userId and userName are still
            // updated, so a later loadData uses them.
            if (nicknameView == null) return;

            nicknameView.setText(userName);
            uidView.setText("星星号: " + userId);

            if (!StringUtils.isEmpty(e.getUrl())) {
                ImageDisplayManager.getInstance().displayImage(avatarImage, e.getUrl(), ImageDisplayManager.createOptions(R.drawable.default_round_user_avatar, 0));
            }
            vipIcon.setVisibility(View.GONE);
            bgImage.setImageResource(R.drawable.user_info_bg);
            setFollowCounts(0, 0);
            introView.setText("TA很懒，什么也没留下");

            //  重置fragments页面
            for (int i = 0; i < fragments.size(); i++) {
                // Each child page drops its old content; a later refresh calls switchUser to load
                // the new user's works.
                fragments.get(i).resetData();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration done in newInstance; without it the bus would keep delivering
        // events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_btn:
            case R.id.iv_left_btn_2:
                getHostActivity().finish();
                break;
            case R.id.tv_act_btn:
            case R.id.simple_panel_act_btn:
                // user is only set by bindUser, so the button does nothing but show a toast until
                // the profile has loaded.
                if (user == null) {
                    ToastUtil.show("用户信息获取失败");
                    break;
                }
                if (isSelf()) {
                    Intent it = new Intent(getHostActivity(), UserInfoEditActivity.class);
                    it.putExtra("user", user);
                    startActivity(it);
                } else {
                    // The follow state flips through FollowHelper, and the result arrives in
                    // followCallback.
                    FollowHelper.toggleFollow(getHostActivity(), userId, followCallback);
                }

                break;
        }
    }

    /**
     * On success the label is recomputed from the current user's follow list, and the user is
     * refetched only to update the counts; the rest of the header is not rebound.
     */
    private ResultCallback<Integer> followCallback = new ResultCallback<Integer>() {
        @Override
        public void onResult(boolean success, Integer code, String result) {
            if (!success) {
                return;
            }
            //更新关注按钮信息
            updateFollowButton();
            //刷新关注和粉丝数据
            UserManager.getInstance().fetchUser(userId, new lib.common.core.callback.JsonCallback<DuoUser>() {
                @Override
                public void onSuccess(DuoUser user) {
                    if (user != null) {
                        setFollowCounts(user.getFansNum(), user.getFollowNum());
                    }
                }
            });
        }
    };

}
