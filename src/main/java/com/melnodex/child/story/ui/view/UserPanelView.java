/*
 * Builds the "mine" tab panel: it inflates view_user_panel and shows the current user's avatar,
 * name, VIP state and balance, plus horizontal lists of play history, downloads, recommendations
 * and config-driven ads. Both constructors register the view on the default EventBus. Most
 * subscribers only raise the dirty flags needHisRefresh, needDownRefresh and needBanRefresh, which
 * refresh() consumes later; a few rebuild the download list or user info at once. Recommendations
 * are fetched remotely using ids from recent history and collections, kept unfiltered in recList,
 * then filtered by refreshRecList. Header clicks go through one onClick switch, list clicks
 * through adapter listeners set in the init methods.
 */
package com.melnodex.child.story.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.data.manager.MineTabManager;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.gson.PayResultBean;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.event.CounterEvent;
import com.melnodex.child.story.event.BuyEvents;
import com.melnodex.child.story.event.ConfigUpdatedEvent;
import com.melnodex.child.story.event.BeanChangeEvent;
import com.melnodex.child.story.event.BeanListEvent;
import com.melnodex.child.story.event.ItemEvent;
import com.melnodex.child.story.event.PayResultEvent;
import com.melnodex.child.story.event.NavigationEvent;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.thirdparty.cocos.NativeInteraction;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.DownloadMgtActivity;
import com.melnodex.child.story.ui.activity.HistoryActivity;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.activity.buy.BuyDuoActivity;
import com.melnodex.child.story.ui.activity.buy.BuyWebActivity;
import com.melnodex.child.story.ui.activity.user.UserHomeActivity;
import com.melnodex.child.story.ui.adapter.AdapterIds;
import com.melnodex.child.story.ui.adapter.down.HistoryAdapter;
import com.melnodex.child.story.ui.adapter.down.RecommendAdapter;
import com.melnodex.child.story.ui.adapter.down.UserDownloadAdapter;
import com.melnodex.child.story.ui.adapter.down.UserRecStudyAdapter;
import com.melnodex.child.story.ui.frg.AudioBookListFrg;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;
import com.melnodex.child.story.ui.frg.CartoonlistFrgN;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.LoginHelper;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.dialog.LoginPopup;
import com.melnodex.child.story.ui.view.dialog.VipTipDialog;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.util.UserInfoUtil;
import com.melnodex.child.story.collect.CollectRecord;
import com.melnodex.child.story.collect.FavoriteItem;
import com.melnodex.child.story.collect.PlayHistory;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;

import lib.common.base.log.Logger;
import lib.common.app.util.ApkInstaller;
import com.melnodex.base.utils.CollectionUtil;
import com.melnodex.base.utils.ToastUtil;
import lib.base.common.time.DateTime;
import lib.common.core.callback.Callback;
import base.lib.app.callback.ErrorCallback;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header views; list item clicks are handled by listeners
 * attached in initRecList, initHisList and initDownList.
 */
public class UserPanelView extends RelativeLayout implements View.OnClickListener {
  /**
   * Used to launch activities, show dialogs and read strings. The AttributeSet constructor casts
   * its context, so inflating this view with a non-Activity context throws ClassCastException.
   */
  private Activity activity;

  /**
   * The two values userState takes; onClick compares against STATE_LOGIN to choose between the
   * user home page and the login popup.
   */
  private int STATE_LOGOUT = 0; // 未登录状态
  private int STATE_LOGIN = 1; // 已登录状态

  /**
   * Written only by refreshUserInfo, so it reflects the user as of the last refresh, not
   * necessarily the current one.
   */
  private int userState; // 状态

  private TextView duoCountView; // 多朵数量
  private ImageView avatarView; // 头像
  private TextView nameView; // 昵称
  private TextView subtitleView; // 副标题，未登录时显示登录提示
  private TextView vipTipsView; // VIP 开通提示
  private TextView vipBindView; // VIP 绑定情况
  private TextView vipInfoView; // VIP 标志
  private ImageView vipCoverView; // VIP 图标

  private RecyclerView recRecycler; //推荐播放列表
  private RecyclerView hisRecycler; // 历史记录列表

  private RecyclerView downRecycler; // 下载列表

  private Group recGroup; // 推荐分组

  private RecyclerView recStudyRecycler;//新版学习课程列表

  private UserDownloadAdapter downAdapter;
  private UserRecStudyAdapter recStudyAdapter; // 学习课程适配器
  private RecommendAdapter recAdapter; // 推荐播放适配器
  private HistoryAdapter hisAdapter; // 历史记录适配器

