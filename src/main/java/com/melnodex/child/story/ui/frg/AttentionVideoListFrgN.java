/*
 * Shows the signed-in user's followed feed as a mixed list of video rows and audio rows (type
 * 1001), paged through createRequest, parseResponse and bindItems with the first or last loaded
 * item as the cursor. Video rows share one video player drawn onto the row's TextureView, tracked
 * by playingPosition and pausedPosition. Audio rows share a separate looping player tracked by
 * audioPosition, and both kinds mirror their state in each bean's playState. Scrolling, row attach
 * and detach, clicks and lifecycle callbacks move these indexes. A trip to full screen pauses
 * playback here and is resumed through ImageEvent messages on EventBus, which also carry cover
 * snapshots back to the rows.
 */
package com.melnodex.child.story.ui.frg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.support.annotation.IntDef;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.core.log.LogUtil;
import lib.common.base.log.Logger;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.analysis.AnalysisMgr;
import com.melnodex.child.story.data.BeanList;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.ImageEvent;
import com.melnodex.child.story.event.ProgressEvent;
import com.melnodex.child.story.media.MediaPlayerFactory;
import com.melnodex.child.story.ui.activity.FullScreenVideoViewActivity;
import com.melnodex.child.story.ui.activity.user.UserHomeActivity;
import com.melnodex.child.story.ui.widgets.AudioProgressView;
import com.melnodex.child.story.ui.widgets.MoreRecyclerView;
import com.melnodex.ui.utils.ViewUtils;
import com.pili.pldroid.player.PLMediaPlayer;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 列表显示的是我关注视频的列表
 */
