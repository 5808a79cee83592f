/*
 * Shows a paged feed of video and audio posts from followed users, and plays them through one
 * shared Aliyun list player whose surface lives in a single reusable overlay view. Requests come
 * from buildRequest, which pages by the last row's fields. parseResponse marks liked rows from
 * likedIds. addItems then adds the rows and registers each URL with the player under a random uuid
 * stored in positionUuids by position. A tap, the first load or an idle scroll picks a row;
 * attachOverlay or playItem then records that index and calls player.moveTo with the row's uuid.
 * Playback starts only while neither the user-pause flag nor the lifecycle-pause flag is set.
 * Likes go through UserManager.requireLogin into doLike, which updates the row at once and undoes
 * the change if the server call fails.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.player.AliListPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.activity.user.UserHomeActivity;
import com.melnodex.child.story.ui.adapter.AttentionAdapter;
import com.melnodex.child.story.ui.adapter.ItemWrapper;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import com.melnodex.base.utils.CollectionUtil;
import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;
import base.lib.app.callback.ErrorCallback;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.child.story.util.AppConstants;
import lib.core.ui.view.TextViewBinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 类说明：我的关注-视频
 */
public class AttentionVideoListFrgAli extends LoadableFrg {

    /**
     * A null bean is replaced by a built one with resourceId 0. The method field is then
     * overwritten on whichever bean is used, so a bean passed in is changed in place, and title is
     * copied only when non-empty, otherwise staying "".
     */
    public static AttentionVideoListFrgAli newInstance(final CommonBean bean) {
        AttentionVideoListFrgAli frg = new AttentionVideoListFrgAli();
        CommonBean commonBean = bean;
        if (commonBean == null) {
            commonBean = new CommonBean.Builder().setResourceId(0).build();
        }
        commonBean.method = AppConstants.METHOD_USER_VIDEO_LIST;
        frg.commonBean = commonBean;
        if (!StringUtils.isEmpty(commonBean.title)) {
            frg.title = commonBean.title;
        }
        return frg;
    }

    private RecyclerView recyclerView;
    private AttentionAdapter adapter;
    private LinearLayoutManager layoutManager;
    protected String title = "";
    private AliListPlayer player;

    /**
     * Row chosen through playItem (a v_content tap), or -1. attachOverlay resets it to -1, and the
     * idle-scroll auto-selection runs only while it is -1.
     */
    private int playingIndex = -1;
    /**
     * Row that currently hosts overlayView, or -1 after playItem. onRenderingStart hides this
     * row's cover, and the detach listener compares against it.
     */
    private int overlayIndex = -1;
    /**
     * resourceIds the user has liked. It is seeded once from the current user in loadLikedIds, and
     * doLike changes it so parseResponse can set each new bean's isNew flag.
     */
    private HashSet<Integer> likedIds = new HashSet<>();
    private Button actionButton = null;
    private TextView emptyIndicateView = null;
    private View overlayView;
    private GestureDetector gestureDetector;
    private TextureView textureView;
    private ImageView playIcon;

    /**
     * Maps a row position to the uuid its URL was registered under in the player. Keys are
     * assigned in the order rows are added, and moveTo looks them up by adapter position.
     */
    private SparseArray<String> positionUuids = new SparseArray<>();

    /**
     * Set by taps through pausePlayback and cleared by resumePlayback. onPrepared starts playback
     * only when both this and lifecyclePaused are false.
     */
    private boolean manuallyPaused;
    /**
     * While true, playItem and attachOverlay update their indexes but skip player.moveTo, so the
     * player stays on its previous item.
     */
    private boolean lifecyclePaused;

    // ---- Pause / Resume ----

    private void pausePlayback() {
        // The flag is set even on a lifecycle pause, so after onResume calls resumePlayback both
        // flags end up cleared and playback restarts.
        manuallyPaused = true;
        playIcon.setVisibility(View.VISIBLE);
        player.pause();
    }

    private void resumePlayback() {
        manuallyPaused = false;
        playIcon.setVisibility(View.GONE);
        player.start();
    }

