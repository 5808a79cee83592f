/*
 * Plays one short video on a swipeable page with the Aliyun player drawing into a TextureView,
 * with an overlay for author, description, share, like and follow. getPlayer creates the player
 * lazily, then sets looping, caching and listeners. playVideo starts only when the page is
 * visible, a player exists, bindData has set the URL and a Surface has been made from the texture.
 * Both surface availability and setUserVisibleHint(true) post playVideo(true) after 300 ms. The
 * player's state callback caches its state in playerState, which drives pause and resume; likes
 * change the bean at once and PraiseCallback undoes them on error.
 */
package com.melnodex.child.story.ui.frg.svideo;

import android.animation.ValueAnimator;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.data.TimeUtils.FormatUtils;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.event.ClickEvent;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.util.imageloader.DisplayOptions;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.LikeLayout;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import lib.common.core.callback.Callback;
import base.lib.app.callback.ErrorCallback;
import com.melnodex.base.utils.StringUtils;
import base.common.widget.view.ViewAnimUtils;
import lib.common.ui.view.ViewFinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SVideoViewPlayAliFrgT extends Fragment implements View.OnClickListener {

    private static final String TAG = SVideoViewPlayAliFrgT.class.getSimpleName();
    /**
     * Uid the like state was last computed for; togglePraise and setUserVisibleHint compare it
     * with the current user to spot an account change. It stays 0 until a logged-in user is seen.
     */
    private long currentUserId;
    /**
     * Set by setUserVisibleHint and cleared in onDestroyView; playVideo and the prepared callback
     * it installs refuse to start while it is false.
     */
    private boolean isVisibleToUser;
    private int listPosition;
    private ImageView ivCover;
    /**
     * The bound item: isNew holds the liked state, listIndex the like count shown plus one, and
     * createTime is the key for follow actions, follow events and avatar clicks.
     */
    private CommonBean videoBean;
    private TextView tvUserName;
    private TextView tvDesc;
    private ImageView ivAvatar;
    private TextView tvShareCount;
    private TextView tvPraiseCount;
    private ImageView ivPaused;
    private LikeLayout likeLayout;
    private ImageView ivFollow;

    /**
     * Besides hiding the overlay views, true also stops reportPlayEvent from logging or posting
     * anything.
     */
    private boolean hideOverlay = false;
    private TextureView textureView;
    private AliPlayer player;
    private Surface surface;
    /**
     * Passed to sharing and to the play log; reportPlayEvent replaces it with "user_rank" only
     * when it is null.
     */
    private String source = "unknown";
    private int rankIndex = 0;
    private int subIndex = 0;
    private String videoUrl;
    private SVideoPlayerFrgV2.PlayProgressListener avatarClickListener = null;
    /**
     * Set in onPause so onResume restarts playback only after a real pause, not on the first
     * resume.
     */
    private boolean pausedByLifecycle = false;
    /**
     * Last state delivered by the player's state listener; it is 0 until the first callback, so no
     * started or prepared check passes before then.
     */
    private int playerState;
    /**
     * Carries the delayed playVideo runnables; setUserVisibleHint(false) clears all of them.
     */
    private Handler handler = new Handler();
    private boolean isDestroyed = false;
    /**
     * Never reset, so the play log is sent at most once per fragment instance.
     */
    private boolean hasReported = false;

    private DisplayOptions displayOptions = new DisplayOptions.Builder().cacheInMemory(true).cacheMode(DisplayOptions.CacheMode.DEFAULT).build();

    /**
     * Stores the values straight into fields, not into an arguments Bundle.
     */
    public static SVideoViewPlayAliFrgT newInstance(int position, CommonBean videoBean, boolean hideOverlay, String source, int rankIndex, int subIndex,
                                                    SVideoPlayerFrgV2.PlayProgressListener avatarClickListener) {
        final SVideoViewPlayAliFrgT fragment = new SVideoViewPlayAliFrgT();
        fragment.listPosition = position;
        fragment.videoBean = videoBean;
        fragment.hideOverlay = hideOverlay;
        fragment.source = source;
        fragment.rankIndex = rankIndex;
        fragment.subIndex = subIndex;
        fragment.avatarClickListener = avatarClickListener;
        return fragment;
    }

    /**
     * Requires login, then toggles the like. When the account changed since the last sync, the
     * like state is first recomputed for the new user: if that user already liked the video
     * nothing is sent, otherwise it is liked. For the same user isNew simply flips. Example: same
     * user, isNew false, listIndex 4 gives isNew true, collectVideo, listIndex 5, and the view
     * shows 6.
     */
    private void togglePraise() {
        UserManager.getInstance().requireLogin(getActivity(), new Callback<DuoUser>() {
            @Override
            public DuoUser call(DuoUser user, Object extra) {
                // a like request is only sent when the like state really changes
                boolean needRequest;
                // An account change puts the new user's stored like state in place before deciding
                // whether a request is needed.
                if (currentUserId != user.getUid()) {
                    final boolean oldState = videoBean.isNew;
                    updateLikeState(user);
                    currentUserId = user.getUid();
                    needRequest = !videoBean.isNew;
                    if (needRequest) {
                        videoBean.isNew = true;
                    }
                } else {
                    // Same account: flip the state and always send the matching collect or
                    // uncollect request.
                    videoBean.isNew = !videoBean.isNew;
                    needRequest = true;
                }
                final PraiseCallback praiseCallback = new PraiseCallback();
                if (videoBean.isNew) {
                    if (needRequest) {
                        user.collectVideo(videoBean.resourceId, praiseCallback);
                        videoBean.listIndex++;
                    }
                } else {
                    // Unliking lowers the count but floors it at 0, so it never goes negative.
                    user.uncollectVideo(videoBean.resourceId, praiseCallback);
                    videoBean.listIndex = Math.max(videoBean.listIndex - 1, 0);
                }
                updatePraiseView();
                return user;
            }
        });
    }

    /**
     * The view shows listIndex + 1; e.g. listIndex 0 is displayed as formatCount(1). Null checks
     * cover calls made before findViews has bound the views.
     */
    private void updatePraiseView() {
        if (tvPraiseCount != null && videoBean != null) {
            tvPraiseCount.setCompoundDrawablesWithIntrinsicBounds(0, videoBean.isNew ? R.drawable.icon_svideo_praise_checked : R.drawable.icon_svideo_praise_normal, 0, 0);
            tvPraiseCount.setText(FormatUtils.formatCount(videoBean.listIndex + 1));
        }
    }

    /**
     * Undoes the optimistic change togglePraise made once the request fails. Example: a failed
     * like left isNew true and listIndex 5, so onError brings it back to 4 and false.
     */
    private class PraiseCallback implements ErrorCallback {

        @Override
        public void onError(int errorCode) {
            // Error code -2 also shows a toast; the rollback below runs for every error code.
            if (errorCode == -2) {
                ToastUtil.showMessage("已达到点赞上限");
            }
            if (videoBean.isNew) {
                videoBean.listIndex = Math.max(videoBean.listIndex - 1, 0);
            } else {
                videoBean.listIndex++;
            }
            videoBean.isNew = !videoBean.isNew;
            updatePraiseView();
        }

        @Override
        public void success() {

        }
    }

    /**
     * Starts playback. needReset true stops the player, sets the URL source, prepares it and
     * starts on prepare. needReset false just resumes with start().
     */
    private void playVideo(boolean needReset) {
        final AliPlayer aliPlayer = getPlayer();
        // Skips a restart when already started; surface is null until onSurfaceTextureAvailable
        // and again after the texture is destroyed.
        if (!isVisibleToUser || aliPlayer == null || getPlayerState() == IPlayer.started || StringUtils.isEmpty(videoUrl) || this.surface == null) {
            return;
        }
        // The surface is rebound on each call because onSurfaceTextureDestroyed detaches it from
        // the player.
        aliPlayer.setSurface(surface);
        if (needReset) {
            aliPlayer.stop();
            final UrlSource urlSource = new UrlSource();
            urlSource.setUri(videoUrl);
            aliPlayer.setDataSource(urlSource);
            aliPlayer.prepare();
            // This replaces the logging prepared listener set in getPlayer, and starts only if the
            // page is still visible once prepared.
            aliPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                @Override
                public void onPrepared() {
                    if (isVisibleToUser) {
                        aliPlayer.start();
                    }
                }
            });
            ShareHelper.onEventWithLabel("ali_player", "onStart");
        } else {
            aliPlayer.start();
        }
        // Announces the author info; reportPlayEvent posts the same event again when the overlay
        // is shown.
        if (videoBean != null) {
            EventBus.getDefault().post(new AccountEvents.DetailInfo(videoBean.createTime, videoBean.subtitle, videoBean.extraTitle));
        }
        if (ivPaused != null) {
            ivPaused.setVisibility(View.GONE);
        }
        reportPlayEvent();
    }

    /**
     * Requires login, then follows the author keyed by createTime. On success the follow icon is
     * hidden with INVISIBLE, so it keeps its layout space.
     */
    private void followUser() {
        UserManager.getInstance().requireLogin(getActivity(), new Callback<DuoUser>() {
            @Override
            public DuoUser call(DuoUser user, Object extra) {
                if (user == null) {
                    return user;
                }
                user.follow(videoBean.createTime, new ErrorCallback() {
                    @Override
                    public void onError(int errorCode) {
                        ToastUtil.show("关注失败，请稍后再试");
                    }

                    @Override
                    public void success() {
                        ToastUtil.show("关注成功");
                        ivFollow.setVisibility(View.INVISIBLE);
                    }
                });
                return user;
            }
        });

    }

    /**
     * Pauses only from the started or prepared state; any other cached state leaves the player
     * alone.
     */
    private void pausePlayer() {
        final IPlayer aliPlayer = getPlayer();
        if (aliPlayer != null && (getPlayerState() == IPlayer.started
                || getPlayerState() == IPlayer.prepared)) {
            aliPlayer.pause();
        }
    }

    private AliPlayer getPlayer() {
        if (player != null) {
            return player;
        }
        // Returns null before the fragment is attached or after its view is destroyed, and every
        // caller checks for that.
        if (getActivity() == null || isDestroyed) {
            return null;
        }
        // Listeners and config are set only here, once per player, and getPlayer keeps returning
        // this instance until onDestroyView releases it.
        player = AliPlayerFactory.createAliPlayer(getActivity());
        player.setLoop(true);
        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                ShareHelper.onEventWithLabel("ali_player", "onCompletion");
            }
        });
        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                final int errorCode = errorInfo.getCode().getValue();
                final String extra = errorInfo.getExtra();
                // Errors that arrive after onDestroyView are only logged; otherwise they are
                // logged and sent to analytics, with no change to the UI.
                if (isDestroyed) {
                    Logger.e(TAG, "onError, " + errorCode + "--->" + extra);
                    Logger.e(TAG, "onError, mvFrag 已经退出，不在处理错误");
                    return;
                }
                Logger.e(TAG, "onError, code:" + errorCode + " extra:" + extra
                        + " msg:" + errorInfo.getMsg());
                ShareHelper
                        .onEventWithLabel("ali_player", "onError code: " + errorCode + " msg:" + errorInfo.getMsg());
            }
        });
        player.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                // The cover stays visible until the first video frame is drawn.
                ivCover.setVisibility(View.GONE);
            }
        });
        // Only logs; playVideo(true) swaps in its own prepared listener that starts playback.
        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                Logger.e(TAG, "onPrepared");
                ShareHelper.onEventWithLabel("ali_player", "onPrepared");
            }
        });
        player.setOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {

            }
        });
        player.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int i) {
                // Stored before the isDestroyed check, so the cached state stays current even
                // after the view is gone.
                playerState = i;
                Logger.d(TAG, "onStateChanged state: " + i);
                if (isDestroyed) {
                    Logger.e(TAG, "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                    return;
                }
                if (i == IPlayer.completion) {
                    Logger.d(TAG, "mv complete");
                }
            }
        });
        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                if (infoBean.getCode() == InfoCode.SwitchToSoftwareVideoDecoder) {
                    ShareHelper.onEventWithLabel("ali_player",
                            "SwitchToSoftwareVideoDecoder");
                }
                if (infoBean.getCode() != InfoCode.BufferedPosition
                        && infoBean.getCode() != InfoCode.CurrentPosition) {
                    Logger.d(TAG, "onInfo code:" + infoBean.getCode()
                            + "   value:" + infoBean.getExtraValue());
                }
            }
        });
        // findViews applies the same sortOrder versus extraCount comparison to the cover, so cover
        // and video use matching fit or fill modes.
        if (videoBean != null && videoBean.sortOrder > videoBean.extraCount) {
            player.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT);
        } else {
            player.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL);
        }
        // Reads the player's current config, changes only mMaxDelayTime to 5000, and writes it
        // back.
        final PlayerConfig config = player.getConfig();
        config.mMaxDelayTime = 5000;
        player.setConfig(config);

        // Cache duration is capped at Integer.MAX_VALUE, which leaves the 200 MB size cap as the
        // working limit; files go in StoragePaths.getDir(20).
        final CacheConfig cacheConfig = new CacheConfig();
        cacheConfig.mEnable = true;
        cacheConfig.mMaxDurationS = Integer.MAX_VALUE;
        cacheConfig.mDir = StoragePaths.getDir(20);
        cacheConfig.mMaxSizeMB = 200;
        player.setCacheConfig(cacheConfig);
        return player;
    }

    private int getPlayerState() {
        return playerState;
    }

    /**
     * Registers for EventBus here and unregisters in onDestroyView. findViews must run before
     * bindData, which uses the views, and both before initTextureView. isDestroyed is reset so
     * getPlayer can create a new player after an earlier onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        isDestroyed = false;
        final View view = inflater.inflate(R.layout.item_video_view_ali_textureview, container, false);
        findViews(view);
        bindData();
        initTextureView();
        return view;
    }

    /**
     * Fills the overlay from videoBean and wires the click and like handlers. It ends by setting
     * videoUrl, and playVideo returns early until that has happened. With hideOverlay, the like
     * state and currentUserId are not computed here.
     */
    private void bindData() {
        if (videoBean == null) {
            return;
        }
        videoBean.state = listPosition;
        // extraNote serves as the cover image URL; an empty value clears the cover.
        if (StringUtils.isEmpty(videoBean.extraNote)) {
            ivCover.setImageDrawable(null);
        } else {
            ImageDisplayManager.getInstance().display(ivCover, videoBean.extraNote, displayOptions);
        }
        if (hideOverlay) {
            tvDesc.setVisibility(View.GONE);
            tvUserName.setVisibility(View.GONE);
            ivAvatar.setVisibility(View.GONE);
            tvShareCount.setVisibility(View.GONE);
            tvPraiseCount.setVisibility(View.GONE);
            ivFollow.setVisibility(View.GONE);
        } else {
            tvDesc.setVisibility(View.VISIBLE);
            tvUserName.setVisibility(View.VISIBLE);
            tvDesc.setText(videoBean.extraSubLabel);
            tvUserName.setText("@" + videoBean.subtitle);
            if (!StringUtils.isEmpty(videoBean.extraTitle)) {
                ImageDisplayManager.getInstance().displayDefault(ivAvatar, videoBean.extraTitle);
            }
            tvShareCount.setText(FormatUtils.formatCountOr(videoBean.loadCount, "分享", 100));
            DuoUser currentUser = UserManager.getInstance().getCurrentUser();
            if (currentUser != null) {
                currentUserId = currentUser.getUid();
            }
            // Already following the author hides the follow button, using INVISIBLE so the layout
            // does not shift.
            if (currentUser != null && currentUser.isFollowing(videoBean.createTime)) {
                ivFollow.setVisibility(View.INVISIBLE);
            } else {
                ivFollow.setVisibility(View.VISIBLE);
            }
            updateLikeState(currentUser);
            updatePraiseView();
        }
        ivFollow.setOnClickListener(this);
        tvShareCount.setOnClickListener(this);
        tvPraiseCount.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        // The like gesture only adds likes: it does nothing when the video is already liked or no
        // user is logged in, so it never opens a login prompt.
        likeLayout.setOnLikeListener(new Callback<Object>() {
            @Override
            public Object call(Object result, Object extra) {
                if (videoBean.isNew || UserManager.getInstance().getCurrentUser() == null) {
                    return null;
                }
                togglePraise();
                return null;
            }
        });
        // A tap toggles pause and play, using the cached playerState rather than asking the
        // player.
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final IPlayer aliPlayer = getPlayer();
                if (aliPlayer == null) {
                    return;
                }
                if (getPlayerState() == IPlayer.started
                        || getPlayerState() == IPlayer.prepared) {
                    aliPlayer.pause();
                    ivPaused.setVisibility(View.VISIBLE);
                    //播放按钮的渐变效果及画面的扩张
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(100, 0);
                    valueAnimator.setTarget(ivPaused);
                    valueAnimator.setDuration(200).start();
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int curValue = (Integer) animation.getAnimatedValue();
                            ViewAnimUtils.setScaleX(ivPaused, (float) (1 + 0.01 * curValue));
                            ViewAnimUtils.setScaleY(ivPaused, (float) (1 + 0.01 * curValue));
                            ViewAnimUtils.setAlpha(ivPaused, 1 - curValue * 0.004f);
                        }
                    });
                } else {
                    // From any state other than started or prepared, such as paused, a tap calls
                    // start() and hides the pause icon.
                    aliPlayer.start();
                    ivPaused.setVisibility(View.GONE);
                }
            }
        });
        ivPaused.setVisibility(View.GONE);
        videoUrl = videoBean.getBaseUrl();
    }

    /**
     * Creates the player early, then waits for the texture. Once it is available a Surface is made
     * from it and playVideo(true) is posted after 300 ms.
     */
    private void initTextureView() {
        getPlayer();
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width, int height) {
                Logger.d(TAG, "surfaceCreated");
                if (getPlayer() != null) {
                    createSurface(surfaceTexture);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playVideo(true);
                        }
                    }, 300);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                Logger.d(TAG, "surfaceDestroyed");
                if (player != null) {
                    player.setSurface(null);
                }
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
    }

    /**
     * A null user or an uncollected resource gives isNew false.
     */
    private void updateLikeState(DuoUser user) {
        if (videoBean == null) {
            return;
        }
        if (user != null && user.isCollected(videoBean.resourceId)) {
            videoBean.isNew = true;
        } else {
            videoBean.isNew = false;
        }
    }

    /**
     * Order matters: clearing visibility makes any delayed playVideo still pending return, and
     * isDestroyed makes late player callbacks only log. Releasing and nulling the player lets
     * getPlayer build a fresh one once the view is recreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isVisibleToUser = false;
        EventBus.getDefault().unregister(this);
        isDestroyed = true;
        final IPlayer aliPlayer = player;
        if (aliPlayer != null) {
            aliPlayer.stop();
            aliPlayer.release();
            player = null;
        }
    }

    private void findViews(View root) {
        ivCover = (ImageView) ViewFinder.find(root, R.id.cover_image);
        tvUserName = (TextView) ViewFinder.find(root, R.id.tv_uname);
        tvDesc = (TextView) ViewFinder.find(root, R.id.tv_desc);
        ivAvatar = (ImageView) ViewFinder.find(root, R.id.cv_avatar);
        tvShareCount = (TextView) ViewFinder.find(root, R.id.tv_share_count);
        tvPraiseCount = (TextView) ViewFinder.find(root, R.id.tv_praise_count);
        ivPaused = (ImageView) ViewFinder.find(root, R.id.iv_video_paused);
        likeLayout = (LikeLayout) ViewFinder.find(root, R.id.layout_ctrl);
        ivFollow = (ImageView) ViewFinder.find(root, R.id.iv_user_follow);
        textureView = (TextureView) ViewFinder.find(root, R.id.texture_view);
        // Same comparison as in getPlayer's scale mode, applied here to the cover image.
        if (videoBean != null && videoBean.sortOrder > videoBean.extraCount) {
            ivCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Pauses this page's video when a ClickStart event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_PausePlay(ClickEvent.ClickStart action) {
        pausePlayer();
    }

    /**
     * Updates the follow icon only when the event's author (getSince) matches this video's
     * createTime.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_PlayUserVideo(AccountEvents.StateInfo stateInfo) {
        if (stateInfo == null) {
            return;
        }
        final long since = stateInfo.getSince();
        if (videoBean != null && videoBean.createTime == since && ivFollow != null) {
            ivFollow.setVisibility(stateInfo.isActive() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Resumes without a reset; playVideo still checks visibility, URL and surface.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_StartPlay(ClickEvent.ClickEnd action) {
        playVideo(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        pausedByLifecycle = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pausedByLifecycle) {
            pausedByLifecycle = false;
            playVideo(false);
        }
    }

    /**
     * onStop pauses, and the flag set in onPause lets onResume restart playback.
     */
    @Override
    public void onStop() {
        super.onStop();
        pausePlayer();
    }

    /**
     * Visible pages refresh the like state when the account changed and post a reset play after
     * 300 ms. Hidden pages drop pending posts and pause.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            final DuoUser currentUser = UserManager.getInstance().getCurrentUser();
            // currentUserId is left unchanged here, so togglePraise still sees the account change
            // and handles its request logic.
            if (currentUser != null && currentUser.getUid() != this.currentUserId) {
                updateLikeState(currentUser);
                updatePraiseView();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playVideo(true);
                }
            }, 300);
        } else {
            // Drops pending delayed starts so a page swiped away does not start playing later.
            handler.removeCallbacksAndMessages(null);
            pausePlayer();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_user_follow:
                followUser();
                break;
            case R.id.cv_avatar: {
                if (avatarClickListener != null) {
                    // Hands the author key createTime to the listener.
                    avatarClickListener.onProgress(videoBean.createTime);
                }
                break;
            }
            case R.id.tv_share_count: {
                ShareHelper.shareCommonBean(getActivity(), videoBean, source);
                break;
            }
            case R.id.tv_praise_count: {
                togglePraise();
                break;
            }
        }
    }

    /**
     * Keeps an existing Surface, so repeated texture callbacks do not replace the one bound to the
     * player.
     */
    private void createSurface(SurfaceTexture surfaceTexture) {
        if (surface == null) {
            if (surfaceTexture != null) {
                surface = new Surface(surfaceTexture);
            }
        }
    }

    /**
     * Only pages showing the overlay log a play, and at most once each. A null source is logged as
     * "user_rank", and 103 and VideoSource.Melnodex are passed unchanged. The DetailInfo event is
     * posted on every call.
     */
    private void reportPlayEvent() {
        if (!hideOverlay) {
            if (!hasReported) {
                DownloadStats.sendPlayLogWithSource(videoBean.resourceId, rankIndex, subIndex, 103, source == null ? "user_rank" : source, VideoSource.Melnodex);
                hasReported = true;
            }
            if(videoBean != null) {
                EventBus.getDefault().post(new AccountEvents.DetailInfo(videoBean.createTime, videoBean.subtitle, videoBean.extraTitle));
            }
        }
    }
}
