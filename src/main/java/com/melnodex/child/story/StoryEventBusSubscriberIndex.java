/*
 * Gives EventBus a ready table of the handler methods in each subscriber class, so that
 * registering a subscriber can find its handlers without scanning the class by reflection. A
 * static initializer builds one SimpleSubscriberInfo per class. Each one lists handler names,
 * their event parameter types and thread modes, and is stored in a shared map keyed by the exact
 * class. EventBus calls getSubscriberInfo for each class it inspects. A hit returns that class's
 * list, and a miss returns null, which sends that class to EventBus's reflective lookup. The map
 * is filled once during class initialization and afterwards is only read.
 */
package com.melnodex.child.story;

import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.download.dialog.DownloadVideoDialog;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.event.ActivityEvent;
import com.melnodex.child.story.event.CounterEvent;
import com.melnodex.child.story.event.BuyEvents;
import com.melnodex.child.story.event.SearchEvent;
import com.melnodex.child.story.event.ShowEvent;
import com.melnodex.child.story.event.ConfigUpdatedEvent;
import com.melnodex.child.story.event.PayResultEvent;
import com.melnodex.child.story.event.EventMessages;
import com.melnodex.child.story.event.EventSource;
import com.melnodex.child.story.event.BeanGroupEvent;
import com.melnodex.child.story.event.BeanListEvent;
import com.melnodex.child.story.event.NavigationEvent;
import com.melnodex.child.story.event.GradeConfigEvent;
import com.melnodex.child.story.event.ItemEvent;
import com.melnodex.child.story.event.ErrorEvent;
import com.melnodex.child.story.event.LoginSuccessEvent;
import com.melnodex.child.story.event.OperatorEvent;
import com.melnodex.child.story.event.LabelEvent;
import com.melnodex.child.story.event.PicPlayEvent;
import com.melnodex.child.story.event.ClickEvent;
import com.melnodex.child.story.event.ResultEvent;
import com.melnodex.child.story.event.SongListChangedEvent;
import com.melnodex.child.story.event.ProgressEvent;
import com.melnodex.child.story.event.ShareEvent;
import com.melnodex.child.story.event.BeanEvent;
import com.melnodex.child.story.event.BeanChangeEvent;
import com.melnodex.child.story.event.PlayerStateEvent;
import com.melnodex.child.story.event.ScreenEvent;
import com.melnodex.child.story.ui.activity.BaseMgtActivity;
import com.melnodex.child.story.ui.activity.game.CocosLoadingActivity;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.controller.MenuController;
import com.melnodex.child.story.ui.frg.AudioHomeFrg;
import com.melnodex.child.story.ui.frg.AudioHomeListFrg;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;
import com.melnodex.child.story.ui.frg.AudioPlayFrg;
import com.melnodex.child.story.ui.frg.BaseSwipeTabFragment;
import com.melnodex.child.story.ui.frg.BaseTabFrg;
import com.melnodex.child.story.ui.frg.BuyListFrg;
import com.melnodex.child.story.ui.frg.CartoonStarFrg;
import com.melnodex.child.story.ui.frg.CartoonlistFrg;
import com.melnodex.child.story.ui.frg.CartoonlistFrgN;
import com.melnodex.child.story.ui.frg.DuoHomeListViewFrg;
import com.melnodex.child.story.ui.frg.DuoHomeRecyclerViewFrg;
import com.melnodex.child.story.ui.frg.MineTabFrg;
import com.melnodex.child.story.ui.frg.StudyHomeFrgN;
import com.melnodex.child.story.ui.frg.StudyListFrg;
import com.melnodex.child.story.ui.frg.UserVideoListFrg;
import com.melnodex.child.story.ui.frg.VideoHomeFrgN;
import com.melnodex.child.story.ui.frg.VideoHomeFrgStyleHis;
import com.melnodex.child.story.ui.frg.VideoPlayFrg;
import com.melnodex.child.story.ui.frg.VipFrg;
import com.melnodex.child.story.ui.frg.buy.BaseBuyFrg;
import com.melnodex.child.story.ui.frg.buy.BuyAlbumWebFrg;
import com.melnodex.child.story.ui.frg.down.DownMoreFrg;
import com.melnodex.child.story.ui.frg.down.GameDownFrg;
import com.melnodex.child.story.ui.frg.down.VideoDownCollFrg;
import com.melnodex.child.story.ui.frg.down.VideoDownFrg;
import com.melnodex.child.story.ui.frg.down.VideoDowningFrg;
import com.melnodex.child.story.ui.frg.rv.CartoonCategoryFrgN;
import com.melnodex.child.story.ui.frg.rv.CartoonHomeFrgN;
import com.melnodex.child.story.ui.frg.rv.VideoHomeStoryFrgN;
import com.melnodex.child.story.ui.frg.search.SearchResultFrgN;
import com.melnodex.child.story.ui.frg.setting.AccountFrg;
import com.melnodex.child.story.ui.frg.svideo.SVideoViewPlayAliFrgT;
import com.melnodex.child.story.ui.frg.user.UserAddAlbumFrg;
import com.melnodex.child.story.ui.frg.user.UserHomeFrg;
import com.melnodex.child.story.ui.frg.user.UserRankFrg;
import com.melnodex.child.story.ui.frg.user.UserSongRankFrg;
import com.melnodex.child.story.ui.frg.video.VideoCollFrgN;
import com.melnodex.child.story.ui.frg.video.VideoItemFrg;
import com.melnodex.child.story.ui.frg.videocache.BaseVideoCacheFrg;
import com.melnodex.child.story.ui.frg.vtime.MenuVideoTimeFragment;
import com.melnodex.child.story.ui.util.payment.CmccWebUtils;
import com.melnodex.child.story.ui.util.EventKeyHelper;
import com.melnodex.child.story.ui.view.FloatingAudioOuterView;
import com.melnodex.child.story.ui.view.UserPanelView;
import com.melnodex.child.story.ui.view.dialog.VideoTimerDialog;
import com.melnodex.child.story.ui.view.player.PlayerBaseView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * EventBus subscriber index: maps each subscriber class to its handler methods.
 */
public class StoryEventBusSubscriberIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class, not by any supertype. A subclass without its own entry
     * misses here even when its parent is listed; EventBus queries the parent separately as it
     * walks up the hierarchy. Written only through putIndex, which is called only from the static
     * block below.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Every put happens inside this static initializer, and the JVM completes class
        // initialization before another thread can use the class. After that the map is only read.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Each SubscriberMethodInfo names a handler by string plus its one parameter type. On
        // registration EventBus resolves the pair with getDeclaredMethod, so renaming a handler or
        // changing its parameter type without updating the entry makes registration throw an
        // EventBusException. The true argument is SimpleSubscriberInfo's shouldCheckSuperclass
        // flag, and every entry in this block passes true.
        putIndex(new SimpleSubscriberInfo(SVideoViewPlayAliFrgT.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_PlayUserVideo", AccountEvents.StateInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_StartPlay", ClickEvent.ClickEnd.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_PausePlay", ClickEvent.ClickStart.class, ThreadMode.MAIN),
        }));

        // EventSource.PlayEvent is also indexed for AudioPlayFrg and PlayerBaseView under the same
        // method name. One post reaches every currently registered instance of these three
        // classes, each call on the main thread.
        putIndex(new SimpleSubscriberInfo(VideoTimerDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTimerMinutes", EventSource.PlayEvent.class, ThreadMode.MAIN),
        }));

        // LoginSuccessEvent is indexed only here and for CmccWebUtils, both as onMsgBind. Neither
        // entry is sticky, so an instance that registers after the post never receives that
        // earlier event.
        putIndex(new SimpleSubscriberInfo(AccountFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgBind", LoginSuccessEvent.class, ThreadMode.MAIN),
        }));

        // onTimerMinutes is listed twice with different parameter types. These are two overloads,
        // each found by name plus exact parameter type, so the class must declare both.
        // ReportEvent and TimerEvent are written fully qualified because they are not in the
        // import list.
        putIndex(new SimpleSubscriberInfo(AudioPlayFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAudioClick", com.melnodex.child.story.event.ReportEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPaySingle", BuyEvents.AudioListHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBuyCoin", BuyEvents.TrackListStart.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayAlbum", BuyEvents.TrackListEnd.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayVip", BuyEvents.VipUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventUserInfo", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPlayComplete", EventSource.VideoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTimerMinutes", EventSource.PlayEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTimerMinutes", com.melnodex.child.story.event.TimerEvent.class, ThreadMode.MAIN),
        }));

        // EventMessages.PlayStateEvent goes to this class and to UserSongRankFrg, both through a
        // method named onMsg_Download_Update.
        putIndex(new SimpleSubscriberInfo(AudioHomeFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Download_Update", EventMessages.PlayStateEvent.class, ThreadMode.MAIN),
        }));

        // PlayerStateEvent.PlayerStateHolder is handled as onMsg_Start_Play here and in
        // VideoHomeFrgStyleHis, CartoonlistFrgN, CartoonlistFrg, VideoHomeStoryFrgN and
        // VideoItemFrg. One post is delivered to each registered instance of any of them.
        putIndex(new SimpleSubscriberInfo(VideoHomeFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgBuyStudy", BuyEvents.StudyListEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Start_Play", PlayerStateEvent.PlayerStateHolder.class, ThreadMode.MAIN),
        }));

        // Each entry binds whatever type is listed, independently per class. Here onMsgBuyStudy
        // takes NavigationEvent.BackEvent, while in VideoHomeFrgN and StudyListFrg a method of the
        // same name takes BuyEvents.StudyListEvent. onMsgDownGame appears as two overloads, for
        // FirstBean and SecondBean.
        putIndex(new SimpleSubscriberInfo(StudyHomeFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Skin_Ready", ResultEvent.SkinReadyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAddHis", ItemEvent.BeanItem.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgBuyStudy", NavigationEvent.BackEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgDownGame", BeanListEvent.FirstBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgDownGame", BeanListEvent.SecondBean.class, ThreadMode.MAIN),
        }));

        // CounterEvent.DecrementEvent maps to onBanAdd here and in CartoonlistFrgN,
        // SearchResultFrgN, UserPanelView and DuoHomeRecyclerViewFrg.
        putIndex(new SimpleSubscriberInfo(VideoCollFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVideoCollDown", BeanEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBanAdd", CounterEvent.DecrementEvent.class, ThreadMode.MAIN),
        }));

        // If a registered subscriber extends this class, EventBus reaches this entry while walking
        // the subscriber's superclasses. The subclass then receives this handler through the
        // parent's entry.
        putIndex(new SimpleSubscriberInfo(BaseVideoCacheFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgQuality", ShareEvent.ShareEnd.class, ThreadMode.MAIN),
        }));

        // The PaySuccessEvent, UserLogoutEvent and AccountRefreshEvent trio is indexed here and in
        // DuoHomeListViewFrg and DuoHomeRecyclerViewFrg, under different method names per class. A
        // single post of one of these types triggers a handler in each registered instance.
        putIndex(new SimpleSubscriberInfo(MineTabFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Show_Frg", ActivityEvent.FragmentTarget.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Add_Fav", BeanGroupEvent.SecondaryBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Del_Fav", BeanGroupEvent.PrimaryBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", BeanChangeEvent.NullBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_InfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Loginout", AccountEvents.UserLogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgDestroy", AccountEvents.AccountRefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_CustomWorks_Remove", com.melnodex.child.story.event.SyncEvent.SyncStart.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoveDbWorkds", SongListChangedEvent.class, ThreadMode.MAIN),
        }));

        // AccountEvents.PaySuccessEvent is the most widely indexed event type in this table.
        // Adding a new subscriber for it means adding another entry of this shape, or leaving the
        // class to reflective lookup.
        putIndex(new SimpleSubscriberInfo(VipFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onInfoChange", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLoginout", AccountEvents.UserLogoutEvent.class, ThreadMode.MAIN),
        }));


        // ErrorEvent.AuthError maps to onMsg_GradeChanged here and in CartoonStarFrg and
        // DuoHomeRecyclerViewFrg.
        putIndex(new SimpleSubscriberInfo(DuoHomeListViewFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserDestroy", AccountEvents.AccountRefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserLoginout", AccountEvents.UserLogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_GradeChanged", ErrorEvent.AuthError.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", BeanChangeEvent.NullBean.class, ThreadMode.MAIN),
        }));

        // onMsgBuyStudy is declared twice in this class, taking StudyListEvent in one and
        // NavigationEvent.BackEvent in the other. Both overloads must keep these exact parameter
        // types for getDeclaredMethod to resolve them.
        putIndex(new SimpleSubscriberInfo(GameDownFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDownFin", BeanListEvent.FirstBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgBuyStudy", BuyEvents.StudyListEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownUpdate", NavigationEvent.ForwardEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgBuyStudy", NavigationEvent.BackEvent.class, ThreadMode.MAIN),
        }));

        // onMsgDownGameFin is the only BACKGROUND entry in the table. When FirstBean is posted
        // from the main thread, this handler runs on EventBus's background thread, so it cannot
        // touch views directly. The class's other two handlers still run on the main thread.
        putIndex(new SimpleSubscriberInfo(CocosLoadingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgDownGameError", BeanListEvent.BeanDetail.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgDownGameFin", BeanListEvent.FirstBean.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onMsgDownGame", BeanListEvent.SecondBean.class, ThreadMode.MAIN),
        }));

        // Thread mode is chosen per entry, not per event type. The same BeanListEvent.FirstBean
        // reaches this class on the main thread and CocosLoadingActivity in the background.
        putIndex(new SimpleSubscriberInfo(StudyListFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgBuyStudy", BuyEvents.StudyListEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgDownGame", BeanListEvent.FirstBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgDownGame", BeanListEvent.SecondBean.class, ThreadMode.MAIN),
        }));

        // SearchEvent is indexed for this class alone. A post made while no instance is registered
        // reaches no handler here, since the entry is not sticky.
        putIndex(new SimpleSubscriberInfo(CartoonCategoryFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventCartoonList", SearchEvent.class, ThreadMode.MAIN),
        }));

        // The four purchase events (AudioListHolder, TrackListStart, TrackListEnd, VipUpdateEvent)
        // map to the same four method names as in AudioPlayFrg. VisibilityEvent and DownloadEvent
        // are written fully qualified because they are not imported.
        putIndex(new SimpleSubscriberInfo(VideoPlayFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", com.melnodex.child.story.event.VisibilityEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTimerBack", com.melnodex.child.story.event.DownloadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPaySingle", BuyEvents.AudioListHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBuyCoin", BuyEvents.TrackListStart.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayAlbum", BuyEvents.TrackListEnd.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayVip", BuyEvents.VipUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserInfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
        }));

        // AccountEvents.StateInfo also reaches SVideoViewPlayAliFrgT, where the handler is named
        // onMsg_PlayUserVideo.
        putIndex(new SimpleSubscriberInfo(UserRankFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_User_Follow", AccountEvents.StateInfo.class, ThreadMode.MAIN),
        }));

        // The three ScreenEvent nested types each go to a separate method, and no other class in
        // the table subscribes to them.
        putIndex(new SimpleSubscriberInfo(MenuVideoTimeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgMinutesChange", ScreenEvent.ScreenStart.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgSleepChange", ScreenEvent.ScreenOff.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgWakeChange", ScreenEvent.ScreenOn.class, ThreadMode.MAIN),
        }));

        // BeanChangeEvent.FailedBean is also handled by VideoDownCollFrg (onDownUpdate) and
        // BaseMgtActivity (onDownUpdateUI). LoadedBean also reaches VideoDownCollFrg,
        // UserPanelView and VideoDownFrg through onDownFin.
        putIndex(new SimpleSubscriberInfo(VideoDowningFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDownUpdate", BeanChangeEvent.FailedBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgDownGameFin", BeanListEvent.FirstBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgDownGame", BeanListEvent.SecondBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownFin", BeanChangeEvent.LoadedBean.class, ThreadMode.MAIN),
        }));

        // Any class may appear here, not only fragments or activities. What matters is that an
        // instance of it is registered with the bus.
        putIndex(new SimpleSubscriberInfo(MenuController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", AccountEvents.AccountRefreshEvent.class, ThreadMode.MAIN),
        }));

        // ResultEvent.SkinReadyEvent is also indexed for StudyHomeFrgN and MainActivity. None of
        // these three entries is sticky, so an instance must already be registered when the event
        // is posted.
        putIndex(new SimpleSubscriberInfo(BaseSwipeTabFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Skin_Ready", ResultEvent.SkinReadyEvent.class, ThreadMode.MAIN),
        }));

        // If a registered subscriber extends this class, these two handlers are found through this
        // entry during EventBus's superclass walk.
        putIndex(new SimpleSubscriberInfo(BaseBuyFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_InfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Loginout", AccountEvents.UserLogoutEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DownMoreFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
        }));

        // PicPlayEvent has this class as its only indexed subscriber.
        putIndex(new SimpleSubscriberInfo(FloatingAudioOuterView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPicPlay", PicPlayEvent.class, ThreadMode.MAIN),
        }));

        // The five-argument form adds priority and sticky. Priority 0 is EventBus's default, and
        // true makes onMsgLogin sticky. For example, if a PaySuccessEvent was sent with postSticky
        // before this class registers, onMsgLogin is called with it during register. onMsgLogout,
        // which is not sticky, only sees later posts.
        putIndex(new SimpleSubscriberInfo(EventKeyHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgLogout", AccountEvents.UserLogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgLogin", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Same event and method name as the AccountFrg entry; both are reached by one
        // LoginSuccessEvent post.
        putIndex(new SimpleSubscriberInfo(CmccWebUtils.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgBind", LoginSuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoHomeFrgStyleHis.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Start_Play", PlayerStateEvent.PlayerStateHolder.class, ThreadMode.MAIN),
        }));

        // This is one of the six PlayerStateHolder subscribers; it also shares DecrementEvent with
        // the other onBanAdd classes.
        putIndex(new SimpleSubscriberInfo(CartoonlistFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBanAdd", CounterEvent.DecrementEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Start_Play", PlayerStateEvent.PlayerStateHolder.class, ThreadMode.MAIN),
        }));

        // onDownDel is two overloads, for NullBean and EmptyBean, the same pair that UserPanelView
        // declares.
        putIndex(new SimpleSubscriberInfo(VideoDownCollFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDownUpdate", BeanChangeEvent.FailedBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownGameFin", BeanListEvent.FirstBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownFin", BeanChangeEvent.LoadedBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", BeanChangeEvent.NullBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", BeanChangeEvent.EmptyBean.class, ThreadMode.MAIN),
        }));

        // onPayVip is overloaded for BuyEvents.VipUpdateEvent and CounterEvent.IncrementEvent, so
        // both events land in methods of that name with different parameters.
        putIndex(new SimpleSubscriberInfo(CartoonlistFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Start_Play", PlayerStateEvent.PlayerStateHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserInfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPaySingle", BuyEvents.AudioListHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayAlbum", BuyEvents.TrackListEnd.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayVip", BuyEvents.VipUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayVip", CounterEvent.IncrementEvent.class, ThreadMode.MAIN),
        }));

        // DecrementEvent maps to onBanAdd and IncrementEvent to onBanAddSingle, the same mapping
        // DuoHomeRecyclerViewFrg uses.
        putIndex(new SimpleSubscriberInfo(SearchResultFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgDownGame", BeanListEvent.FirstBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgDownGame", BeanListEvent.SecondBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBanAdd", CounterEvent.DecrementEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBanAddSingle", CounterEvent.IncrementEvent.class, ThreadMode.MAIN),
        }));

        // BuyEvents.TrackListStart is onBuyCoin here, in AudioPlayFrg and in VideoPlayFrg, but
        // onMsgPayCoin in UserPanelView. The string must match each class's own declared name.
        putIndex(new SimpleSubscriberInfo(BuyAlbumWebFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBuyCoin", BuyEvents.TrackListStart.class, ThreadMode.MAIN),
        }));

        // getDeclaredMethod matches the name exactly and case-sensitively, so the handler must be
        // declared as Msg_OnGetPic with a LabelEvent.ScoredLabel parameter.
        putIndex(new SimpleSubscriberInfo(UserAddAlbumFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Msg_OnGetPic", LabelEvent.ScoredLabel.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoHomeStoryFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Start_Play", PlayerStateEvent.PlayerStateHolder.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DownloadVideoDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BuyListFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfo", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoItemFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Start_Play", PlayerStateEvent.PlayerStateHolder.class, ThreadMode.MAIN),
        }));

        // Shares PlayStateEvent and the handler name onMsg_Download_Update with AudioHomeFrg.
        putIndex(new SimpleSubscriberInfo(UserSongRankFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Download_Update", EventMessages.PlayStateEvent.class, ThreadMode.MAIN),
        }));

        // The four purchase events here are handled only by methods named onPaySingle, onPayAlbum,
        // onEventUserInfo and onPayVip.
        putIndex(new SimpleSubscriberInfo(AudioHomeListFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaySingle", BuyEvents.AudioListHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayAlbum", BuyEvents.TrackListEnd.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventUserInfo", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayVip", BuyEvents.VipUpdateEvent.class, ThreadMode.MAIN),
        }));


        // onGetConfig is sticky, so a ConfigUpdatedEvent sent with postSticky earlier is delivered
        // as soon as the activity registers. onMsg_Nav_Frg is three overloads, one for each listed
        // type. ImageErrorEvent comes from the image.loader.event package, outside the app's own
        // namespace.
        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetConfig", ConfigUpdatedEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onMsg_Skin_Ready", ResultEvent.SkinReadyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Nav_Frg", ActivityEvent.FragmentRequest.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Nav_Frg", ErrorEvent.NavRefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Nav_Frg", ErrorEvent.NavBackEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgGradeConfig", GradeConfigEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onImageOrror", image.loader.event.ImageErrorEvent.class, ThreadMode.MAIN),
        }));

        // Both handlers are sticky. A NamedItem or ItemAction sent with postSticky before a tab
        // fragment exists is delivered when it registers. It stays stored until removed, so each
        // later registration receives it again.
        putIndex(new SimpleSubscriberInfo(BaseTabFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_To_Sub_Tab", ActivityEvent.NamedItem.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onMsg_To_Sub_TabId", ActivityEvent.ItemAction.class, ThreadMode.MAIN, 0, true),
        }));

        // ItemEvent.BeanItem maps to onAddHis here and in StudyHomeFrgN and CartoonStarFrg, and to
        // onHisAdd in UserPanelView.
        putIndex(new SimpleSubscriberInfo(CartoonHomeFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAddHis", ItemEvent.BeanItem.class, ThreadMode.MAIN),
        }));

        // ProgressEvent.PositionEvent has only this subscriber.
        putIndex(new SimpleSubscriberInfo(UserVideoListFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_PlayUserVideo", ProgressEvent.PositionEvent.class, ThreadMode.MAIN),
        }));

        // This is the longest entry in the table. onDownDel is overloaded for NullBean and
        // EmptyBean, and onDownFin for LoadedBean and PayResultEvent, so each of those four types
        // needs its own declared overload. onGetConfig is sticky, like the MainActivity handler of
        // the same name.
        putIndex(new SimpleSubscriberInfo(UserPanelView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetConfig", ConfigUpdatedEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onMsg_InfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgPayCoin", BuyEvents.TrackListStart.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayAlbum", BuyEvents.TrackListEnd.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Loginout", AccountEvents.UserLogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBanDel", CounterEvent.ResetEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBanAdd", CounterEvent.DecrementEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHisAdd", ItemEvent.BeanItem.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHisDel", ItemEvent.NoOpItem.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHisUpdate", NavigationEvent.HomeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownAdd", BeanChangeEvent.ChangedBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", BeanChangeEvent.NullBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownUpdate", NavigationEvent.ForwardEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", BeanChangeEvent.EmptyBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownGameFin", BeanListEvent.FirstBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownGameAdd", BeanListEvent.DefaultBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownFin", BeanChangeEvent.LoadedBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownFin", PayResultEvent.class, ThreadMode.MAIN),
        }));

        // This class handles FailedBean as onDownUpdateUI, unlike the onDownUpdate used by the
        // download list fragments.
        putIndex(new SimpleSubscriberInfo(BaseMgtActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDownDel", BeanChangeEvent.NullBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownUpdateUI", BeanChangeEvent.FailedBean.class, ThreadMode.MAIN),
        }));

        // NetworkChangeEvent is indexed only for UserManager and runs on the main thread. When it
        // is posted from another thread, the call is queued to the main looper.
        putIndex(new SimpleSubscriberInfo(UserManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_NetworkStateChanged", com.melnodex.child.story.event.PlaybackEvent.NetworkChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CartoonStarFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAddHis", ItemEvent.BeanItem.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_GradeChanged", ErrorEvent.AuthError.class, ThreadMode.MAIN),
        }));


        // onTimerMinutes is three overloads here, for DefaultTypedEvent, PlayEvent and TimerEvent.
        // Each one is a separate declared method resolved by its exact parameter type.
        putIndex(new SimpleSubscriberInfo(PlayerBaseView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTimerMinutes", EventSource.DefaultTypedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTimerMinutes", EventSource.PlayEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTimerMinutes", com.melnodex.child.story.event.TimerEvent.class, ThreadMode.MAIN),
        }));

        // Shares the AccountEvents trio with MineTabFrg and DuoHomeListViewFrg, and the
        // CounterEvent trio with UserPanelView and SearchResultFrgN.
        putIndex(new SimpleSubscriberInfo(DuoHomeRecyclerViewFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_GradeChanged", ErrorEvent.AuthError.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", BeanChangeEvent.NullBean.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserInfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserDestroy", AccountEvents.AccountRefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserLoginout", AccountEvents.UserLogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBanDel", CounterEvent.ResetEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBanAdd", CounterEvent.DecrementEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBanAddSingle", CounterEvent.IncrementEvent.class, ThreadMode.MAIN),
        }));

        // LoadedBean reaches this class, VideoDowningFrg, VideoDownCollFrg and UserPanelView, all
        // through onDownFin.
        putIndex(new SimpleSubscriberInfo(VideoDownFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDownFin", BeanChangeEvent.LoadedBean.class, ThreadMode.MAIN),
        }));

        // ShowEvent has only this subscriber.
        putIndex(new SimpleSubscriberInfo(AudioHomeToVideoFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventColl", ShowEvent.class, ThreadMode.MAIN),
        }));

        // Here AccountEvents.DetailInfo is handled by onMsg_PlayUserVideo, a name other classes
        // use with different event types.
        putIndex(new SimpleSubscriberInfo(UserHomeFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_PlayUserVideo", AccountEvents.DetailInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_InfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Keys each entry by info.getSubscriberClass(), so a second call for the same class would
     * replace the first. In the static block each class appears once, so nothing is overwritten.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Called by EventBus for each class in a registering subscriber's hierarchy. It returns that
     * class's entry, or null when the class is not listed, and EventBus then scans that class by
     * reflection.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Both branches hand back the map lookup unchanged; null only ever means the exact class
        // has no entry.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