  /**
   * Selecting a header ad sets hasRecData, which keeps the recommendation group visible even when
   * refreshRecList has nothing left to show.
   */
  private HeaderAdView.HeaderAdListener adListener = new HeaderAdView.HeaderAdListener() {

    @Override
    public void onAdSelected(CommonBean ad) {
      hasRecData = true;
      recGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onClick(View ad) {

    }

  };

  /**
   * Set by the ad listener or initRecStudy and never cleared here; refreshRecList hides recGroup
   * only while it is still false.
   */
  private boolean hasRecData = false; // 是否有推荐数据（广告或学习课程）

  /**
   * Each dirty flag is raised by event subscribers and cleared in refresh(), so several events
   * between refreshes cause one rebuild.
   */
  private boolean needBanRefresh; // 是否需要刷新屏蔽数据
  private boolean needHisRefresh; // 是否需要刷新历史数据
  private boolean needDownRefresh; // 是否需要刷新下载数据

  /**
   * Maps a history resource id to its playlist; getHisData clears it and refills it through
   * PlayHistory.toPlayItems, and playHisVideo reads it, so it always matches the history list last
   * handed to the adapter.
   */
  private HashMap<Integer, Playlist> hisMap = new HashMap<>();

  /**
   * Null until the loadRecommend request succeeds; the unfiltered server list is kept so
   * refreshRecList can filter it again after history or download changes.
   */
  private FilterableList<CommonBean> recList; // 推荐列表

  public UserPanelView(Activity activity) {
    super(activity);
    try {
      // Registration comes before init. A sticky ConfigUpdatedEvent delivered during registration
      // sees activity still null, because activity is set on a later line; onGetConfig then defers
      // via pendingConfigAds. The empty catch ignores registration failures, such as EventBus
      // rejecting a second registration of the same subscriber.
      EventBus.getDefault().register(this);
    } catch (Exception e) {

    }
    this.activity = activity;
    init(activity, null);
  }

  public UserPanelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    try {
      EventBus.getDefault().register(this);
    } catch (Exception e) {

    }
    // The cast is unchecked; any context that is not an Activity fails here before init runs.
    this.activity = (Activity) context;
    init(context, attrs);
  }

  /**
   * Has no initializer, so a true value set during registration survives until init consumes it
   * after every view has been looked up.
   */
  private boolean pendingConfigAds;