public class AttentionVideoListFrgN extends LoadableFrg
        implements MoreRecyclerView.OnLoadMoreListener {
    public static final String TAG = "AttentionVideoListFrgN";

    /**
     * Values written to CommonBean.playState for both row kinds; the attach listener and
     * togglePlay compare against them.
     */
    public static final int PLAY_STATE_NULL = 0;
    public static final int PLAY_STATE_PLAY = 1;
    public static final int PLAY_STATE_PAUSE = 2;
    LinearLayoutManager layoutManager;
    protected MoreRecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected com.melnodex.child.story.ui.adapter.AttentionVideoAdapter adapter;
    /**
     * Returned by getPagePath; stays empty unless newInstance finds a non-empty localPath.
     */
    protected String listPath = "";
    PLMediaPlayer audioPlayer;
    /**
     * Adapter index of the video currently playing, or -1; playVideo refuses to start another
     * video while this is set.
     */
    int playingPosition = -1;
    /**
     * Adapter index whose video pauseVideo paused, or -1. playVideo resumes this row with start()
     * instead of reloading its URL, and stopVideo clears it.
     */
    int pausedPosition = -1;
    /**
     * Replaced on every fresh playVideo by createVideoPlayer, which takes it from
     * MediaPlayerFactory; onDestroy releases it and then the factory.
     */
    public PLMediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private AudioFocusListener focusListener;

    private Button actionButton = null;
    private TextView emptyText = null;

    /**
     * Resource ids the current user has liked, filled by loadLikedIds. parseResponse sets each
     * incoming bean's isLiked from this set.
     */
    HashSet<Integer> likedIds = new HashSet<>();

    /**
     * Read by canLoadMore. bindItems changes it only for load-more pages, so a refresh never
     * alters it.
     */
    public boolean hasMore = true;

    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    public boolean canLoadMore() {
        return hasMore;
    }

    /**
     * A null bean is replaced by one with resourceId 0, and every bean has its type overwritten
     * with 103 before it becomes paramBean, which openUserHome and reportPlayStat read later.
     */
    public static AttentionVideoListFrgN newInstance(CommonBean bean) {
        AttentionVideoListFrgN self = new AttentionVideoListFrgN();
        if (null == bean) {
            bean = new CommonBean.Builder().setResourceId(0).build();
        }
        bean.type = 103;
        self.paramBean = bean;
        if (!StringUtils.isEmpty(bean.localPath)) {
            self.listPath = bean.localPath;
        }
        return self;
    }

    @Override
    protected String getPagePath() {
        return listPath;
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        // The action button opens login only when a tag has been set on it. updateEmptyView runs
        // last because it dereferences both bound views.
        View view = getInflater().inflate(R.layout.my_list_empty_view, null);
        actionButton = ViewUtils.bindClick(view, R.id.btn_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionButton.getTag() != null) {
                    showLoginFr(false, SourceType.Melnodex);
                }
            }
        });
        emptyText = (TextView) findView(view, R.id.empty_indicate_tv);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_empty_myaudio, 0, 0, 0);
        updateEmptyView();
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        loadLikedIds();
    }

    private void loadLikedIds() {
        // Fills the set only while it is empty, so a later call adds nothing even if the user has
        // liked more videos since. With no user the set stays empty and the next call tries again.
        if (likedIds.size() == 0) {
            DuoUser user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
                for (Integer likedId : user.getLikeVideoIds()) {
                    likedIds.add(likedId);
                }
            }
        }
    }

    /**
     * The texts switch on whether a user is signed in; this can only be called after
     * createEmptyView has bound actionButton and emptyText.
     */
    final void updateEmptyView() {
        if (UserManager.getInstance().getCurrentUser() != null) {
            actionButton.setText("快去关注～");
            emptyText.setText("您还没有关注视频哦");
        } else {
            actionButton.setText("登 录");
            emptyText.setText("登录后即可云同步关注视频");
        }
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View view = getInflater().inflate(R.layout.frg_attention_video_listn, container, false);
        recyclerView = (MoreRecyclerView) findView(view, R.id.recycler);
        refreshLayout = (SwipeRefreshLayout) findView(view, R.id.swipe_refresh_layout);
        layoutManager = new LinearLayoutManager(getCtx());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new com.melnodex.child.story.ui.adapter.AttentionVideoAdapter(getCtx());
        recyclerView.setup(this, getCtx(), adapter);
        recyclerView.setAdapter(adapter);
        // Dragging or settling stops the playing video, which clears playingPosition, so the
        // toggleVideo(-1) at idle returns at its range check. A video still preparing, not yet
        // isPlaying, is not stopped and keeps its index, and at idle toggleVideo hands it to
        // pauseVideo.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        toggleVideo(playingPosition);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        stopVideo(playingPosition);
                        break;
                    default:
                        break;
                }
            }
        });
        // Click handlers are rebound every time a row attaches. Rows whose view type is not 1001
        // get the video-row handlers and a filled or empty star from bean.isLiked; type 1001 rows
        // get the audio progress view.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                int position = layoutManager.getPosition(view);
                int viewType = adapter.getItemViewType(position);
                if (viewType != 1001) {
                    CommonBean bean = adapter.getData().get(position);
                    View favor = view.findViewById(R.id.favor_view);
                    ImageView like_iv = (ImageView) view.findViewById(R.id.iv_like);
                    like_iv.setImageResource(bean.isLiked ?
                            R.drawable.ic_attention_star : R.drawable.ic_attention_unstar);

                    view.findViewById(R.id.uploader_photo).setOnClickListener(randomClickListener);
                    view.findViewById(R.id.tv_fav_text).setOnClickListener(randomClickListener);
                    // The star ImageView goes on the favor view's plain tag, while
                    // randomClickListener finds the row through the keyed R.id.view_holder tag.
                    favor.setTag(like_iv);
                    favor.setOnClickListener(randomClickListener);
                    view.findViewById(R.id.shre_view).setOnClickListener(randomClickListener);
                    view.findViewById(R.id.listen_count).setOnClickListener(randomClickListener);
                    view.findViewById(R.id.btn_download).setOnClickListener(randomClickListener);
                    view.findViewById(R.id.btn_expand).setOnClickListener(randomClickListener);
                } else {
                    CommonBean audio = adapter.getData().get(position);
                    AudioProgressView progressView = view.findViewById(R.id.audio_progress_view);
                    progressView.setRotateProgressMode(false);
                    // playState 0 shows the start image and 2 the paused image; a playing row (1)
                    // keeps whatever image the view already shows.
                    if (audio.playState == 0) {
                        progressView.setStartPlayImgr();
                    } else if (audio.playState == 2) {
                        progressView.setStartPlayImgd();
                    }
                    progressView.setOnClickListener(randomClickListener);
                    view.findViewById(R.id.listen_count).setOnClickListener(randomClickListener);

                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // stopVideo returns unless this was the playing index, so only a playing video row
                // leaving the screen stops the player.
                int position = layoutManager.getPosition(view);
                stopVideo(position);
            }
        });

        adapter.setOnItemClickListener(new com.melnodex.child.story.ui.adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LogUtil.info(TAG, "onItemClick.");
                CommonBean bean = adapter.getData().get(position);
                // Type 103 rows only move focus to their video view; type 1001 rows go through the
                // audio state machine in togglePlay.
                if (bean.type == 103) {
                    view.findViewById(R.id.video_view).requestFocus();
                } else if (bean.type == 1001) {
                    togglePlay(position);
                }
            }
        });

        // These run after the views above are bound: setupRefresh uses refreshLayout, and
        // openFullScreen and stopVideo call mediaPlayer directly, so the player must exist before
        // any row is tapped.
        setupRefresh();
        setupAudioPlayer();
        createVideoPlayer();
        return view;
    }

    private void selectItem(int position) {
        // Does nothing when the tapped row is already playing or paused; otherwise it stops the
        // current video and plays the tapped row with flag false.
        if (playingPosition != position && pausedPosition != position) {
            if (playingPosition != -1) {
                stopVideo(playingPosition);
            }
            playVideo(position, false);
        }
    }

    private void openUserHome(CommonBean bean) {
        UserHomeActivity.start(getContext(), bean, paramBean.frPath);
    }

    private void openFullScreen(int pos, View item) {
        TextureView videoView = item.findViewById(R.id.video_view);
        if (null == videoView) return;
        CommonBean bean = adapter.getData().get(pos);
        // When one of pausedPosition and playingPosition is -1, Math.max passes the other index to
        // stopVideo. A different row loads its URL into the shared player before the pause, then
        // the TextureView, position and bean go to the full-screen activity.
        if (pos != playingPosition && pos != pausedPosition) {
            stopVideo(Math.max(pausedPosition, playingPosition));
            try {
                reportPlayStat(bean);
                mediaPlayer.setDataSource(bean.getPlayUrl());
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mediaPlayer.pause();
        // Keeps onPause from pausing the player while the full-screen activity shows. Cleared by
        // the non-snapshot ImageEvent on return.
        inFullScreen = true;
        FullScreenVideoViewActivity.start(getContext(), videoView, pos, false, bean);
    }

    private void toggleFollow(final int pos, final CommonBean bean) {
        // Acts only once checkLogin reports success. Unliking updates the icon, uncollects for a
        // signed-in user and swaps in a copy with isLiked false, leaving the passed bean
        // unchanged. Liking also sets isLiked on the passed bean before collecting and swapping in
        // a copy.
        UserManager.getInstance().checkLogin(getActivity(), new UserManager.LoginCallback() {
            @Override
            public void onLogin(boolean flag) {
                if (flag) {
                    if (bean.isLiked) {
                        updateLikeIcon(pos, false);
                        DuoUser user = UserManager.getInstance().getCurrentUser();
                        if (user != null) {
                            user.uncollectVideo((int) bean.resourceId, null);
                        }
                        CommonBean bt = CommonBean.copy(bean);
                        bt.isLiked = false;
                        adapter.updateItem(pos, bt);
                    } else {
                        bean.isLiked = true;
                        updateLikeIcon(pos, true);
                        DuoUser u = UserManager.getInstance().getCurrentUser();
                        u.collectVideo((int) bean.resourceId, null);

                        CommonBean bt = CommonBean.copy(bean);
                        bt.isLiked = true;
                        adapter.updateItem(pos, bt);
                    }
                }
            }
        });
    }

    private void updateLikeIcon(int position, boolean active) {
        // Expects the row to be laid out, because findViewByPosition returns null for rows that
        // are off screen.
        View v = layoutManager.findViewByPosition(position);
        ImageView img = v.findViewById(R.id.iv_like);
        img.setImageResource(active ? R.drawable.ic_attention_star : R.drawable.ic_attention_unstar);
    }

    private void reportPlayStat(CommonBean bean) {
        // Reports with a fixed type of 103 and the root id and path of the bean given to
        // newInstance.
        AnalysisMgr.reportPlay(bean.resourceId,
                0, paramBean.rootId,
                103,
                paramBean.frPath, SourceType.Melnodex);
    }

    private View.OnClickListener randomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // The row is found through the R.id.view_holder tag on the clicked view; without that
            // tag pos is -1.
            View item = (View) view.getTag(R.id.view_holder);
            int pos = item == null ? -1 : layoutManager.getPosition(item);

            // Ids with no case here, such as the share, count and download views wired in the
            // attach listener, fall through with no action.
            switch (viewId) {
                case R.id.uploader_photo:
                    CommonBean bean = adapter.getData().get(pos);
                    openUserHome(bean);
                    break;
                case R.id.iv_play_pause:
                    togglePlay(pos);
                    break;
                case R.id.video_view:
                    selectItem(pos);
                    break;
                case R.id.btn_expand:
                    openFullScreen(pos, item);
                    break;
                case R.id.favor_view:
                    CommonBean clicked = adapter.getData().get(pos);
                    toggleFollow(pos, clicked);
                    break;
                case R.id.tv_fav_text:
                    showLoginFr(false, SourceType.Melnodex);
                    break;
            }

        }
    };

    private void setupRefresh() {
        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        // Pull-to-refresh calls loadMore, the same method the load-more scroll callback uses.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMore();
            }
        });
    }

    private void setupAudioPlayer() {
        audioPlayer = new PLMediaPlayer(getContext());
        // Loops the clip. Once prepared, the player takes audio focus, starts, and fills the
        // progress ring of the row at audioPosition to 100; the first rendered audio frame does
        // the same.
        audioPlayer.setLooping(true);
        audioPlayer.setOnPreparedListener(new PLMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final PLMediaPlayer player) {
                requestAudioFocus();
                player.start();
                setAudioProgress(100);
            }
        });

        audioPlayer.setOnInfoListener(new PLMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
                if (what == PLMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START) {
                    setAudioProgress(100);
                }
                return true;
            }
        });
    }

    final void requestAudioFocus() {
        LogUtil.debug(TAG, "Request audio focus");
        // Creates the AudioManager and listener on first use and reuses them afterwards. A refused
        // request is only logged, and the prepared listener still starts playback.
        if (audioManager == null) {
            audioManager = (AudioManager) getCtx().getSystemService(Context.AUDIO_SERVICE);
        }
        if (focusListener == null) {
            focusListener = new AudioFocusListener();
        }
        // Request audio focus for playback
        int result = this.audioManager.requestAudioFocus(
                focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Could not gain focus
            LogUtil.debug(TAG, "请求焦点失败. " + result);
        } else {
            LogUtil.debug(TAG, "请求焦点结果. " + result);
        }
    }

    /**
     * Only logs focus changes; neither a gain nor a loss alters either player.
     */
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            LogUtil.debug(TAG, "焦点状态改变state change : " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    LogUtil.debug(TAG, "gain focus.");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    break;
                default:
                    LogUtil.debug(TAG, "unknow audio focus change");
            }
        }
    }

    private void setAudioProgress(int progress) {
        // Does nothing when no audio row is loaded, the row is off screen, or the row has no
        // progress view.
        if (audioPosition < 0) return;
        View v = layoutManager.findViewByPosition(audioPosition);
        if (v == null) return;
        AudioProgressView progressView = v.findViewById(R.id.audio_progress_view);
        if (progressView == null) return;
        progressView.setProgress(progress);
    }

    private PLMediaPlayer createVideoPlayer() {
        mediaPlayer = MediaPlayerFactory.obtain(getContext());
        mediaPlayer.setLooping(true);
        // The prepared listener starts the mediaPlayer field, which holds this same instance
        // unless playVideo has replaced it since.
        mediaPlayer.setOnPreparedListener(new PLMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final PLMediaPlayer player) {
                mediaPlayer.start();
            }
        });
        return mediaPlayer;
    }

    /**
     * Adapter index of the audio row loaded into audioPlayer, or -1; startAudio sets it, and
     * resetAudioState and onPause clear it.
     */
    int audioPosition = -1;

    private void togglePlay(int position) {
        CommonBean bean = adapter.getData().get(position);
        // For example, with row 2 playing, tapping stopped row 5 sets row 2 to NULL, which pauses
        // the player, and startAudio loads row 5. Tapping row 5 again marks it paused, and a third
        // tap resumes the same player without reloading.
        switch (bean.playState) {
            case PLAY_STATE_NULL:
                if (audioPosition != position) {
                    if (audioPosition != -1) {
                        setItemState(audioPosition, PLAY_STATE_NULL);
                    }
                    startAudio(position);
                }
                break;
            case PLAY_STATE_PLAY:
                setItemState(position, PLAY_STATE_PAUSE);
                break;
            case PLAY_STATE_PAUSE:
                if (audioPosition != position) {
                    setItemState(audioPosition, PLAY_STATE_NULL);
                    startAudio(position);
                } else {
                    bean.playState = PLAY_STATE_PLAY;
                    audioPlayer.start();
                    audioPosition = position;
                    adapter.notifyItemChanged(position, 1);
                }
                break;
        }
    }

    /**
     * Lint checks that setItemState is only passed one of the three PLAY_STATE values; the
     * annotation is kept in source only.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PLAY_STATE_NULL, PLAY_STATE_PLAY, PLAY_STATE_PAUSE})
    public @interface PlayStateDef {

    }

    private void setItemState(int position, @PlayStateDef int state) {
        CommonBean bean = adapter.getData().get(position);
        // Ignores non-audio rows. It pauses the shared audio player whenever it is playing,
        // whatever row was passed, then rebinds the row with payload 1.
        if (bean.type != 1001) return;
        bean.playState = state;
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
        adapter.notifyItemChanged(position, 1);
    }

    final void resetAudioState() {
        // Returns the loaded audio row to the stopped state and clears audioPosition; playVideo
        // calls this before resuming a paused video.
        if (audioPosition != -1) {
            setItemState(audioPosition, PLAY_STATE_NULL);
            audioPosition = -1;
        }

    }

    private void startAudio(int position) {
        CommonBean bean = adapter.getData().get(position);
        bean.playState = PLAY_STATE_PLAY;
        String path = bean.audioUrl;
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
        try {
            // audioPosition is set before preparing so that the prepared listener updates this
            // row's progress. The row is still marked PLAY and redrawn if setDataSource throws,
            // and the exception is only printed.
            audioPosition = position;
            audioPlayer.setDataSource(path);
            audioPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        adapter.notifyItemChanged(position, 1);
    }

    private void playVideo(final int position, boolean flag) {
        // selectItem passes flag false, which skips a paused row; toggleVideo passes true to
        // resume it. The row must be laid out, because v is dereferenced.
        if (pausedPosition == position && !flag) return;
        View v = layoutManager.findViewByPosition(position);
        View view = v.findViewById(R.id.video_view);
        if (view == null || !(view instanceof TextureView)) return;
        // Another video still holds playingPosition, so callers stop it first.
        if (playingPosition != -1) return;
        playingPosition = position;
        CommonBean bean = adapter.getData().get(position);
        // A new row gets a fresh player from createVideoPlayer, bound to a Surface over the row's
        // SurfaceTexture, and playback begins in the prepared listener. A paused row instead
        // resets any audio and resumes the existing player.
        if (pausedPosition != position) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

            TextureView textureView = (TextureView) view;
            Matrix txform = computeTransform(position, textureView);
            textureView.setTransform(txform);
            try {
                mediaPlayer = createVideoPlayer();
                mediaPlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
                reportPlayStat(bean);
                mediaPlayer.setDataSource(bean.getPlayUrl());
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.info(TAG, e.getMessage());
            }
        } else {
            resetAudioState();
            mediaPlayer.start();
        }
        setItemPlayIcon(position, PLAY_STATE_PLAY);
    }

    final void toggleVideo(int position) {
        // Out-of-range positions, including -1, do nothing. With nothing playing, the row plays;
        // the playing row pauses. Otherwise, for example with 2 playing and position 5, row 2 is
        // stopped and row 5 is played.
        if (position < 0 || position >= adapter.getData().size()) return;

        if (playingPosition == -1) {
            playVideo(position, true);
        } else if (playingPosition == position) {
            pauseVideo(position);
        } else {
            stopVideo(playingPosition);
            playVideo(position, true);
        }
    }

    private void pauseVideo(int position) {
        // The row lookup uses playingPosition while the state moves to position; every caller in
        // this class passes playingPosition, so the two match. Nothing changes unless the player
        // is actually playing.
        View v = layoutManager.findViewByPosition(playingPosition);
        if (null == v) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playingPosition = -1;
            pausedPosition = position;
            setItemPlayIcon(position, PLAY_STATE_PAUSE);
        }
    }

    /**
     * 停止视频播放
     */
    final void stopVideo(int position) {
        // Acts only on the playing index, only on a loaded non-audio row, and only while the
        // player is playing; it then stops the player and clears both indexes.
        if (playingPosition != position) return;

        BeanList<CommonBean> beans = adapter.getData();
        if (position >= beans.size()) {
            return;
        }
        CommonBean currentBean = beans.get(position);
        if (currentBean == null || currentBean.type == 1001) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();

            if (playingPosition != position) {
                setItemPlayIcon(playingPosition, PLAY_STATE_NULL);
            }
            playingPosition = -1;
            pausedPosition = -1;
            setItemPlayIcon(position, PLAY_STATE_NULL);
        }
    }

    private void setItemPlayIcon(int pos, int playState) {
        View v = layoutManager.findViewByPosition(pos);
        // Rows that are off screen return here before the bean is updated, so their playState
        // stays as it was.
        if (null == v) return;
        ImageView imageView = (ImageView) v.findViewById(R.id.iv_play_pause);
        if (imageView != null) {
            imageView.setImageResource(playState == PLAY_STATE_PLAY ?
                    R.drawable.video_attention_pause : R.drawable.video_attention_play);
        }
        CommonBean currentBean = adapter.getData().get(pos);
        if (currentBean != null) {
            currentBean.playState = playState;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The video pauses unless the full-screen activity holds it (inFullScreen); any loaded
        // audio row is reset and its index cleared.
        if (playingPosition != -1 && !inFullScreen) {
            pauseVideo(playingPosition);
        }
        if (audioPosition != -1) {
            setItemState(audioPosition, PLAY_STATE_NULL);
            audioPosition = -1;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the video player, the factory and the audio player, then gives up audio focus;
        // mediaPlayer is null afterwards.
        mediaPlayer.release();
        mediaPlayer = null;
        MediaPlayerFactory.release();
        audioPlayer.release();
        abandonAudioFocus();
    }

    private void abandonAudioFocus() {
        LogUtil.debug(TAG, "Abandon audio focus");
        if (audioManager != null && focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
            // Clearing both fields makes a later requestAudioFocus create them again.
            focusListener = null;
            audioManager = null;
        }
    }

    @Override
    protected RequestParams createRequest(boolean is_refresh) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        // With no user, it sets state 4 and returns no request. A refresh pages from the first
        // item with last argument 1, and a load-more from the last item with 0. The cursor is the
        // item's createTime as a string, its resourceId, and whether it is not an audio row. An
        // empty list sends an empty time, id 0 and false.
        if (user == null) {
            setState(4);
            return null;
        }
        long id = user.getUid();
        if (is_refresh) {
            BeanList<CommonBean> datas = adapter.getData();
            if (datas != null && datas.size() > 0) {
                CommonBean bean = adapter.getData().get(0);
                return BabyApi.followFeeds(id, String.valueOf(bean.createTime), bean.resourceId,
                        bean.type != 1001, 1);
            } else
                return BabyApi.followFeeds(id, "", 0, false, 1);
        }
        BeanList<CommonBean> datas = adapter.getData();
        if (datas != null && datas.size() > 0) {
            CommonBean bean = adapter.getData().get(adapter.getData().size() - 1);
            return BabyApi.followFeeds(id, String.valueOf(bean.createTime), bean.resourceId,
                    bean.type != 1001, 0);
        }
        return BabyApi.followFeeds(id, "", 0, false, 0);
    }

    @Override
    protected int parseResponse(final JSONObject response, final boolean is_refresh) {
        BeanList<CommonBean> dl = null;
        ListParser<CommonBean> parser = new ListParser<>();
        // A null response is an error. A missing list, or an empty one on load-more, gives 4 when
        // nothing is shown and an error otherwise. An empty list on refresh still reaches
        // bindItems.
        if (null == response)
            return errorState();
        if (response.has("list")) {
            dl = parser.parse(response, "list", CommonBeanParser.getInstance(), null, null);
        }
        if (null == dl || (0 == dl.size() && !is_refresh)) {
            if (null == adapter || adapter.isDataEmpty()) {
                return 4;
            } else {
                return errorState();
            }
        }

        // isLiked is set from likedIds before binding, so stars drawn at attach time match the
        // user's likes.
        for (CommonBean bean : dl) {
            bean.isLiked = likedIds.contains((int) bean.resourceId);
        }

        if (is_refresh) {
            refreshLayout.setRefreshing(false);
        }
        return bindItems(dl, is_refresh);
    }

    protected int bindItems(BeanList<CommonBean> datas, boolean isRefresh) {
        if (datas == null) return errorState();
        // Refresh pages go to the top and load-more pages to the end. Only a load-more page
        // updates hasMore.
        if (isRefresh) {
            adapter.insertData(0, datas);
        } else {
            adapter.appendData(datas);
        }
        if (!datas.hasMore()) {
            if (isRefresh) {
                if (datas == null || 0 == datas.size()) {
                    // An empty refresh with no further data shows a message that the list is
                    // already up to date.
                    Logger.show("已经是最新的数据");
                }
            } else {
                if (adapter.getItemCount() > 0) {
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    adapter.setHasMore(false);
                }
                hasMore = false;
                this.adapter.setHasMore(hasMore);
            }
        } else if (!isRefresh) {
            hasMore = true;
            this.adapter.setHasMore(hasMore);
        }

        // Returns 4 while the adapter is still empty and 2 otherwise.
        if (adapter.isDataEmpty()) {
            return 4;
        }

        // The first non-empty bind posts DelayedPlayRunnable 200 ms later.
        if (needsInitialScroll) {
            needsInitialScroll = false;
            recyclerView.postDelayed(new DelayedPlayRunnable(this), 200);
        }

        return 2;
    }

    /**
     * Set to false on the first non-empty bind, so later pages never post the delayed play again.
     */
    private boolean needsInitialScroll = true;

    @Override
    public void onStart() {
        super.onStart();
        // EventBus delivers ImageEvent and ProgressEvent here only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * onPause is its only reader.
     */
    private boolean inFullScreen = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgFromFullScreen(final ImageEvent event) {
        // A selected event carries a snapshot for the row at the event's id. Wide covers are
        // stretched to fit and others are cropped, and the bitmap is set on a posted runnable. Any
        // other event is the return from full screen.
        if (event != null && event.isSelected()) {
            View itemView = layoutManager.findViewByPosition(event.getId());
            if (itemView == null) return;
            if (event.getBitmap() != null) {
                final ImageView coverImage = (ImageView) itemView.findViewById(R.id.cover_image);
                if (coverImage.getWidth() > coverImage.getHeight()) {
                    coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                coverImage.post(new Runnable() {
                    @Override
                    public void run() {
                        coverImage.setImageBitmap(event.getBitmap());
                    }
                });
                LogUtil.info(TAG, "设置了截屏");
            }
        } else {
            // The row gets a fresh TextureView in temp_video_view. Once its surface is ready, the
            // shared player is bound to it and started, and a snapshot is scheduled.
            inFullScreen = false;
            if (mediaPlayer == null) return;
            final int pos = event.getId();
            final View item = layoutManager.findViewByPosition(pos);
            if (item == null) return;
            if (event.getBitmap() != null) {
                ((ImageView) item.findViewById(R.id.cover_image)).setImageBitmap(event.getBitmap());
            }
            ViewGroup container = (ViewGroup) item.findViewById(R.id.temp_video_view);
            // Each return inflates a new TextureView, so the player always draws on a surface
            // created after the full-screen activity closed.
            container.removeAllViews();
            final TextureView view = (TextureView) getInflater().inflate(R.layout.include_texture_view, null);
            container.addView(view);
            view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    mediaPlayer.setSurface(new Surface(surfaceTexture));
                    try {
                        mediaPlayer.start();
                    } catch (Exception e) {
                    }
                    scheduleScreenshot(view, pos, event, item);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            });
        }
    }

    final void scheduleScreenshot(final TextureView video, final int position, final ImageEvent event, final View item) {
        // After 50 ms it grabs the frame at a quarter of the view size (a 1080x608 view gives
        // 270x152), marks the event selected and reposts it, so onMsgFromFullScreen sets it as the
        // cover. The cover is then shown and the player's surface detached.
        video.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (event != null) {
                    event.setId(position); event.setLoading(false);
                    event.setWidth(video.getWidth() / 4);
                    event.setHeight(video.getHeight() / 4);
                    Bitmap bitmap = video.getBitmap(event.getWidth(), event.getHeight());
                    event.setSelected(true);
                    event.setBitmap(bitmap);
                    EventBus.getDefault().post(event);
                    ImageView img = item.findViewById(R.id.cover_image);
                    if (img != null) {
                        img.setVisibility(View.VISIBLE);
                    }
                    if (mediaPlayer != null) {
                        mediaPlayer.setSurface(null);
                    }
                }
            }
        }, 50);
    }

    private Matrix computeTransform(int pos, View v) {
        CommonBean bean = adapter.getData().get(pos);
        final int screenWidth = v.getWidth();
        final int screenHeight = v.getHeight();
        // Scale vertically so the video keeps its aspect ratio
        float videoWidth, videoHeight;
        float scaleX, scaleY;
        videoWidth = bean.width;
        videoHeight = bean.height;
        // Scales y by (videoHeight/viewHeight)/(videoWidth/viewWidth) about the view's vertical
        // middle. For example, a 640x480 video in a 640x360 view gives scaleX 1 and scaleY 1.333,
        // so the picture is drawn 480 tall centred on y 180, 60 past each edge.
        scaleX = videoWidth / screenWidth;
        scaleY = videoHeight / screenHeight;
        Matrix mat = new Matrix();
        mat.postScale(1f, scaleY / scaleX, 0, screenHeight / 2);
        return mat;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_PlayUserVideo(ProgressEvent.PositionEvent play) {
        if (play != null && adapter == null) {
        }
    }
}
