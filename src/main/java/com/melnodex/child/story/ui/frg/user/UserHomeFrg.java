/*
 * Shows one user's profile page: a collapsing header with nickname, uid, avatar, background, VIP
 * badge, fan and follow counts and intro, over a two-tab pager of video and audio works. A factory
 * sets uid and nickname. createContentView2 then binds the views, builds the pager and wires the
 * app-bar listener. loadData fills the header from the logged-in account, from a profile already
 * bound, or by fetching through UserManager. The same pair of action buttons offers profile
 * editing for the logged-in user and follow or unfollow for anyone else, and EventBus events
 * rebind after a payment or switch the shown user inside VideoViewActivity.
 */
package com.melnodex.child.story.ui.frg.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.VideoViewActivity;
import com.melnodex.child.story.ui.activity.user.UserInfoEditActivity;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.ui.widget.PagerSlidingTabStrip;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;
import base.common.core.callback.DataCallback;
import com.melnodex.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserHomeFrg extends LoadableFrg implements View.OnClickListener {
    private static final String TAG = UserHomeFrg.class.getSimpleName();

    /**
     * 0 means no user, and loadUserInfo does nothing while it stays 0; onMsg_PlayUserVideo
     * replaces it when another user's video is shown.
     */
    private long uid = 0;
    private String nickname = "";
    private String followLabel = " ＋关注 ";
    private String unfollowLabel = "取消关注";
    private String editProfileLabel = "编辑资料";
    /**
     * Last profile accepted by bindUser; null until a fetch succeeds and reset by
     * onMsg_PlayUserVideo, and onClick refuses the action buttons while it is null.
     */
    private DuoUser user = null;
    // 为 2002 时默认显示视频作品页，否则显示音频作品页
    private int sourceType = 2002;

    private AppBarLayout appBarLayout;

    private TextView nicknameView = null;
    private ImageView bgImage = null;
    private TextView uidView = null;
    private ImageView avatarView = null;
    private ImageView vipIcon = null;

    private TextView fansCountView = null;
    private TextView followCountView = null;
    private TextView actButton = null;

    private TextView simplePanelName = null;
    private View simpleInfoPanel;

    private TextView introView = null;

    private TextView simplePanelActButton = null;
    private BackListener backListener;
    /**
     * Pager pages in tab order, index 0 videos and index 1 audios, matching tabTitles;
     * initViewPager rebuilds it.
     */
    List<SimpleBaseUserFrg> subFragments = new ArrayList<>();

    /**
     * Last clamped collapse fraction, used to skip repeated offset callbacks that carry the same
     * value.
     */
    private float lastAlpha;
    /**
     * Collapsible distance in pixels, set after layout in initAppBarListener; while it is 0 the
     * offset listener returns at once.
     */
    private int totalScrollRange;

    private ViewPager viewPager = null;
    private List<String> tabTitles = Arrays.asList("视频作品", "音频作品");

    protected View contentView;

    public interface BackListener {
        void onBack();
    }

    public static UserHomeFrg newInstance(long uid, String nickname, int frgIndex, int rootId) {
        // Passes source type 2002, so the pager opens on the video tab.
        return newInstanceWithSource(uid, nickname, frgIndex, 2002, rootId);
    }

    /**
     * Values are written straight into fields rather than an arguments Bundle; commonBean carries
     * the frame path and the caller's rootId, which the pager pages also receive.
     */
    public static UserHomeFrg newInstanceWithSource(long uid, String nickname, int frgIndex, int sourceType, int rootId) {
        UserHomeFrg frg = new UserHomeFrg();
        frg.uid = uid;
        frg.nickname = nickname;
        frg.showStatus = false;
        frg.commonBean = new CommonBean();
        frg.commonBean.framePath = "user_home";
        frg.commonBean.rootId = rootId;
        frg.sourceType = sourceType;
        return frg;
    }

    private void loadUserInfo() {
        if (uid == 0)
            return;

        // Shows the known nickname, uid and zeroed counts at once, so the header is filled before
        // the asynchronous fetch answers.
        simplePanelName.setText(nickname);
        nicknameView.setText(nickname);
        uidView.setText("多多号: " + uid);
        setCountLabels(0, 0);

        UserManager.getInstance().fetchUser(uid, new DataCallback<DuoUser>() {
            @Override
            public void onSuccess(DuoUser user) {
                // bindUser drops this result if uid has changed in the meantime.
                bindUser(user);
            }

            @Override
            public void onError(String msg) {
                ToastUtil.show("获取用户信息失败");
            }
        });

        // Sub-pages switch to uid right away, whether or not the profile fetch later succeeds.
        for (int i = 0; i < subFragments.size(); i++) {
            subFragments.get(i).switchUser(uid);
        }
    }

    private void setCountLabels(int fansNum, int followNum) {
        SpannableStringBuilder fansLabel = new SpannableStringBuilder(FormatUtils.formatCount(fansNum) + " 粉丝");
        // The span ends two characters before the end, covering the number and the space but not
        // the two-character label; with a formatted count of "12" the text has length 5, and the
        // span covers indices 0 to 3, i.e. "12 ", enlarged 1.3 times.
        fansLabel.setSpan(new RelativeSizeSpan(1.3f), 0, fansLabel.length() - 3 + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        fansCountView.setText(fansLabel);

        SpannableStringBuilder followLabel = new SpannableStringBuilder(FormatUtils.formatCount(followNum) + " 关注");
        followLabel.setSpan(new RelativeSizeSpan(1.3f), 0, followLabel.length() - 3 + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        followCountView.setText(followLabel);
    }

    private void bindUser(DuoUser snsUser) {
        // Ignores a null user or one whose uid differs from the shown uid, such as a fetch answer
        // arriving after onMsg_PlayUserVideo switched users.
        if (snsUser == null || snsUser.getUid() != uid)
            return;

        user = snsUser;
        nickname = user.getName();

        simplePanelName.setText(nickname);
        nicknameView.setText(nickname);
        uidView.setText("多多号: " + uid);

        vipIcon.setVisibility(user.hasAnyPrivilege() ? View.VISIBLE : View.GONE);

        // Parsed as (icon set and not the text "null") or not self: another user's icon is loaded
        // whenever it is non-empty and otherwise left unchanged; only the logged-in user with no
        // usable icon gets the default logged-in avatar.
        if (!TextUtils.isEmpty(user.getIcon()) && !TextUtils.equals(user.getIcon(), "null") || !isSelf()) {
            if (!StringUtils.isEmpty(user.getIcon())) {
                ImageDisplayManager.getInstance().display(avatarView, user.getIcon(),
                        ImageDisplayManager.createOptions(R.drawable.default_round_user_avatar, 0));
            }
        } else {
            avatarView.setImageResource(R.drawable.default_logined_user_avatar);
        }
        if (StringUtils.isEmpty(user.getBgImg())) {
            bgImage.setImageResource(R.drawable.user_info_bg);
        } else {
            ImageDisplayManager.getInstance().display(bgImage, user.getBgImg(),
                    ImageDisplayManager.createOptions(R.drawable.user_home_bg_loading, 0));
        }

        setCountLabels(user.getFansNum(), user.getFollowNum());

        String intro = user.getIntro();
        // An empty intro leaves whatever text the view already holds.
        if (!StringUtils.isEmpty(intro)) {
            introView.setText(intro);
        }

        updateFollowButton();
    }

    private void initViewPager() {
        viewPager = contentView.findViewById(R.id.vp);
        // A limit of 2 keeps both pages alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        PagerSlidingTabStrip tabStrip = contentView.findViewById(R.id.tabStrip);
        int rootId = commonBean == null ? 0 : commonBean.rootId;

        // Reuses pages the child FragmentManager already holds, for example after recreation, so
        // the adapter hands back those instances instead of duplicates; a missing or wrong-typed
        // page is replaced by a new one.
        Fragment videoFrg = findPagerFragment(viewPager, 0, null);
        if (videoFrg == null || !(videoFrg instanceof SimpleUserVideos)) {
            videoFrg = SimpleUserVideos.newInstance(rootId);
        }

        Fragment audioFrg = findPagerFragment(viewPager, 1, null);
        if (audioFrg == null || !(audioFrg instanceof SimpleUserAudios)) {
            // isSelf() is read once here, so the audio page's self flag reflects the login state
            // at view creation.
            audioFrg = SimpleUserAudios.newInstance(null, rootId, isSelf());
        }

        // Cleared first so a rebuilt view does not keep the old pages; the casts below need both
        // page types to extend SimpleBaseUserFrg.
        subFragments.clear();
        subFragments.add((SimpleBaseUserFrg) videoFrg);
        subFragments.add((SimpleBaseUserFrg) audioFrg);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return subFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return subFragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        };
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        int initalIdx = (sourceType == 2002 ? 0 : 1);
        viewPager.setCurrentItem(initalIdx);
        setState(2);
    }

    /**
     * Looks up a page by the tag FragmentPagerAdapter gives it, returning defaultValue when there
     * is none.
     */
    private Fragment findPagerFragment(ViewPager viewPager, int pageIndex, Fragment defaultValue) {
        // FragmentPagerAdapter 为页面 Fragment 生成的 tag
        String tag = "android:switcher:" + viewPager.getId() + ":" + pageIndex;
        Fragment frg = getChildFragmentManager().findFragmentByTag(tag);
        return frg == null ? defaultValue : frg;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_btn:
            case R.id.iv_left_btn_2:
                // A listener supplied by the host takes over back handling; without one the host
                // activity is finished.
                if (backListener != null) {
                    backListener.onBack();
                } else {
                    getHostActivity().finish();
                }
                break;
            case R.id.tv_act_btn:
            case R.id.simple_panel_act_btn:
                // Both actions need a bound profile, so they are blocked until bindUser has
                // accepted one.
                if (user == null) {
                    ToastUtil.show("用户信息获取失败");
                    return;
                }
                if (isSelf()) {
                    Intent intent = new Intent(getHostActivity(), UserInfoEditActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                } else {
                    // Other users are followed or unfollowed, and followCallback then updates the
                    // buttons and counts.
                    FeedItemActions.toggleFollow(getHostActivity(), uid, followCallback);
                }
                break;
            case R.id.tv_fans_list_btn:
                // Counts fall back to 0 when no profile is bound; the final flag is true here for
                // the fans list and false below for the follow list.
                ContainerActivity.startUserRelation(getHostActivity(), uid, (user == null ? 0 : user.getFansNum()),
                        (user == null ? 0 : user.getFollowNum()), true);
                break;
            case R.id.tv_follow_list_btn:
                ContainerActivity.startUserRelation(getHostActivity(), uid, (user == null ? 0 : user.getFansNum()),
                        (user == null ? 0 : user.getFollowNum()), false);
                break;
        }
    }

    /**
     * Handles follow-toggle outcomes: null resets both buttons to the edit label, 0 means
     * unfollowed and 1 means followed, each changing the bound user's fan count by one and
     * redrawing the count labels; any other value changes nothing. It dereferences user, which
     * onClick checked before starting the toggle.
     */
    private Callback<Integer> followCallback = new Callback<Integer>() {

        @Override
        public Integer call(Integer state, Object data) {
            if (state == null) {
                actButton.setText(editProfileLabel);
                simplePanelActButton.setText(editProfileLabel);
            } else if (state == 0) {
                //取消关注成功
                actButton.setText(followLabel);
                simplePanelActButton.setText(followLabel);
                user.decreaseFansNum();
                setCountLabels(user.getFansNum(), user.getFollowNum());

                ToastUtil.show("取消关注成功");
            } else if (state == 1) {
                //关注成功
                user.increaseFansNum();
                actButton.setText(unfollowLabel);
                simplePanelActButton.setText(unfollowLabel);
                setCountLabels(user.getFansNum(), user.getFollowNum());

                ToastUtil.show("关注成功");
            }

            return null;
        }
    };

    /**
     * Checks the logged-in user's follow state for uid; false when nobody is logged in.
     */
    private boolean isFollowed() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        return user != null && user.isFollowing(uid);
    }

    /**
     * True only when someone is logged in and their uid equals the shown uid.
     */
    private boolean isSelf() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        return user != null && user.getUid() == uid;
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    protected void loadData() {
        // Posted to the pager, so it runs on the main thread after the current pass, once
        // createContentView2 has built the views.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // The logged-in user is bound from the cached account without a fetch, so the
                // sub-pages are switched here instead of in loadUserInfo.
                if (isSelf()) {
                    bindUser(UserManager.getInstance().getCurrentUser());
                    for (int i = 0; i < subFragments.size(); i++) {
                        subFragments.get(i).switchUser(uid);
                    }
                } else if (user != null) {
                    // A profile that is already bound is reused; a network fetch starts only when
                    // there is none.
                    bindUser(user);
                } else {
                    loadUserInfo();
                }
            }
        });
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        // Order matters: contentView is assigned before bindViews reads it, and bindViews must run
        // before initViewPager and initAppBarListener use the views it finds.
        contentView = getInflater().inflate(R.layout.frg_user_home_n, container, false);
        bindViews(contentView);
        initViewPager();
        initAppBarListener();
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life and paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * After a payment, rebinds from the account cache when this page shows the logged-in user, so
     * the header reflects the updated account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_InfoChanged(AccountEvents.PaySuccessEvent event) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null && uid == user.getUid()) {
            bindUser(user);
        }
    }

    /**
     * Only when hosted in VideoViewActivity, switches the header to the user of the video being
     * played. The uid comes from the event's timestamp, the nickname from its title and the avatar
     * from its url. Nothing is fetched, so counts, background and intro fall back to placeholders
     * and user stays null, which makes a later loadData fetch it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_PlayUserVideo(AccountEvents.DetailInfo detailInfo) {
        if (getHostActivity() == null || !(getHostActivity() instanceof VideoViewActivity))
            return;
        uid = detailInfo.getTimestamp();
        // If that user is already bound, the current header is kept.
        if (user != null && user.getUid() == uid)
            return;
        user = null;
        nickname = detailInfo.getTitle();

        nicknameView.setText(nickname);
        uidView.setText("多多号: " + uid);

        // Same avatar rule as in bindUser, applied to the event's url.
        if (!TextUtils.isEmpty(detailInfo.getUrl()) && !TextUtils.equals(detailInfo.getUrl(), "null") || !isSelf()) {
            if (!StringUtils.isEmpty(detailInfo.getUrl())) {
                ImageDisplayManager.getInstance().display(avatarView, detailInfo.getUrl(),
                        ImageDisplayManager.createOptions(R.drawable.default_round_user_avatar, 0));
            }
        } else {
            avatarView.setImageResource(R.drawable.default_logined_user_avatar);
        }
        vipIcon.setVisibility(View.GONE);
        bgImage.setImageResource(R.drawable.user_info_bg);
        setCountLabels(0, 0);
        introView.setText("TA很懒，什么也没留下");
        // Sub-pages drop their data; they are not switched to the new uid here.
        for (int i = 0; i < subFragments.size(); i++) {
            subFragments.get(i).resetData();
        }
    }

    public void bindViews(View rootView) {
        simplePanelName = rootView.findViewById(R.id.simple_panel_user_name);
        simplePanelActButton = rootView.findViewById(R.id.simple_panel_act_btn);

        nicknameView = rootView.findViewById(R.id.tv_user_nickname);
        uidView = rootView.findViewById(R.id.tv_user_uid);
        bgImage = rootView.findViewById(R.id.iv_user_bg);
        avatarView = rootView.findViewById(R.id.iv_user_avatar);
        vipIcon = rootView.findViewById(R.id.iv_user_vip);
        fansCountView = rootView.findViewById(R.id.tv_fans_list_btn);
        followCountView = rootView.findViewById(R.id.tv_follow_list_btn);

        actButton = rootView.findViewById(R.id.tv_act_btn);
        introView = rootView.findViewById(R.id.tv_user_intro);
        simpleInfoPanel = rootView.findViewById(R.id.user_simple_info_panel);
        // Looked up through contentView, which createContentView2 assigns before calling bindViews.
        appBarLayout = contentView.findViewById(R.id.appbar);
        // Sets the initial button label; bindUser and followCallback update it later.
        if (isSelf()) {
            actButton.setText(editProfileLabel);
            simplePanelActButton.setText(editProfileLabel);
        } else {
            updateFollowButton();
        }
        rootView.findViewById(R.id.iv_left_btn).setOnClickListener(this);
        rootView.findViewById(R.id.iv_left_btn_2).setOnClickListener(this);
        // Pushes the second back button below the status bar.
        adjustStatusBarMargin(rootView.findViewById(R.id.iv_left_btn_2));
        fansCountView.setOnClickListener(this);
        followCountView.setOnClickListener(this);
        actButton.setOnClickListener(this);
        simplePanelActButton.setOnClickListener(this);
    }

    private void initAppBarListener() {
        // Fades in the collapsed-header panel as the app bar collapses.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (totalScrollRange <= 0) {
                    return;
                }
                // Fraction of the collapse distance travelled; verticalOffset is 0 when the bar is
                // expanded and negative while it collapses, and abs turns it into a positive
                // fraction.
                float alpha = Math.abs((verticalOffset * 1.0f) / totalScrollRange);
                Logger.d(TAG, "alpha: " + alpha + " verticalOffset: " + verticalOffset + " totalOffset: " + totalScrollRange);
                alpha = Math.min(1.0f, Math.max(alpha, 0.0f));
                // lastAlpha holds the value from before the threshold, so changes below 0.75 still
                // pass this check even though they apply alpha 0.
                if (lastAlpha == alpha) {
                    return;
                }
                Logger.d(TAG, "alpha: " + alpha + " 改变透明度");
                lastAlpha = alpha;
                // Below 0.75 the panel is fully hidden; with totalScrollRange 400, an offset of
                // -200 gives 0.5 and alpha 0, -300 gives alpha 0.75, and -400 gives alpha 1.
                alpha = (alpha < 0.75f ? 0.0f : alpha);
                if (simplePanelActButton != null) {
                    simplePanelActButton.setAlpha(alpha);
                }
                if (simplePanelName != null) {
                    simplePanelName.setAlpha(alpha);
                }
                if (simpleInfoPanel != null) {
                    simpleInfoPanel.setAlpha(alpha);
                }
            }
        });
        // Posted so the app bar has been laid out and reports its real height.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                int tabHeight = getResources().getDimensionPixelSize(R.dimen.user_info_tabstrip_height);
                int simpleHeight = getResources().getDimensionPixelSize(R.dimen.user_info_panel_simple_height);
                int headerHeight = appBarLayout.getHeight();
                // The collapse range is the header height minus 90dp (converted by DensityUtil)
                // minus the tab strip height.
                totalScrollRange = appBarLayout.getHeight() - DensityUtil.dip2px(90.0f) - tabHeight;
            }
        });
    }


    private void adjustStatusBarMargin(View titleView) {
        int statusBarHeight = 0;
        try {
            if (getHostActivity() == null || getHostActivity().getResources() == null) {
                return;
            }
            // Reads the platform's status bar height dimension by name; an id of 0 means it was
            // not found.
            int resourceId = getHostActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getHostActivity().getResources().getDimensionPixelSize(resourceId);
            }
            // Only a height between 1 and 199 pixels is applied as the top margin.
            if (statusBarHeight > 0 && statusBarHeight < 200) {
                // The cast needs the view's parent to be a RelativeLayout; any exception here
                // leaves the margin unchanged.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                params.topMargin = statusBarHeight;
                titleView.setLayoutParams(params);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sets both action buttons from the current login and follow state, so the two buttons always
     * agree.
     */
    private void updateFollowButton() {
        if (isSelf()) {
            actButton.setText(editProfileLabel);
            simplePanelActButton.setText(editProfileLabel);
        } else {
            if (isFollowed()) {
                actButton.setText(unfollowLabel);
                simplePanelActButton.setText(unfollowLabel);
            } else {
                actButton.setText(followLabel);
                simplePanelActButton.setText(followLabel);
            }
        }
    }
}
