package com.melnodex.child.story;

import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.download.dialog.DownloadVideoDialog;
import com.melnodex.child.story.event.msg.AccountEvents;
import com.melnodex.child.story.event.msg.ActivityEvent;
import com.melnodex.child.story.event.msg.BanEvents;
import com.melnodex.child.story.event.msg.BuyEvents;
import com.melnodex.child.story.event.msg.CartoonListEvent;
import com.melnodex.child.story.event.msg.CollEvent;
import com.melnodex.child.story.event.msg.ConfigUpdatedEvent;
import com.melnodex.child.story.event.msg.DownloadFinishEvent;
import com.melnodex.child.story.event.msg.EventMessages;
import com.melnodex.child.story.event.msg.EventSource;
import com.melnodex.child.story.event.msg.FavEvents;
import com.melnodex.child.story.event.msg.GameDownEvents;
import com.melnodex.child.story.event.msg.GameEvents;
import com.melnodex.child.story.event.msg.GradeConfigEvent;
import com.melnodex.child.story.event.msg.HistoryEvents;
import com.melnodex.child.story.event.msg.HomeEvents;
import com.melnodex.child.story.event.msg.LoginSuccessEvent;
import com.melnodex.child.story.event.msg.OperatorEvent;
import com.melnodex.child.story.event.msg.PicEvents;
import com.melnodex.child.story.event.msg.PicPlayEvent;
import com.melnodex.child.story.event.msg.ShortVideoEvents;
import com.melnodex.child.story.event.msg.SkinEvents;
import com.melnodex.child.story.event.msg.SongListChangedEvent;
import com.melnodex.child.story.event.msg.UserVideoEvents;
import com.melnodex.child.story.event.msg.VideoCacheEvents;
import com.melnodex.child.story.event.msg.VideoCollDownEvent;
import com.melnodex.child.story.event.msg.VideoDownEvents;
import com.melnodex.child.story.event.msg.VideoPlayEvents;
import com.melnodex.child.story.event.msg.VideoTimeEvents;
import com.melnodex.child.story.ui.activity.BaseMgtActivity;
import com.melnodex.child.story.ui.activity.game.CocosLoadingActivity;
import com.melnodex.child.story.ui.activity.GameDetailActivity;
import com.melnodex.child.story.ui.activity.game.GameServerActivity;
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
import com.melnodex.child.story.ui.frg.buy.BuyStudyWebFrg;
import com.melnodex.child.story.ui.frg.buy.BuyVipWebFrgN;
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
     * Keyed by the exact subscriber class. Filled once in the static initializer and only read
     * afterwards, so lookups from several threads see a fully built map.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Every entry below is a SimpleSubscriberInfo(subscriberClass, true, methods). The "true"
        // flag tells EventBus to keep walking up the superclass chain and look for an index entry
        // for each parent class too. That is how handlers declared in base classes such as
        // BaseTabFrg, BaseBuyFrg, BaseSwipeTabFragment or BaseVideoCacheFrg reach their
        // subclasses.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Each SubscriberMethodInfo names a handler by string. EventBus resolves that string by
        // reflection to a public method with exactly one parameter of the given event type.
        // Renaming a handler, changing its parameter type or making it non-public without updating
        // this table makes registration fail for that class.
        putIndex(new SimpleSubscriberInfo(SVideoViewPlayAliFrgT.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_PlayUserVideo", AccountEvents.UserFollowEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_StartPlay", ShortVideoEvents.StartEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_PausePlay", ShortVideoEvents.PauseEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoTimerDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTimerMinutes", EventSource.PlayEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(AccountFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgBind", LoginSuccessEvent.class, ThreadMode.MAIN),
        }));

        // Several entries reuse the name "onTimerMinutes" with different event types. Each one
        // resolves to a separate overload, so every event type listed needs its own
        // single-argument method in the class.
        putIndex(new SimpleSubscriberInfo(AudioPlayFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAudioClick", com.melnodex.child.story.event.msg.AudioClickEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPaySingle", BuyEvents.PaySingleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBuyCoin", BuyEvents.BuyCoinEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayAlbum", BuyEvents.PayAlbumEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayVip", BuyEvents.VipUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventUserInfo", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPlayComplete", EventSource.PlayCompleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTimerMinutes", EventSource.PlayEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTimerMinutes", com.melnodex.child.story.event.msg.TimerEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(AudioHomeFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Download_Update", EventMessages.PlayStateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoHomeFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgBuyStudy", BuyEvents.BuyStudyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Start_Play", VideoPlayEvents.StartPlayEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(StudyHomeFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Skin_Ready", SkinEvents.SkinReadyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAddHis", HistoryEvents.AddHistoryEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgBuyStudy", GameEvents.BuyStudyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgDownGame", GameDownEvents.DownFinishEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgDownGame", GameDownEvents.DownGameEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoCollFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVideoCollDown", VideoCollDownEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBanAdd", BanEvents.BanAddEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BaseVideoCacheFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgQuality", VideoCacheEvents.QualityEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MineTabFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Show_Frg", ActivityEvent.ShowFrgEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Add_Fav", FavEvents.AddFavEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Del_Fav", FavEvents.DelFavEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", VideoDownEvents.DownDelEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_InfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Loginout", AccountEvents.UserLogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgDestroy", AccountEvents.AccountRefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_CustomWorks_Remove", com.melnodex.child.story.event.msg.CustomWorksEvents.RemoveEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoveDbWorkds", SongListChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VipFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onInfoChange", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLoginout", AccountEvents.UserLogoutEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BuyVipWebFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCheckService", OperatorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBuyCoin", BuyEvents.BuyCoinEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DuoHomeListViewFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserDestroy", AccountEvents.AccountRefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserLoginout", AccountEvents.UserLogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_GradeChanged", HomeEvents.GradeChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", VideoDownEvents.DownDelEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(GameDownFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDownFin", GameDownEvents.DownFinishEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgBuyStudy", BuyEvents.BuyStudyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownUpdate", GameEvents.DownUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgBuyStudy", GameEvents.BuyStudyEvent.class, ThreadMode.MAIN),
        }));

        // This is the only handler here on ThreadMode.BACKGROUND. When the finish event is posted
        // from the main thread, EventBus hands it to a background thread. When it is posted from
        // any other thread, it runs on the posting thread. The handler therefore must not touch
        // views directly.
        putIndex(new SimpleSubscriberInfo(CocosLoadingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgDownGameError", GameDownEvents.DownErrorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgDownGameFin", GameDownEvents.DownFinishEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onMsgDownGame", GameDownEvents.DownGameEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(StudyListFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgBuyStudy", BuyEvents.BuyStudyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgDownGame", GameDownEvents.DownFinishEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgDownGame", GameDownEvents.DownGameEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CartoonCategoryFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventCartoonList", CartoonListEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoPlayFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", com.melnodex.child.story.event.msg.PlayerMessageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTimerBack", com.melnodex.child.story.event.msg.TimerBackEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPaySingle", BuyEvents.PaySingleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBuyCoin", BuyEvents.BuyCoinEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayAlbum", BuyEvents.PayAlbumEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayVip", BuyEvents.VipUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserInfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(UserRankFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_User_Follow", AccountEvents.UserFollowEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MenuVideoTimeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgMinutesChange", VideoTimeEvents.MinutesChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgSleepChange", VideoTimeEvents.SleepChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgWakeChange", VideoTimeEvents.WakeChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoDowningFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDownUpdate", VideoDownEvents.DownUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgDownGameFin", GameDownEvents.DownFinishEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgDownGame", GameDownEvents.DownGameEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownFin", VideoDownEvents.DownFinEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MenuController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", AccountEvents.AccountRefreshEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BaseSwipeTabFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Skin_Ready", SkinEvents.SkinReadyEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BaseBuyFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_InfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Loginout", AccountEvents.UserLogoutEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DownMoreFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(FloatingAudioOuterView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPicPlay", PicPlayEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EventKeyHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgLogout", AccountEvents.UserLogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgLogin", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(CmccWebUtils.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgBind", LoginSuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoHomeFrgStyleHis.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Start_Play", VideoPlayEvents.StartPlayEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CartoonlistFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBanAdd", BanEvents.BanAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Start_Play", VideoPlayEvents.StartPlayEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoDownCollFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDownUpdate", VideoDownEvents.DownUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownGameFin", GameDownEvents.DownFinishEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownFin", VideoDownEvents.DownFinEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", VideoDownEvents.DownDelEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", VideoDownEvents.DownRemoveEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CartoonlistFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Start_Play", VideoPlayEvents.StartPlayEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserInfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPaySingle", BuyEvents.PaySingleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayAlbum", BuyEvents.PayAlbumEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayVip", BuyEvents.VipUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayVip", BanEvents.BanAddSingleEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(SearchResultFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgDownGame", GameDownEvents.DownFinishEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgDownGame", GameDownEvents.DownGameEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBanAdd", BanEvents.BanAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBanAddSingle", BanEvents.BanAddSingleEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BuyAlbumWebFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBuyCoin", BuyEvents.BuyCoinEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(GameServerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgBuyStudy", BuyEvents.BuyStudyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownUpdate", GameEvents.DownUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(UserAddAlbumFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("Msg_OnGetPic", PicEvents.GetPicEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoHomeStoryFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Start_Play", VideoPlayEvents.StartPlayEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DownloadVideoDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BuyListFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfo", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoItemFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Start_Play", VideoPlayEvents.StartPlayEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(UserSongRankFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Download_Update", EventMessages.PlayStateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(AudioHomeListFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaySingle", BuyEvents.PaySingleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayAlbum", BuyEvents.PayAlbumEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEventUserInfo", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayVip", BuyEvents.VipUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BuyStudyWebFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBuyCoin", BuyEvents.BuyCoinEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetConfig", com.melnodex.child.story.event.msg.GetConfigEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onMsg_Skin_Ready", SkinEvents.SkinReadyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Nav_Frg", ActivityEvent.NavFrgEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Nav_Frg", HomeEvents.NavRefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Nav_Frg", HomeEvents.NavBackEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgGradeConfig", GradeConfigEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onImageOrror", image.loader.event.ImageErrorEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BaseTabFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_To_Sub_Tab", ActivityEvent.ToSubTabEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onMsg_To_Sub_TabId", ActivityEvent.ToSubTabIdEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(CartoonHomeFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAddHis", HistoryEvents.AddHistoryEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(UserVideoListFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_PlayUserVideo", UserVideoEvents.PlayUserVideoEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(UserPanelView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetConfig", ConfigUpdatedEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onMsg_InfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgPayCoin", BuyEvents.BuyCoinEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPayAlbum", BuyEvents.PayAlbumEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Loginout", AccountEvents.UserLogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBanDel", BanEvents.BanDelEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBanAdd", BanEvents.BanAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHisAdd", HistoryEvents.AddHistoryEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHisDel", HistoryEvents.DeleteHistoryEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHisUpdate", GameEvents.HistoryUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownAdd", VideoDownEvents.DownAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", VideoDownEvents.DownDelEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownUpdate", GameEvents.DownUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", VideoDownEvents.DownRemoveEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownGameFin", GameDownEvents.DownFinishEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownGameAdd", GameDownEvents.DownAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownFin", VideoDownEvents.DownFinEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownFin", DownloadFinishEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BaseMgtActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDownDel", VideoDownEvents.DownDelEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownUpdateUI", VideoDownEvents.DownUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(UserManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_NetworkStateChanged", com.melnodex.child.story.event.msg.NetworkEvents.NetworkChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CartoonStarFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAddHis", HistoryEvents.AddHistoryEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_GradeChanged", HomeEvents.GradeChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(GameDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgBuyStudy", BuyEvents.BuyStudyEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(PlayerBaseView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTimerMinutes", EventSource.TimerTickEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTimerMinutes", EventSource.PlayEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTimerMinutes", com.melnodex.child.story.event.msg.TimerEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DuoHomeRecyclerViewFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_GradeChanged", HomeEvents.GradeChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", VideoDownEvents.DownDelEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserInfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserDestroy", AccountEvents.AccountRefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserLoginout", AccountEvents.UserLogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBanDel", BanEvents.BanDelEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBanAdd", BanEvents.BanAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBanAddSingle", BanEvents.BanAddSingleEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VideoDownFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDownFin", VideoDownEvents.DownFinEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(AudioHomeToVideoFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventColl", CollEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(UserHomeFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_PlayUserVideo", AccountEvents.PlayUserVideoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_InfoChanged", AccountEvents.PaySuccessEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * If two entries use the same subscriber class, the later put replaces the earlier one and its
     * methods are lost. Each class must appear only once, with all of its handlers in one array.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus calls this for each class in a subscriber's hierarchy during register().
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // The match is by exact Class object, not assignability. A subclass with no entry of its
        // own gets no info from its parent's entry here.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // A null result means the class is not indexed. EventBus then falls back to scanning that
        // class by reflection, unless it was built to ignore reflection. Missing entries are
        // slower but still work in the default setup.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