  /**
   * Sticky, so the latest config arrives even if it was posted before this view existed. Ads are
   * loaded only once activity is set; before that the request is parked in pendingConfigAds.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onGetConfig(ConfigUpdatedEvent event) {
    if (activity != null) {
      loadAds();
    } else {
      pendingConfigAds = true;
    }
  }

  // 按需刷新推荐、历史和下载列表
  public void refresh() {
    // The recommendation filter runs first because history and download changes alter which items
    // are excluded. needBanRefresh is cleared only in the last block, so both list rebuilds still
    // see it.
    if (needHisRefresh || needDownRefresh) {
      refreshRecList();
    }
    if (needHisRefresh || needBanRefresh) {
      needHisRefresh = false;
      hisAdapter.setData(getHisData());
    }
    if (needDownRefresh || needBanRefresh) {
      needDownRefresh = false;
      needBanRefresh = false;
      downAdapter.setData(getDownData());
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onBanDel(CounterEvent.ResetEvent event) {
    // Only marks the ban data as stale; the lists are rebuilt on the next refresh().
    needBanRefresh = true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onBanAdd(CounterEvent.DecrementEvent event) {
    needBanRefresh = true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownGameFin(BeanListEvent.FirstBean event) {
    // Rebuilds the download list immediately instead of deferring, and leaves needDownRefresh
    // unchanged, so a later refresh() may rebuild it again.
    downAdapter.setData(getDownData());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownGameAdd(BeanListEvent.DefaultBean event) {
    needDownRefresh = true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownFin(BeanChangeEvent.LoadedBean event) {
    // Like onDownGameFin, this rebuilds the download list immediately rather than waiting for
    // refresh().
    downAdapter.setData(getDownData());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownUpdate(NavigationEvent.ForwardEvent event) {
    needDownRefresh = true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownDel(BeanChangeEvent.NullBean event) {
    needDownRefresh = true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownDel(BeanChangeEvent.EmptyBean event) {
    needDownRefresh = true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownAdd(BeanChangeEvent.ChangedBean event) {
    needDownRefresh = true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onHisAdd(ItemEvent.BeanItem event) {
    // History changes are deferred; refresh() rebuilds the history list and refilters
    // recommendations.
    needHisRefresh = true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onHisUpdate(NavigationEvent.HomeEvent event) {
    needHisRefresh = true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onHisDel(ItemEvent.NoOpItem event) {
    needHisRefresh = true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPayAlbum(BuyEvents.TrackListEnd event) {
    // Only asks UserInfoUtil to reload; the panel's own texts change when a later account event
    // calls refreshUserInfo.
    UserInfoUtil.refresh();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownFin(PayResultEvent event) {
    PayResultBean payBean = event.getResult();
    // The present dialog appears only when the result is non-null and both isPresent() and isDuo()
    // hold; other pay results are ignored here.
    if (payBean != null && payBean.isPresent() && payBean.isDuo()) {
      PresentDialog.showDialog(activity, payBean);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsg_InfoChanged(final AccountEvents.PaySuccessEvent event) {
    // Updates the panel from the locally cached user first, then asks UserInfoUtil to reload user
    // data.
    refreshUserInfo(); // 用户信息改变
    UserInfoUtil.refresh();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsg_Loginout(final AccountEvents.UserLogoutEvent event) {
    refreshUserInfo(); // 退出登录
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsgPayCoin(BuyEvents.TrackListStart msg) {
    // Only the balance text is updated; VIP and profile views stay as they were.
    refreshDuoCount();
  }

  /**
   * Order matters: the views are looked up first, refreshDuoCount needs activity to read strings,
   * initHisList and initDownList need their recycler fields assigned before data is loaded, and
   * initRecList starts the asynchronous recommendation request. Deferred ads load last because
   * loadAds uses recGroup and the ad containers.
   */
  public void init(Context context, AttributeSet attrs) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.view_user_panel, this);

    duoCountView = (TextView) findViewById(R.id.tv_duo_title);

    findViewById(R.id.user_panel).setOnClickListener(this);

    avatarView = (ImageView) findViewById(R.id.login_usr_iv);
    avatarView.setOnClickListener(this);
    nameView = (TextView) findViewById(R.id.tv_user_name);
    subtitleView = (TextView) findViewById(R.id.subtitle_tv);

    findViewById(R.id.vip_panel).setOnClickListener(this);
    vipTipsView = (TextView) findViewById(R.id.vip_tips_tv);
    vipCoverView = (ImageView) findViewById(R.id.vip_item_cover);

    vipBindView = (TextView) findViewById(R.id.vip_bind);
    vipBindView.setOnClickListener(this);

    vipInfoView = (TextView) findViewById(R.id.tv_vip_info); // VIP 标志
    vipInfoView.setOnClickListener(this);

    recGroup = (Group) findViewById(R.id.v_group_rec);

    findViewById(R.id.tv_his).setOnClickListener(this);
    findViewById(R.id.tv_down).setOnClickListener(this);

    findViewById(R.id.duo_panel).setOnClickListener(this);

    refreshDuoCount();

    initHisList();

    initDownList();

    initRecList();

    refreshUserInfo();

    if (pendingConfigAds) {
      pendingConfigAds = false;
      loadAds();
    }
  }


  private void refreshDuoCount() {
    // A positive value from getUserLevel is formatted through DuoUser.centsToYuan into the
    // duo_count string; zero or a negative value shows duo_empty instead.
    int duoCount = UserManager.getInstance().getUserLevel();
    if (duoCount > 0) {
      duoCountView.setText(String.format(activity.getString(R.string.duo_count), DuoUser.centsToYuan(duoCount)));
    } else {
      duoCountView.setText(activity.getString(R.string.duo_empty));
    }
  }

  /**
   * True only when the user can use VIP and isDeviceVip holds; the vip_bind click handler returns
   * immediately otherwise.
   */
  private boolean vipBindEnabled = false;

  private void refreshUserInfo() {
    DuoUser user = UserManager.getInstance().getCurrentUser();
    // 设置VIP提示信息
    vipTipsView.setText(UserManager.getInstance().canUseVip() ? "" : getResources().getString(R.string.vip_open_hint));

    // 设置VIP图标
    vipCoverView.setImageResource(UserManager.getInstance().canUseVip() ? R.drawable.icon_open_vip : R.drawable.icon_unopen_vip);

    // 设置开通VIP绑定情况
    vipBindEnabled = false;
    // vipBindView is first reset to unclickable, no background, wrap width and a 15dp right
    // margin, because the not-VIP branch below enlarges it with a button background and each call
    // must start from the same state.
    vipBindView.setClickable(false);
    vipBindView.setBackgroundResource(0);
    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) vipBindView.getLayoutParams();
    lp.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
    lp.rightMargin = DensityUtil.dip2px(15);
    vipBindView.setLayoutParams(lp);

    // True only when VIP is usable but not bound to the device; later code writes expiry text into
    // vipBindView only when it is set.
    boolean setNeedShowVip = false; // 是否展示到期时间

    if (UserManager.getInstance().canUseVip()) {
      if (!UserManager.getInstance().isDeviceVip()) {
        vipBindView.setText("");
        setNeedShowVip = true;
      } else {
        vipBindView.setText(String.format(Locale.getDefault(), "", UserManager.getInstance().getVipTime()));
        vipBindEnabled = true;
        vipBindView.setClickable(true);
      }
    } else {
      vipBindView.setText("");
      vipBindView.setBackgroundResource(R.drawable.bg_view_user_open);
      ConstraintLayout.LayoutParams buyParams = (ConstraintLayout.LayoutParams) vipBindView.getLayoutParams();
      buyParams.width = (int) App.getContext().getResources().getDimension(R.dimen.user_buy_vip_width);
      buyParams.rightMargin = (int) App.getContext().getResources().getDimension(R.dimen.user_buy_vip_margin_right);
      vipBindView.setLayoutParams(buyParams);
    }
    // When logged out, the VIP badge keeps its space but is invisible and the subtitle login hint
    // takes its place; a logged-in user gets the reverse.
    boolean setNeedHideVipInfo = (user == null); // 是否需要隐藏VIP信息（开通区域）
    vipInfoView.setVisibility(setNeedHideVipInfo ? View.INVISIBLE : View.VISIBLE);
    subtitleView.setVisibility(setNeedHideVipInfo ? View.VISIBLE : View.GONE);
    refreshDuoCount();
    if (user == null) {
      userState = STATE_LOGOUT;

      avatarView.setImageResource(R.drawable.default_login_user_avatar);

      nameView.setText("");

      subtitleView.setText("登录后可享受更多云服务");
      subtitleView.setVisibility(View.VISIBLE);

    } else {
      userState = STATE_LOGIN;

      // An empty icon or the literal string "null" falls back to the logged-in default avatar;
      // otherwise the remote image loads with the logged-out avatar as placeholder.
      if (TextUtils.isEmpty(user.getIcon()) || TextUtils.equals(user.getIcon(), "null")) {
        avatarView.setImageResource(R.drawable.default_logined_user_avatar);
      } else {
        ImageDisplayManager.getInstance().display(avatarView, user.getIcon(), ImageDisplayManager.createOptions(R.drawable.default_login_user_avatar, 0));
      }

      nameView.setText(user.getName());

      if (user.isVip()) {
        vipInfoView.setBackgroundResource(R.drawable.bg_user_panel_vip);
        String expire = user.getVipTime();
        // A far-off expiry clears both texts, so no countdown is shown.
        if (isLongExpiry(expire)) {
          vipInfoView.setText("");
          vipBindView.setText("");
        } else {
          vipInfoView.setText("VIP");
          if (!StringUtils.isEmpty(expire)) {
            try {
              DateTime now = new DateTime();
              DateTime dt = new DateTime(expire);
              // days is the secondsBetween result with a one-day unit, plus one. If the call
              // returns 2, days is 3, which lies in 1..3 and shows the countdown; a return of 3
              // gives 4 and takes the else branch.
              long days = dt.secondsBetween(now, 24 * 3600) + 1;
              if (days > 0 && days < 4) {
                if (setNeedShowVip) {
                  vipBindView.setText(String.format(Locale.getDefault(), "%d天后即将到期", days));
                }
              } else {
                if (setNeedShowVip) {
                  vipBindView.setText(String.format(Locale.getDefault(), "", user.getVipTime()));
                }
              }
            } catch (Exception e) {

            }
          } else {
            vipBindView.setText("");
          }
        }
      } else {
        vipInfoView.setBackgroundResource(R.drawable.bg_user_panel_not_vip);
        vipInfoView.setText("VIP");
      }
    }
  }

  /**
   * Uses the same calculation as the countdown but with a 365-day unit and reports true when the
   * result plus one exceeds 50; for example, a raw result of 50 gives 51 and returns true. Unlike
   * the countdown, this has no catch.
   */
  private boolean isLongExpiry(String vipExpire) {
    DateTime now = new DateTime();
    DateTime dt = new DateTime(vipExpire);
    long days = dt.secondsBetween(now, 3600 * 24 * 365) + 1;
    if (days > 50) {
      // 只显示VIP不显示多少天到期
      return true;
    }
    return false;
  }

  private void initRecList() {
    recRecycler = (RecyclerView) findViewById(R.id.rv_rec);
    recAdapter = new RecommendAdapter(getContext());
    recRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    recRecycler.setAdapter(recAdapter);
    // A click opens CartoonlistFrgN with arguments built from the clicked bean, tagged with the
    // "rec_video_user" path and source code 8.
    recAdapter.setOnItemClickListener(new AdapterIds.OnItemClickListener() {
      @Override
      public void onItemClick(int pos, View holder) {
        CommonBean bean = recAdapter.getItem(pos);
        Fragment f = new CartoonlistFrgN();
        f.setArguments(bean.buildBundle("rec_video_user", 8));
        FragmentNavigator.showMainFragment(f, "");
      }
    });

    // The request is asynchronous, so the adapter stays empty until the response reaches
    // refreshRecList.
    loadRecommend();
  }

  private void initHisList() {
    hisRecycler = (RecyclerView) findViewById(R.id.rv_his);
    hisAdapter = new HistoryAdapter(getContext());
    hisRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    hisRecycler.setAdapter(hisAdapter);
    // getHisData toggles hisRecycler's visibility, so the recycler must be assigned before this
    // call.
    hisAdapter.setData(getHisData());
    hisAdapter.setOnItemClickListener(new AdapterIds.OnItemClickListener() {
      @Override
      public void onItemClick(int pos, View holder) {
        BeanItem item = hisAdapter.getItem(pos);
        CommonBean bean = item.getBean();
        // A checked item is the trailing "more" entry added by addMoreItem; it opens the full
        // history page instead of playing.
        if (item.isChecked()) {
          // 展开历史
          HistoryActivity.start(activity);
          return;
        }
        // flags 2 items are routed by resource id and type, to a container activity, radio
        // playback or a book/video fragment; each route first tags the bean with the
        // "his_audio_user" path and source code 8.
        if (item.flags == 2) {
          if (bean.resourceId == 34) {
            bean.framePath = "his_audio_user";
            bean.sourceCode = 8;
            ContainerActivity.start(activity, bean);
          } else if (bean.type == 2) {
            bean.framePath = "his_audio_user";
            bean.sourceCode = 8;
            PlayActivity.startRadio(activity, bean, bean.framePath, bean.sourceCode);
          } else {
            bean.framePath = "his_audio_user";
            bean.sourceCode = 8;
            Fragment f;
            // The book list fragment opens at the saved position only when the index is positive
            // and equal to the bean's resourceId; otherwise the video-style fragment is used.
            if (item.getIndex() > 0 && item.getIndex() == bean.resourceId) {
              f = AudioBookListFrg.newInstanceAt(true, bean, item.getIndex());
            } else {
              f = AudioHomeToVideoFrgN.newInstance(bean, item.getIndex());
            }
            // Fragment.setArguments replaces any arguments the factory method attached with the
            // bean's own bundle.
            f.setArguments(bean.toBundle());
            FragmentNavigator.replaceMainFragment(R.id.app_child_layout, f);
          }
        } else if (item.flags == 1 || item.flags == 11) {
          playHisVideo(bean);
        }
      }
    });
  }

  private void initDownList() {
    downRecycler = (RecyclerView) findViewById(R.id.rv_down);
    downAdapter = new UserDownloadAdapter(getContext());
    downRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    downRecycler.setAdapter(downAdapter);
    downAdapter.setData(getDownData());
    downAdapter.setOnItemClickListener(new AdapterIds.OnItemClickListener() {
      @Override
      public void onItemClick(int pos, View holder) {
        BeanItem item = downAdapter.getItem(pos);
        CommonBean bean = item.getBean();
        // The item count selects the target: a checked "more" item opens download management, 3 is
        // audio, 2 video, 1 in-progress downloads and 4 games (opened as type 2); any other count
        // is ignored.
        if (item.isChecked()) {
          // 展开下载
          DownloadMgtActivity.start(activity);
        } else if (item.getCount() == 3) {
          // 音频
          bean.framePath = "down_audio_user";
          bean.sourceCode = 8;
          MgtContainerActivity.startAudioManage(activity, bean);
        } else if (item.getCount() == 2) {
          // 视频
          bean.framePath = "down_video_user";
          MgtContainerActivity.startVideoManage(activity, bean);
        } else if (item.getCount() == 1) {
          // 正在下载
          MgtContainerActivity.startDowningManage(activity);
        } else if (item.getCount() == 4) {
          // 游戏
          DownloadMgtActivity.startWithType(activity, 2);
        }
      }
    });
  }

  private FilterableList<BeanItem> getHisData() {
    // hisMap is cleared before the null check, so a null history list also drops every cached
    // playlist and playHisVideo finds nothing.
    List<PlayHistory> mHisList = ContentManager.getInstance().getDownDataHelper().getAll();
    hisMap.clear();
    if (mHisList == null) {
      hisRecycler.setVisibility(View.GONE);
      return new FilterableList<>();
    }

    // Converts records to list items and fills hisMap in the same pass. If this yields 20 items,
    // addMoreItem appends a "more" entry, giving 21; an empty result hides the recycler.
    FilterableList<BeanItem> ret = PlayHistory.toPlayItems(mHisList, hisMap);
    addMoreItem(ret);
    if (ret.size() == 0) {
      hisRecycler.setVisibility(View.GONE);
    } else {
      hisRecycler.setVisibility(View.VISIBLE);
    }
    return ret;
  }

  private FilterableList<BeanItem> getDownData() {
    FilterableList<BeanItem> ret = CollectRecord.toRecordList(ContentManager.getInstance().getDownCollDataHelper().getAll());
    // The in-progress summary is inserted at the front before addMoreItem counts, so it counts
    // toward the 20-item threshold: 19 records plus the summary make 20 and add "more". Unlike
    // getHisData, visibility is not changed here.
    BeanItem downingItem = ContentManager.getInstance().getHisDataHelper().buildPendingSummary();
    if (downingItem != null) {
      ret.add(0, downingItem);
    }
    addMoreItem(ret);
    return ret;
  }

  private void playHisVideo(final CommonBean hisBean) {
    if (hisBean == null) {
      return;
    }
    // Resolves playback through the playlist built by the last getHisData run; a missing or empty
    // playlist makes the click a no-op.
    Playlist list = hisMap.get(hisBean.resourceId);
    if (list == null || list.size() < 1) {
      return;
    }

    // Only the current bean is tagged with the history path and source code before the player
    // starts.
    if (list.currentBean != null) {
      list.currentBean.framePath = "his_video_user";
      list.currentBean.sourceCode = 8;
    }

    PlayerLocator.getPlayer().startPlayer(activity, list);
  }

  // 根据配置加载我的页广告，第一项的样式决定展示方式
  private void loadAds() {
    FilterableList<CommonBean> list = MineTabManager.getInstance().getList();

    if (list != null && list.size() > 0) {
      // The first item's style decides the whole list: Style3 shows it as a study course list, and
      // any other style hands the entire list to a new HeaderAdView.
      if (list.get(0).viewStyle == HeaderAdView.AdStyle.Style3.getValue()) {
        // 样式3 显示学习课程列表
        removeInvalidItems(list);
        initRecStudy(list);
      } else {
        HeaderAdView adview = new HeaderAdView(activity);
        adview.setListener(adListener);
        ((LinearLayout) findViewById(R.id.v_ad_container)).addView(adview.createView(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // showAd reports whether anything was shown; the ad container is hidden when it returns
        // false.
        boolean hasData = adview.showAd(null, list);
        adview.getContainer().setVisibility(hasData ? View.VISIBLE : View.GONE);
      }
    }

    // The banner is handled independently of the list above, so a page can show both.
    FilterableList<CommonBean> bannerList = MineTabManager.getInstance().getBanner();
    if (!CollectionUtil.isEmpty(bannerList)) {
      HeaderAdView headerAdView = new HeaderAdView(activity);

      LinearLayout bannerLayout = findViewById(R.id.v_banner_ad_container);
      bannerLayout.setVisibility(VISIBLE);
      bannerLayout.addView(headerAdView.createView(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


      // A bean that only carries the "UserBannerAd" path and source code 8 for the banner's showAd
      // call.
      CommonBean fromBean = new CommonBean();
      fromBean.framePath = "UserBannerAd";
      fromBean.sourceCode = 8;
      boolean res = headerAdView.showAd(fromBean, bannerList);
      headerAdView.getContainer().setVisibility(res ? View.VISIBLE : View.GONE);
    }
  }

  // 过滤掉最近历史、收藏和屏蔽的内容后刷新推荐列表
  private void refreshRecList() {
    // Without server data the group is hidden, unless ads or study courses have already claimed it
    // through hasRecData.
    if (recList == null || recList.size() == 0) {
      if (!hasRecData) {
        recGroup.setVisibility(View.GONE);
      }
      return;
    }
    // 历史数据
    List<PlayHistory> hisList = ContentManager.getInstance().getDownDataHelper().getRecent(4);
    // 收藏的专辑数据
    List<CollectRecord> collectList = ContentManager.getInstance().getDownCollDataHelper().getFirstPage(2, 4);

    HashSet<Integer> existCollectIds = new HashSet<>();

    if (hisList != null && hisList.size() > 0) {
      // The exclusion set combines item ids of up to four recent histories with the type values of
      // the first collected page; both go into one set compared against resource ids.
      int avaCount = Math.min(hisList.size(), 4);
      for (int i = 0; i < avaCount; i++) {
        existCollectIds.add(hisList.get(i).getItemId());
      }
    }

    if (!CollectionUtil.isEmpty(collectList)) {
      for (CollectRecord bean : collectList) {
        existCollectIds.add(bean.getType());
      }
    }

    FilterableList<CommonBean> displayList = new FilterableList<>(); // 展示列表

    // 屏蔽列表
    HashSet<Integer> blockedIds = ContentManager.getInstance().getBanDataHelper().getBannedIds();

    // For example, with recommendation ids 10, 11 and 12, a recent history id of 10 and banned id
    // 12, only 11 is shown.
    for (CommonBean item : recList) {
      if (existCollectIds.contains(item.resourceId) || blockedIds.contains(item.resourceId)) {
        continue;
      }
      displayList.add(item);
    }

    // When everything is filtered out, the adapter keeps its previous data and only the group
    // visibility changes.
    if (displayList.size() == 0) {
      if (!hasRecData) {
        recGroup.setVisibility(View.GONE);
      }
      return;
    }

    recGroup.setVisibility(View.VISIBLE);
    recAdapter.setData(displayList);
  }

  private void bindVip(final View fromView) {
    // Only success triggers device binding; an error code from the dialog is ignored.
    VipTipDialog.getInstance(new ErrorCallback() {
      @Override
      public void onError(int code) {
      }

      @Override
      public void success() {
        UserManager.getInstance().bindDevice();
      }
    }).showInCenter(fromView);
  }

  /**
   * Replaces the activity used for later launches, dialogs and strings; deferred ads are not
   * reloaded by this call.
   */
  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    // Read once for the whole switch; the login branch relies on userState from the last
    // refreshUserInfo rather than on this value.
    DuoUser user = UserManager.getInstance().getCurrentUser();
    switch (view.getId()) {
      case R.id.duo_panel:
        BuyDuoActivity.start(activity, "mineTab", 0, 0, 8);
        break;
      case R.id.user_panel:
      case R.id.login_usr_iv: {
        if (userState == STATE_LOGIN) {
          Intent i = new Intent(getContext(), UserHomeActivity.class);
          i.putExtra("uid", user.getUid());
          i.putExtra("name", user.getName());
          getContext().startActivity(i);
        } else {
          LoginPopup loginPop = LoginPopup.getInstance(activity);
          loginPop.setCallback(new Callback<DuoUser>() {
            @Override
            public DuoUser call(DuoUser user, Object object) {
              if (UserManager.getInstance().hasVip()) {
                VipTipDialog.getInstance(new ErrorCallback() {
                  @Override
                  public void onError(int i) {

                  }

                  @Override
                  public void success() {
                    UserManager.getInstance().bindDevice();
                  }
                }).showInCenter(view);
              }

              handleFreshResult((JSONObject) object);
              return null;
            }
          });
          loginPop.showInCenter(view);
        }
        break;
      }
      case R.id.vip_bind: {
        // Does nothing unless refreshUserInfo enabled binding; without a bindable user it shows a
        // toast and a login popup, then binds after login.
        if (!vipBindEnabled) {
          return;
        }
        if (user == null || !user.canBind()) {
          ToastUtil.show("");
          LoginPopup loginPop = LoginPopup.getInstance(activity);
          loginPop.setCallback(new Callback<DuoUser>() {
            @Override
            public DuoUser call(DuoUser user, Object object) {
              bindVip(view);
              return null;
            }
          });
          loginPop.showInCenter(view);
        } else {
          bindVip(view);
        }
      }
      break;
      case R.id.vip_panel:
      case R.id.tv_vip_info: {
        // A bindable user on a device that already has VIP gets a confirmation dialog offering to
        // bind or to open the purchase page; everyone else goes straight to the purchase page.
        if (user != null && user.canBind() && UserManager.getInstance().hasVip()) {
          DialogBuilder.create(activity, R.id.common_dialog).setup("", "手机已是VIP,将其转移到账号可在多手机享受VIP服务\n\n是否转移到账号: " + user.getName()
              , new DialogButton("", new OnClickListener() {
                @Override
                public void onClick(View widget) {
                  UserManager.getInstance().bindDevice();
                }
              }), new DialogButton("", new OnClickListener() {
                @Override
                public void onClick(View widget) {
                  BuyWebActivity.start(activity, "mineTab", 0, 0, 8);
                }
              }));
        } else {
          BuyWebActivity.start(activity, "mineTab", 0, 0, 8);
        }
        break;
      }
      case R.id.tv_his:
        HistoryActivity.start(activity);
        break;
      case R.id.tv_down:
        DownloadMgtActivity.start(activity);
        break;
    }
  }

  // fresh 为 1 且用户有 openId 但没有手机号时，打开 LoginHelper
  private void handleFreshResult(JSONObject data) {
    // A missing "fresh" key defaults to 0, so only an explicit 1 continues.
    final int fresh = JsonUtil.getInt(data, "fresh", 0);
    if (fresh != 1) {
      return;
    }

    DuoUser user = UserManager.getInstance().getCurrentUser();
    if (user == null || !TextUtils.isEmpty(user.getPhone()) || TextUtils.isEmpty(user.getOpenId())) {
      return;
    }

    // The helper is created only for the effect of its constructor; the instance is not kept.
    new LoginHelper(activity, true, true);
  }

  private void removeInvalidItems(FilterableList<CommonBean> list) {
    // After a removal, i is decremented so the element shifted into slot i is checked too: with
    // two installed entries, the first removal moves the second to index 0, which the next pass
    // removes.
    for (int i = 0; i < list.size(); i++) {
      if (ApkInstaller.isInstalled(list.get(i).url)) {
        list.remove(i);
        i--;
      }
    }
  }

  private void initRecStudy(FilterableList<CommonBean> list) {
    // If filtering emptied the list, nothing is bound and hasRecData stays false, so the group can
    // still be hidden.
    if (list == null || list.size() == 0) {
      return;
    }
    recStudyRecycler = findViewById(R.id.rv_rec_study);
    recStudyRecycler.setLayoutManager((new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)));
    recStudyAdapter = new UserRecStudyAdapter(list);
    recStudyAdapter.bindToRecyclerView(recStudyRecycler);
    recStudyAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
      @Override
      public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        CommonBean bean = (CommonBean) adapter.getItem(position);
        // Child clicks act only on beans whose open type is OpenMarket, which open the market for
        // the bean's url.
        if (HeaderAdView.AdAction.OpenMarket.getValue() == bean.openType) {
          NativeInteraction.OpenMarket(bean.url);
        }
      }
    });
    hasRecData = true;
    recGroup.setVisibility(VISIBLE);
  }

  private void addMoreItem(FilterableList<BeanItem> list) {
    if (list == null) {
      return;
    }
    // The "more" entry is added only at 20 items or more: 19 items stay as they are, 20 become 21.
    // It is marked by isChecked, which the click handlers test first.
    if (list.size() < 20) {
      return;
    }
    BeanItem item = new BeanItem();
    item.setChecked(true);
    list.add(item);
  }

  private void loadRecommend() {
    // 历史数据
    List<PlayHistory> hisList = ContentManager.getInstance().getDownDataHelper().getRecent(5);
    // 收藏的视频数据
    List<CollectRecord> collectList = ContentManager.getInstance().getDownCollDataHelper().getFirstPage(2, 5);
    // 收藏的内容数据
    List<FavoriteItem> favoriteList = ContentManager.getInstance().getCollDataHelper().getAllCollects();

    // Builds id,category pairs: history items use category 2, collected videos 1 and favorites 0.
    // For history ids 7 and 9 and one collect type 3 the string is "7,2,9,2,3,1,", trailing comma
    // included.
    StringBuilder idList = new StringBuilder();
    int avaCount;
    if (hisList != null && hisList.size() > 0) {
      avaCount = Math.min(hisList.size(), 5);
      for (int i = 0; i < avaCount; i++) {
        idList.append(hisList.get(i).getItemId()).append(",2,");
      }
    }

    if (collectList != null && collectList.size() > 0) {
      for (CollectRecord item : collectList) {
        idList.append(item.getType()).append(",1,");
      }
    }

    if (favoriteList != null && favoriteList.size() > 0) {
      avaCount = Math.min(favoriteList.size(), 5);
      for (int i = 0; i < avaCount; i++) {
        idList.append(favoriteList.get(i).getType2()).append(",0,");
      }
    }

    // With no history, collections or favorites, no request is sent and recList stays null.
    if (TextUtils.isEmpty(idList)) {
      return;
    }

    RequestParams params = BabyApi.mineRec(idList.toString());
    RequestFactory.newJsonEntityRequest().executeRemoteOnly(params, new RequestCallbacks.EmptyCallback<JSONObject>() {
      @Override
      public void onResult(final JSONObject json) {
        // A response without "list" leaves recList unchanged; network errors are only logged.
        if (json == null || !json.has("list")) {
          return;
        }
        PagedListParser<CommonBean> parser = new PagedListParser<>();
        // The parsed page replaces recList entirely before it is filtered and shown.
        recList = parser.parsePage(json, "list", CommonBeanParser.getInstance(), null, null);
        refreshRecList();
      }
    }, new RequestCallbacks.ErrorCallback() {
      @Override
      public void onError(ApiError error) {
        Logger.debug("", "");
      }
    });
  }
}
