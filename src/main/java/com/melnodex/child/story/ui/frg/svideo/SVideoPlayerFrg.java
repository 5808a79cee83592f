/*
 * Shows short videos as a vertically paging RecyclerView and decides which item plays. loadData
 * takes the current playlist from PlaybackService and sets each item's isPraised flag from the
 * user's liked ids. It then hands the list to VideoAdapter, scrolls to the playlist's current
 * index and, 200 ms later, calls onVideoSnapped to start the first video. Each later snap,
 * reported through PlayerScrollListener, goes through onVideoSnapped again: it stops the old item,
 * binds the new view holder and posts a DetailInfo event. Clicks are routed by view id and
 * position tag, and visibility and host lifecycle callbacks pause, resume or stop the adapter's
 * player.
 */
package com.melnodex.child.story.ui.frg.svideo;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.AnalysisMgr;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.TimeUtils.FormatUtils;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.control.PlaybackService;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.VideoLoadListener;
import com.melnodex.child.story.ui.adapter.VideoAdapter;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.core.callback.PraiseResultListener;
import com.melnodex.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SVideoPlayerFrg extends LoadableFrg implements View.OnClickListener, VideoLoadListener {

    /**
     * Receives the author uid when an avatar is tapped; set only by newInstance and may stay null.
     */
    private AvatarClickListener avatarListener = null;
    private RecyclerView recyclerView;
    VideoAdapter adapter;
    long userUid;
    /**
     * Resource ids the current user has praised. loadUserData fills it and PraiseCallback keeps it
     * in step, and loadData uses it to set each item's isPraised flag.
     */
    HashSet<Integer> praisedIds = new HashSet<>();
    /**
     * Makes loadData run once, and decides whether visibility changes go to the adapter or to the
     * base class.
     */
    private boolean dataLoaded = false;

    private boolean localList = false;

    private String parentPath = "unknown";
    private int parentRid = 0;
    private int parentRootId = 0;

    private View headerView;
    private RequestManager glideManager;
    /**
     * Adapter position of the playing item. It stays -1 until the first snap, so the first real
     * position always differs and starts playback.
     */
    private int currentPosition = -1;

    private CurPlaylist playlist = null;
    /**
     * Items bound to the adapter; replaced with the playback service's playlist in loadData.
     */
    private DuoList<CommonBean> dataList = new DuoList<>();

    public interface AvatarClickListener {
        void onAvatarClick(long uid);
    }

    /**
     * The listener is kept in a plain field, not in the fragment's arguments.
     */
    public static SVideoPlayerFrg newInstance(AvatarClickListener listener){
        SVideoPlayerFrg frg = new SVideoPlayerFrg();
        frg.avatarListener = listener;
        return frg;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        // Once data is loaded and the adapter exists, a visibility change only resumes or pauses
        // the adapter's player and skips the base class. Before that, the hint goes to
        // LoadableFrg.
        if (dataLoaded && adapter != null) {
            if (isVisibleToUser) {
                adapter.resumePlay();
            } else {
                adapter.pausePlay();
            }
        }else{
            super.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    protected View createContentView(ViewGroup container) {
        FragmentActivity ctx = getActivity();
        View root = LayoutInflater.from(ctx).inflate(R.layout.activity_video_view, container, false);
        recyclerView = (RecyclerView) findView(root, R.id.videoViewList);
        // Glide requests are tied to the activity; PreloadModelProvider builds its preload
        // requests from this manager.
        glideManager = Glide.with((Activity) ctx);
        adapter = new VideoAdapter(ctx);
        adapter.setClickListener(this);
        ViewPreloadSizeProvider sizeProvider = new ViewPreloadSizeProvider();
        PreloadModelProvider preloadModelProvider = new PreloadModelProvider();
        // Preloads the snapshot image of one item beyond the visible range while the list scrolls.
        RecyclerViewPreloader preloader = new RecyclerViewPreloader(this, preloadModelProvider, sizeProvider, 1);
        recyclerView.addOnScrollListener(preloader);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Makes each fling settle on a single item, so the one completely visible item is the one
        // that should play.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // Added after the preloader, so both listeners receive scroll events.
        attachScrollListener();
        return root;
    }

    /**
     * Gives Glide one snapshot url per adapter position.
     */
    private class PreloadModelProvider implements ListPreloader.PreloadModelProvider<String> {
        @Override
        public RequestBuilder<?> getPreloadRequestBuilder(String url) {
            return buildPreloadRequest(url);
        }

        @Override
        public List<String> getPreloadItems(int position) {
            Log.e("PreloadRequestBuilder ", "position" + position);
            List<String> result = new ArrayList<>();
            CommonBean snap = adapter.getItem(position);
            // One model per position; when the adapter has no item there, it falls back to an
            // empty string.
            result.add(snap != null ? snap.snapshot : "");
            return result;
        }

        public RequestBuilder<?> buildPreloadRequest(String url) {
            Log.e("PreloadRequestBuilder ", "url" + url);
            return glideManager.load(url);
        }
    }

    private void attachScrollListener() {
        recyclerView.addOnScrollListener(new PlayerScrollListener(this));
    }

    // Switches playback to the item that is now fully visible.
    final void onVideoSnapped() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Between snaps, no item may be fully visible and this returns -1, so nothing changes
        // until the list settles.
        int pos = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        if (pos < 0) {
            return;
        }
        // Snapping back onto the same item keeps it playing instead of restarting it.
        if (currentPosition == pos) {
            return;
        }
        // Stops the old video before currentPosition moves on.
        adapter.stopPlay();

        currentPosition = pos;
        // Item views are found by a tag equal to their position. If that view is not attached,
        // currentPosition has still advanced but nothing starts playing.
        View v = recyclerView.findViewWithTag(currentPosition);
        if (v != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
            adapter.setCurrentHolder((VideoAdapter.VideoViewHolder) holder);
            adapter.startPlay();
            final CommonBean curBean = dataList.get(currentPosition);
            // Tells other subscribers which author's video is now playing.
            EventBus.getDefault().post(new AccountEvents.DetailInfo(curBean.uid, curBean.authorName, curBean.userAvatar));
            reportPlayStat();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_PlayUserVideo(AccountEvents.StateInfo msg) {
        // The bounds check drops events that arrive before the list is loaded or while
        // currentPosition is -1.
        if (msg == null || adapter == null || dataList == null || currentPosition < 0 || currentPosition >= dataList.size())
            return;
        long uid = msg.getSince();
        final CommonBean curBean = dataList.get(currentPosition);
        // Only a state change for the author of the playing item updates the adapter's follow
        // state.
        if (curBean != null && curBean.uid == uid) {
            adapter.setFollowed(msg.isActive());
        }
    }

    @Override
    public void loadData() {
        // dataLoaded is set before any early return, so a missing playlist (load state 4) is not
        // retried on later calls.
        if (dataLoaded){
            return;
        }
        dataLoaded = true;

        // Must run before the loop below, which reads praisedIds.
        loadUserData();
        playlist = PlaybackService.getInstance().getCurPlaylist();
        if (playlist == null) {
            setLoadState(4);
            return;
        }
        localList = playlist.isLocalList();
        if (adapter != null) {
            adapter.setLocalList(localList);
        }
        // The parent book supplies the path, rid and root id used for play stats and sharing. An
        // empty framePath becomes "UNKNOWN", and with no parent book the defaults "unknown", 0 and
        // 0 stay.
        CommonBean parentSong = playlist.mParentBook;
        if (parentSong != null) {
            parentPath = StringUtils.isEmpty(parentSong.framePath) ? "UNKNOWN" : parentSong.framePath;
            parentRid = parentSong.resourceId;
            parentRootId = parentSong.rootId;
        }

        dataList = PlaybackService.getInstance().getCurPlaylist();
        if (dataList == null) {
            setLoadState(4);
            return;
        }
        for (CommonBean uBean : dataList) {
            uBean.isPraised = praisedIds.contains(uBean.resourceId);
        }
        adapter.setData(dataList);
        // Jumps to the playlist's current item; playback starts only in the delayed snap check
        // below.
        recyclerView.scrollToPosition(playlist.getCurIndex());
        setLoadState(2);
        // The 200 ms delay gives the RecyclerView time to lay out the scrolled-to item, so the
        // fully-visible lookup and findViewWithTag can find it.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onVideoSnapped();
            }
        }, 200L);
    }

    private void reportPlayStat() {
        // Local lists report no play stats. Otherwise the playing item's resourceId is reported
        // with the parent ids and parentPath, which falls back to "user_rank" only when it is
        // null.
        if (!localList) {
            AnalysisMgr.reportPlay(dataList.get(currentPosition).resourceId, parentRid, parentRootId, 103, parentPath != null ? parentPath : "user_rank", SourceType.Melnodex);
        }
    }

    /**
     * Copies the current user's uid and liked video ids. Ids are only added, so ids from earlier
     * calls remain.
     */
    final void loadUserData() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            userUid = user.getUid();
            for (Integer id : user.getLikeVideoIds()) {
                praisedIds.add(id);
            }
        }
    }

    private void checkLoginThenPraise(final View v, final CommonBean bean) {
        // The praise itself happens in PlayerPraiseLoginCallback, which UserManager.requireLogin
        // receives.
        UserManager.getInstance().requireLogin(getActivity(), new PlayerPraiseLoginCallback(this, bean, v));
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Each clickable item view carries its adapter position as its tag; a view without a tag
        // is ignored.
        if (v.getTag() == null) {
            return;
        }
        int viewPosition = Integer.parseInt(v.getTag().toString());
        final CommonBean bean = adapter.getItem(viewPosition);
        if (bean == null) {
            return;
        }
        switch (vid) {
            case R.id.cv_avatar:
                if (avatarListener != null) {
                    avatarListener.onAvatarClick(bean.uid);
                }
                break;
            case R.id.iv_user_follow:
                checkLoginThenFollow(v, bean);
                break;
            case R.id.tv_share_count:
                ShareHelper.shareCommonBean(getActivity(), bean, parentPath);
                break;
            case R.id.tv_praise_count:
                checkLoginThenPraise(v, bean);
                break;
        }
    }

    class PraiseCallback implements PraiseResultListener {
        private CommonBean bean;
        private TextView textView;

        public PraiseCallback(CommonBean bean, TextView view) {
            this.bean = bean;
            textView = view;
        }

        @Override
        public void onResult(int result) {
            // For result -2 a toast is shown before the toggle below runs.
            if (result == -2) {
                ToastUtils.show("已达到点赞上限");
            }
            if (bean.isPraised) {
                // An unpraise clamps the count at zero, so a count of 0 stays 0 rather than
                // becoming -1.
                bean.praiseCount = Math.max(bean.praiseCount - 1, 0);
                praisedIds.remove(bean.resourceId);
            } else {
                bean.praiseCount++;
                praisedIds.add(bean.resourceId);
            }
            // The flag flips only after the count change, so the branch above reads the state from
            // before the tap.
            bean.isPraised = !bean.isPraised;
            // Without a TextView, the bean and praisedIds still change but nothing is redrawn.
            if (textView != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, bean.isPraised ? R.drawable.icon_svideo_praise_checked : R.drawable.icon_svideo_praise_normal, 0, 0);
                textView.setText(FormatUtils.formatCount((long) bean.praiseCount));
            }
        }

        public void onCancel() {

        }
    }

    private void checkLoginThenFollow(final View v, final CommonBean bean) {
        // Following happens in PlayerFollowLoginCallback, which UserManager.requireLogin receives.
        UserManager.getInstance().requireLogin(getActivity(), new PlayerFollowLoginCallback(this, bean, v));
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause only pauses, so the position can resume; onStop below stops playback.
        if (adapter != null) {
            adapter.pausePlay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopPlay();
        }
    }

    @Override
    public void onHostPause() {
        // A host pause stops the player instead of pausing it, and onHostResume starts it again.
        if (adapter != null) {
            adapter.stopPlay();
        }
    }

    @Override
    public void onHostStop() {
        if (adapter != null) {
            adapter.stopPlay();
        }
    }

    @Override
    public void onHostResume() {
        if (adapter != null) {
            adapter.startPlay();
        }
    }

    @Override
    public void onHostDestroy() {
        if (adapter != null) {
            adapter.stopPlay();
        }
    }
}