    /**
     * Reached from a confirmed single tap on the overlay and from tapping an already-playing row
     * in playItem.
     */
    public void togglePlayPause() {
        if (manuallyPaused) {
            resumePlayback();
        } else {
            pausePlayback();
        }
    }

    /**
     * onPause and onStop pass true and onResume passes false. Resuming always starts the player,
     * whatever state it was in before the pause.
     */
    public void setLifecyclePaused(boolean paused) {
        lifecyclePaused = paused;
        if (paused) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    // ---- Playback / Overlay ----

    private void ensureOverlayAt(int position) {
        // Skips reattaching when the overlay already sits in this row, so an idle scroll does not
        // call moveTo again on the row that is already current.
        if (overlayIndex == position && overlayView.getParent() != null) {
            return;
        }
        attachOverlay(position);
    }

    private void playItem(int position) {
        // A repeat tap on the same row only toggles pause. It then refreshes that row with a
        // PlaybackState payload, a partial update rather than a full rebind.
        if (playingIndex == position) {
            togglePlayPause();
            adapter.notifyItemChanged(position, new AttentionAdapter.PlaybackState(0L, true, position));
            return;
        }
        // The previously played row gets the same reset payload before the selection moves.
        if (playingIndex >= 0) {
            adapter.notifyItemChanged(playingIndex, new AttentionAdapter.PlaybackState(0L, true, playingIndex));
        }
        if (position < 0 || position > adapter.getItemCount()) {
            return;
        }
        // Clearing overlayIndex and removing the overlay means this path plays without the overlay
        // surface in any row. The row learns its progress only through the CurrentPosition
        // payloads in onInfo.
        overlayIndex = -1;
        playingIndex = position;
        manuallyPaused = false;
        removeOverlay();
        if (!lifecyclePaused) {
            player.moveTo(positionUuids.get(position));
        }
    }

    private void attachOverlay(int position) {
        if (position < 0 || position > adapter.getItemCount()) {
            return;
        }
        overlayIndex = position;
        playingIndex = -1;
        manuallyPaused = false;
        playIcon.setVisibility(View.GONE);
        // The holder is looked up before removeOverlay. If the row is not laid out, vh is null and
        // the overlay stays detached, but moveTo still runs.
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForLayoutPosition(position);
        removeOverlay();
        if (vh != null && vh instanceof BaseViewHolder) {
            BaseViewHolder bvh = (BaseViewHolder) vh;
            ViewGroup viewGroup = (ViewGroup) bvh.getView(R.id.view_outer);
            // Index 0 puts the overlay beneath the row's other children, so the cover image drawn
            // above it hides the video until onRenderingStart sets the cover to GONE.
            viewGroup.addView(overlayView, 0);
        }
        if (!lifecyclePaused) {
            player.moveTo(positionUuids.get(position));
        }
    }

    /**
     * Acts only when the overlay's parent is a FrameLayout. It makes that parent's cover_image
     * visible again so the row shows its poster once the surface leaves.
     */
    private void removeOverlay() {
        ViewParent oldParent = overlayView.getParent();
        if (oldParent instanceof FrameLayout) {
            ((FrameLayout) oldParent).removeView(overlayView);
            ImageView targetView = (ImageView) ((ViewGroup) oldParent).findViewById(R.id.cover_image);
            if (targetView != null) {
                targetView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pauses without touching manuallyPaused, so onPrepared after a later moveTo still starts
     * playback.
     */
    private void onChildDetached() {
        removeOverlay();
        player.pause();
    }

    // ---- UserManager callback ----

    private class AttentionUserCallback implements Callback<DuoUser> {

        private CommonBean commonBean;
        /**
         * Adapter position refreshed by doLike after the toggle; no row is removed with it.
         */
        private int removeIndex;

        public AttentionUserCallback(CommonBean commonBean, int removeIndex) {
            this.commonBean = commonBean;
            this.removeIndex = removeIndex;
        }

        /**
         * Hands the user it receives from UserManager straight to applyLike, along with the bean
         * and position captured at construction.
         */
        @Override
        public DuoUser call(DuoUser user, Object extra) {
            return applyLike(commonBean, removeIndex, user, extra);
        }
    }

    private void toggleLike(int position, CommonBean bean) {
        UserManager.getInstance().requireLogin(getActivity(), new AttentionUserCallback(bean, position));
    }

    /**
     * Needs actionButton and emptyIndicateView, both bound in createEmptyView, to be non-null.
     */
    private void updateEmptyState() {
        if (UserManager.getInstance().getCurrentUser() != null) {
            actionButton.setText("快去关注～");
            emptyIndicateView.setText("您还没有关注视频哦");
        } else {
            actionButton.setText("登 录");
            emptyIndicateView.setText("登录后即可云同步关注视频");
        }
    }

    // ---- Player init ----

    private void initPlayer() {
        player = AliPlayerFactory.createAliListPlayer(getContext());
        // Looping plus mClearFrameWhenStop, written back through getConfig and setConfig, set how
        // the shared player behaves for every row.
        player.setLoop(true);
        PlayerConfig config = player.getConfig();
        config.mClearFrameWhenStop = true;
        player.setConfig(config);

        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // With autostart off for either pause flag, an item moved to while paused stays
                // prepared but still.
                if (!manuallyPaused && !lifecyclePaused) {
                    player.start();
                }
            }
        });

        player.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                // Hides the cover only in the overlay row, once the first frame has rendered, so
                // the poster shows until video is actually visible.
                if (recyclerView != null) {
                    RecyclerView.ViewHolder vh = recyclerView.findViewHolderForLayoutPosition(overlayIndex);
                    if (vh != null && vh instanceof BaseViewHolder) {
                        BaseViewHolder bvh = (BaseViewHolder) vh;
                        View coverImage = bvh.getView(R.id.cover_image);
                        coverImage.setVisibility(View.GONE);
                    }
                }
            }
        });

        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // Progress goes only to playingIndex. Rows selected by attachOverlay leave
                // playingIndex at -1 and get no progress payloads.
                if (infoBean.getCode() == InfoCode.CurrentPosition && playingIndex >= 0 &&
                    playingIndex < adapter.getItemCount()) {
                    adapter.notifyItemChanged(playingIndex,
                        new AttentionAdapter.PlaybackState(infoBean.getExtraValue(), false, playingIndex));
                }
            }
        });

        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {

            }
        });
    }

    // ---- Overlay view ----

    private void initOverlayView() {
        // Inflated once and moved between rows. The play icon and texture view inside it go with
        // it.
        overlayView = View.inflate(getContext(), R.layout.layout_list_player_view, null);
        playIcon = overlayView.findViewById(R.id.iv_play_icon);
        textureView = overlayView.findViewById(R.id.list_player_textureview);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Each time the TextureView is attached it gets a new SurfaceTexture. Wrapping it
                // and calling redraw lets the player show its current frame in the row it moved
                // to.
                Surface s = new Surface(surface);
                if (player != null) {
                    player.setSurface(s);
                    player.redraw();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (player != null) {
                    player.redraw();
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture on detach; the
                // next attach delivers a fresh one through onSurfaceTextureAvailable.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        // onDown must return true or GestureDetector drops the rest of the touch sequence.
        // onSingleTapConfirmed fires only after the double-tap timeout has passed.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                togglePlayPause();
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        // Returning the detector's result consumes the touch, so taps on the video toggle pause
        // instead of reaching views beneath.
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    // ---- Data ----

    private void loadLikedIds() {
        // Fills the set only while it is empty, so later changes come from doLike. A user with no
        // liked videos is re-read on each load.
        if (likedIds.size() == 0) {
            DuoUser user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
                for (Integer id : user.getLikeVideoIds()) {
                    likedIds.add(id);
                }
            }
        }
    }

    /**
     * Auto-selects row 0 only when it is a video bean; an audio first row gets no overlay.
     */
    private void attachFirstVideoIfVideo() {
        ItemWrapper item = adapter.getItem(0);
        if (item != null && item.getBean() != null &&
            item.getBean().method == AppConstants.METHOD_USER_VIDEO) {
            attachOverlay(0);
        }
    }

    /**
     * Toggles the like optimistically. isNew is flipped, likedIds and listIndex change at once,
     * and the row is refreshed before the server answers.
     */
    private DuoUser doLike(final CommonBean commonBean, int removeIndex, DuoUser user, Object returnObject) {

        commonBean.isNew = !commonBean.isNew;
        ErrorCallback errorCallback = new ErrorCallback() {
            @Override
            public void onError(int errorCode) {
                // On error isNew still holds the optimistic value, and the undo branches on it.
                // For example, unliked with listIndex 5: a tap gives isNew true, 6, id added; an
                // error gives 5, id removed, isNew false.
                if (errorCode == -2) {
                    ToastUtil.show("已达到点赞上限");
                }
                if (commonBean.isNew) {
                    commonBean.listIndex = Math.max(commonBean.listIndex - 1, 0);
                    likedIds.remove(commonBean.resourceId);
                } else {
                    commonBean.listIndex++;
                    likedIds.add(commonBean.resourceId);
                }
                commonBean.isNew = !commonBean.isNew;
            }

            @Override
            public void success() {

            }
        };
        if (commonBean.isNew) {
            likedIds.add(commonBean.resourceId);
            user.collectVideo(commonBean.resourceId, errorCallback);
            commonBean.listIndex++;
        } else {
            likedIds.remove(commonBean.resourceId);
            user.uncollectVideo(commonBean.resourceId, errorCallback);
            commonBean.listIndex = Math.max(commonBean.listIndex - 1, 0);
        }
        // Payload 1 asks for a partial update of the row instead of a full rebind.
        adapter.notifyItemChanged(removeIndex, 1);
        return user;
    }

    // ---- Fragment overrides ----

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View emptyView = getInflater().inflate(R.layout.my_list_empty_view, null);
        actionButton = TextViewBinder.bindClick(emptyView, R.id.btn_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged out, the button logs in, then refreshes the texts and reloads. Logged in,
                // it replaces the main fragment with a UserVideoListFrg built from a fixed bean.
                if (UserManager.getInstance().getCurrentUser() == null) {
                    UserManager.getInstance().requireLogin(getHostActivity(), new Callback<DuoUser>() {
                        @Override
                        public DuoUser call(DuoUser user, Object extra) {
                            updateEmptyState();
                            loadData();
                            return null;
                        }
                    });
                } else {

                    FragmentNavigator.replaceMainFragment(R.id.app_child_layout,
                        UserVideoListFrg.newInstance(new CommonBean.Builder().setResourceId(20001253).setMethod(103).build(), false));

                }
            }
        });
        emptyIndicateView = (TextView) findView(emptyView, R.id.empty_indicate_tv);
        emptyIndicateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_empty_myaudio, 0, 0, 0);
        updateEmptyState();
        return emptyView;
    }

    @Override
    protected RequestParams buildRequest(boolean isRefresh) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        // No user: state 4 is set and no request is returned. parseResponse returns the same 4
        // when nothing can be shown.
        if (user == null) {
            setState(4);
            return null;
        }
        long followUserId = user.getUid();
        List<ItemWrapper> items = adapter.getData();
        // The cursor is built from the last row's extraInfo, resourceId and audio flag, with "", 0
        // and false for the first page. isRefresh is not consulted.
        if (!CollectionUtil.isEmpty(items)) {
            CommonBean bean = items.get(items.size() - 1).getBean();
            return BabyApi.followFeeds(followUserId, bean.extraInfo, bean.resourceId, bean.method == AppConstants.METHOD_USER_AUDIO, 0);
        }
        return BabyApi.followFeeds(followUserId, "", 0L, false, 0);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Liked ids are seeded after the base load starts, so parseResponse can mark beans from
        // them.
        loadLikedIds();
    }

    @Override
    protected View createContentView2(ViewGroup parent) {

        View retView = getInflater().inflate(R.layout.frg_attention_video_list, parent, false);

        recyclerView = retView.findViewById(R.id.rv);
        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AttentionAdapter();
        // Binding gives the adapter the RecyclerView that load-more and the layout-position
        // lookups work through.
        adapter.bindToRecyclerView(recyclerView);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the fragment's adapter field, since the listener parameter of the
                // same name shadows it.
                CommonBean item = AttentionVideoListFrgAli.this.adapter.getItem(position).getBean();

                switch (view.getId()) {
                    case R.id.iv_avatar:
                    case R.id.tv_name:
                        UserHomeActivity.start(getContext(), item, AttentionVideoListFrgAli.this.commonBean.rootId);

                        break;
                    case R.id.iv_share:
                    case R.id.tv_share:
                        ShareHelper.shareCommonBean(getActivity(), item, "default");
                        break;
                    case R.id.iv_like:
                    case R.id.tv_like:
                        toggleLike(position, item);
                        break;
                    case R.id.v_content:
                        // A tap on the content area takes the playItem path; a tap on the cover
                        // takes the overlay path.
                        playItem(position);
                        break;
                    case R.id.cover_image:
                        attachOverlay(position);
                        break;
                    default:
                        break;
                }
            }
        });

        adapter.setEnableLoadMore(true);
        // Load-more calls loadData, and buildRequest continues from the current last row.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData();
            }
        }, recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int rvheight = AttentionVideoListFrgAli.this.recyclerView.getHeight();
                    // Auto-selection runs only when no row was explicitly played, and is abandoned
                    // when more than three positions are visible (max - min > 2).
                    if (AttentionVideoListFrgAli.this.playingIndex == -1) {
                        int min = AttentionVideoListFrgAli.this.layoutManager.findFirstVisibleItemPosition();
                        int max = AttentionVideoListFrgAli.this.layoutManager.findLastVisibleItemPosition();
                        if (max - min > 2) {
                            return;
                        }
                        int validCount = 0;
                        // Holds up to three view-type-1 rows. The window of at most three
                        // positions keeps the array from overflowing.
                        int pos[] = {-1, -1, -1};

                        int itemCount = AttentionVideoListFrgAli.this.adapter.getItemCount();
                        for (int i = min; i <= max && i < itemCount; i++) {
                            int itemType = AttentionVideoListFrgAli.this.adapter.getItemViewType(i);
                            if (itemType == 1) {
                                pos[validCount++] = i;
                            }
                        }

                        // One video visible: it is selected if its top sits in the upper half, or
                        // if it starts above the screen with its bottom past a third. For rvheight
                        // 900, top 300 passes (300 < 450), and so do top -200 with bottom 400 (400
                        // > 300).
                        if (validCount == 1) {
                            View itemView = AttentionVideoListFrgAli.this.layoutManager.findViewByPosition(pos[0]);
                            int top = itemView.getTop();
                            int bottom = itemView.getBottom();
                            if ((top >= 0 && top < rvheight / 2) || (top < 0 && bottom > rvheight / 3)) {
                                ensureOverlayAt(pos[0]);
                            }
                        } else if (validCount == 2) {
                            // Two videos: the first's visible part (its bottom) is weighed against
                            // two thirds of the second's visible part. For rvheight 900, bottom1
                            // 300 and top2 500 give interArea2 400 and 266, so the first wins.
                            View itemView1 = AttentionVideoListFrgAli.this.layoutManager.findViewByPosition(pos[0]);
                            View itemView2 = AttentionVideoListFrgAli.this.layoutManager.findViewByPosition(pos[1]);
                            int interArea1 = itemView1.getBottom();
                            int interArea2 = rvheight - itemView2.getTop();
                            if (interArea1 > interArea2 * 2 / 3) {
                                ensureOverlayAt(pos[0]);
                            } else {
                                ensureOverlayAt(pos[1]);
                            }
                        } else {
                            // Covers both zero and three videos. With three the middle one is
                            // chosen; with none pos[1] is -1 and nothing happens, because
                            // attachOverlay rejects it.
                            ensureOverlayAt(pos[1]);
                        }
                    }
                }
            }
        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // When the overlay's row leaves the window, the surface is taken out and playback
                // paused, so no video keeps playing off screen.
                if (overlayIndex == layoutManager.getPosition(view)) {
                    onChildDetached();
                }
            }
        });

        // The player is created before the overlay, so the surface callback has a player to hand
        // the surface to.
        initPlayer();
        initOverlayView();

        return retView;
    }

    @Override
    protected int parseResponse(JSONObject response, boolean isRefresh) {

        // A null response leaves the current state unchanged.
        if (response == null) {
            return getState();
        }

        FilterableList<CommonBean> beans = null;
        if (response.has("list")) {
            PagedListParser<CommonBean> parser = new PagedListParser<CommonBean>();
            beans = parser.parsePage(response, "list", CommonBeanParser.getInstance(), null, null);
        }

        // A missing or empty page gives state 4 only if the list holds nothing. An empty page on
        // refresh goes to the else branch, where addItems returns the current state.
        if (beans == null || (beans.size() == 0 && !isRefresh)) {
            if (adapter == null || CollectionUtil.isEmpty(adapter.getData())) {
                return 4;
            }
        } else {
            for (CommonBean bean : beans) {
                // isNew serves as the liked flag that doLike later flips.
                boolean isFavoriate = likedIds.contains(bean.resourceId);
                bean.isNew = isFavoriate;
            }
            return addItems(beans);
        }
        return getState();
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop comes before release. The null check covers a fragment destroyed before
        // createContentView2 ran.
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and onStop both pause; only onResume restarts playback.
        setLifecyclePaused(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        setLifecyclePaused(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        setLifecyclePaused(true);
    }

    public void addPlayerUrl(String url, String uuid) {
        // With no player yet, the URL is dropped, but addItems still records its uuid.
        if (player != null) {
            player.addUrl(url, uuid);
        }
    }

    /**
     * Only method 1002 (video) and 1001 (audio) beans become rows. Every row gets a fresh
     * uuid registered with the player. Keys continue from positionUuids.size(), so a first page of
     * 10 uses 0-9 and the next page starts at 10.
     */
    protected int addItems(FilterableList<CommonBean> beans) {
        if (CollectionUtil.isEmpty(beans)) {
            return getState();
        }
        List<ItemWrapper> wrappers = new ArrayList<>();
        for (CommonBean bean : beans) {
            int method = bean.method;
            if (method == AppConstants.METHOD_USER_VIDEO) {
                wrappers.add(ItemWrapper.ofVideo(bean));
            } else if (method == AppConstants.METHOD_USER_AUDIO) {
                wrappers.add(ItemWrapper.ofAudio(bean));
            }
        }
        adapter.addData(wrappers);
        int startIndex = positionUuids.size();
        for (int i = 0; i < wrappers.size(); i++) {
            String uuid = UUID.randomUUID().toString();
            addPlayerUrl(wrappers.get(i).getBean().getBaseUrl(), uuid);
            positionUuids.put(startIndex + i, uuid);
        }
        // isMore decides whether the footer shows end-of-list or stays ready for the next page.
        if (!beans.isMore()) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
        // Runs once per fragment. The 200 ms delay lets row 0 be laid out so attachOverlay can
        // find its holder.
        if (needInitialScroll) {
            needInitialScroll = false;
            recyclerView.postDelayed(() -> attachFirstVideoIfVideo(), 200);
        }
        return 2;
    }

    private boolean needInitialScroll = true;

    /**
     * Public entry that AttentionUserCallback calls; it delegates to doLike unchanged.
     */
    public DuoUser applyLike(final CommonBean commonBean, int removeIndex, DuoUser user, Object returnObject) {

        return doLike(commonBean, removeIndex, user, returnObject);
    }
}
