/*
 * Plays one short video as its own page. It binds the bean's cover, author info and share and
 * praise counts, and plays the bean's url in a looping PLVideoTextureView. Playback starts only
 * while the page is marked visible and a url is set. It is triggered from bindData, onResume,
 * visibility changes and ClickEnd events, and paused by ClickStart, loss of visibility and onStop.
 * The fragment is registered with EventBus between onCreateView and onDestroyView, and praise and
 * follow go through UserManager.requireLogin callbacks. verifyVideoMd5 hashes the cached video
 * file on a worker pool and logs whether it matches the bean's MD5.
 */
package com.melnodex.child.story.ui.frg.svideo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.file.Md5Utils;
import com.melnodex.base.io.PathUtils;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.AnalysisMgr;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.TimeUtils.FormatUtils;
import com.melnodex.child.story.data.mgr.DataPathMgr;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.ClickEvent;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.util.imageloader.DisplayOptions;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;
import com.melnodex.child.story.ui.view.LikeLayout;
import com.melnodex.core.callback.PraiseResultListener;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.ui.utils.ViewUtils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SVideoViewPlayFrg extends Fragment implements View.OnClickListener {
    static String TAG = "svideo";

    /**
     * Page index, copied into bean.position by bindData.
     */
    private int position;
    CommonBean bean;

    PLVideoTextureView videoView;

    private TextView nameView;
    private TextView descView;
    private ImageView coverView;
    private ImageView avatarView;
    ImageView followButton;
    private TextView shareCountView;
    private TextView praiseCountView;

    private LikeLayout likeLayout;

    ImageView pausedIcon;

    long userUid;

    /**
     * When true, the author info, counts and follow button are hidden and no play stat or
     * DetailInfo is sent from reportPlayStat.
     */
    private boolean hideInfo = false;
    /**
     * Called with the author uid when the avatar is tapped; may be null.
     */
    private SVideoPlayerFrg.AvatarClickListener praiseListener = null;
    /**
     * Source path sent with play stats and sharing; play stats fall back to "user_rank" when it is
     * null.
     */
    private String source = "unknown";
    private int parentRid = 0;
    private int parentRootId = 0;

    /**
     * Set in bindData; while it is empty, startPlayIfVisible never starts the player.
     */
    private String playUrl;
    private DisplayOptions imageOptions = new DisplayOptions.Builder().cacheInMemory(true).cacheMode(DisplayOptions.CacheMode.DEFAULT).build();

    /**
     * Values are stored in plain fields, not in the fragment's arguments.
     */
    public static SVideoViewPlayFrg newInstance(int position, CommonBean bean, boolean hideInfo, String source, int parentRid, int parentRootId, SVideoPlayerFrg.AvatarClickListener listener) {
        SVideoViewPlayFrg frg = new SVideoViewPlayFrg();
        frg.position = position;
        frg.bean = bean;
        frg.hideInfo = hideInfo;
        frg.source = source;
        frg.parentRid = parentRid;
        frg.parentRootId = parentRootId;
        frg.praiseListener = listener;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered each time a view is created and unregistered in onDestroyView. bindViews must
        // come first, because bindData writes into the views it finds.
        EventBus.getDefault().register(this);
        View root = inflater.inflate(R.layout.item_video_view, container, false);
        bindViews(root);
        bindData();
        return root;
    }

    /**
     * Built on first use and reused for the rest of the fragment's life.
     */
    private AVOptions avOptions = null;

    private AVOptions createAvOptions() {
        if (avOptions == null) {
            avOptions = new AVOptions();
            // Up to 5 retries when opening the stream and a 5000 ms timeout. The cache directory
            // is the same one getVideoCachePath looks in for the MD5 check.
            avOptions.setInteger("open-retry-times", 5);
            // the unit of timeout is ms
            avOptions.setInteger("timeout", 5000);
            avOptions.setInteger("live-streaming", 0);
            avOptions.setInteger("mediacodec", 2);
            avOptions.setInteger("log-level", 5);
            avOptions.setString("cache-dir", DataPathMgr.getDir(20));
        }
        return avOptions;
    }

    /**
     * Finds the views and picks the player's display mode from the snapshot size. For example,
     * 1280x720 gets mode 1, while 720x1280, a square or a zero size gets mode 2 with a
     * center-cropped cover.
     */
    private void bindViews(View root) {
        coverView = (ImageView) ViewUtils.findView(root, R.id.cover_image);
        nameView = (TextView) ViewUtils.findView(root, R.id.tv_uname);
        descView = (TextView) ViewUtils.findView(root, R.id.tv_desc);
        avatarView = (ImageView) ViewUtils.findView(root, R.id.cv_avatar);
        shareCountView = (TextView) ViewUtils.findView(root, R.id.tv_share_count);
        praiseCountView = (TextView) ViewUtils.findView(root, R.id.tv_praise_count);

        videoView = (PLVideoTextureView) ViewUtils.findView(root, R.id.video_view);
        // landscape snapshots keep their ratio, everything else fills the view
        if (bean != null && bean.snapHeight != 0 && bean.snapWidth != 0 && bean.snapWidth > bean.snapHeight) {
            videoView.setDisplayAspectRatio(1);
        } else {
            videoView.setDisplayAspectRatio(2);
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        pausedIcon = (ImageView) ViewUtils.findView(root, R.id.iv_video_paused);
        likeLayout = (LikeLayout) ViewUtils.findView(root, R.id.layout_ctrl);

        videoView.setAVOptions(createAvOptions());
        // The player is given the cover view to show alongside the video.
        videoView.setCoverView(coverView);
        followButton = (ImageView) ViewUtils.findView(root, R.id.iv_user_follow);
    }

    /**
     * Runs only when the bean has a known MD5 and its cache file already exists; isBufferStart
     * only changes the log line.
     */
    private void verifyVideoMd5(boolean isBufferStart) {
        if (bean == null || StringUtils.isEmpty(bean.mMD5)) {
            return;
        }
        AppLog.e(TAG, "checkVideoMd5, rid:" + bean.resourceId + ", fromBufferListener:" + isBufferStart);
        String path = getVideoCachePath(bean);

        final File file = new File(path);
        if (!file.exists()) {
            return;
        }
        final int rid = bean.resourceId;
        final String vmd5 = bean.mMD5;
        checkMd5Async(file, rid, vmd5);
    }

    /**
     * Hashes on the NET pool, so the file read stays off the calling thread. A match or mismatch
     * is logged and sent as an "equal" or "notequal" event label, and an empty hash sends nothing.
     */
    private void checkMd5Async(final File file, final int rid, final String vmd5) {
        DuoThreadPool.execute(DuoThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                final String md5 = Md5Utils.fileMd5(file);
                if (!StringUtils.isEmpty(md5) && !StringUtils.isEmpty(vmd5)) {
                    if (md5.equals(vmd5)) {
                        AppLog.i(TAG, "check md5 equals, calMd5:" + md5 + ", vmd5:" + vmd5);
                        ShareHelper.onEventWithLabel("svideo_check_md5", "equal");
                    } else {
                        ShareHelper.onEventWithLabel("svideo_check_md5", "notequal");
                        AppLog.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!check md5 not equals, calMd5:" + md5 + ", vmd5:" + vmd5);
                    }
                }
            }
        });
    }

    /**
     * The cache file name is the url-derived name plus ".mp4", in the same directory as the
     * player's cache-dir option.
     */
    private String getVideoCachePath(CommonBean bean) {
        String name = buildCacheName(bean);
        String path = PathUtils.join(DataPathMgr.getDir(20), name + ".mp4");
        return path;
    }

    // Turns the play url into a file name: scheme dropped, slashes replaced.
    private String buildCacheName(CommonBean bean) {
        String res = "";

        try {
            res = bean.getPlayUrl();
            AppLog.d(TAG, "org : " + res);
            if (!StringUtils.isEmpty(res)) {
                if (res.startsWith("http://")) {
                    res = res.substring(7);
                    AppLog.d(TAG, "http : " + res);
                } else if (res.startsWith("https://")) {
                    res = res.substring(8);
                    AppLog.d(TAG, "https : " + res);
                }
                res = res.replace("/", "-");
                AppLog.d(TAG, "res : " + res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private void bindData() {
        // Without a bean, no views are filled, no listeners are set and no url is given to the
        // player.
        if (bean == null) {
            return;
        }
        bean.position = position;
        // An empty snapshot clears the cover rather than leaving an earlier image.
        if (StringUtils.isEmpty(bean.snapshot)) {
            coverView.setImageDrawable(null);
        } else {
            ImageDisplayManager.getInstance().display(coverView, bean.snapshot, imageOptions);
        }
        if (hideInfo) {
            descView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            shareCountView.setVisibility(View.GONE);
            praiseCountView.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            descView.setText(bean.description);
            nameView.setText("@" + bean.authorName);
            if (!StringUtils.isEmpty(bean.userAvatar)) {
                ImageDisplayManager.getInstance().displayDefault(avatarView, bean.userAvatar);
            }
            shareCountView.setText(FormatUtils.formatCountOr(bean.shareCount, "分享", 100));
            DuoUser user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
                // The uid is kept so setUserVisibleHint can tell whether the user has changed
                // since binding.
                userUid = user.getUid();
            }
            if (user != null && user.isFollowing(bean.uid)) {
                // INVISIBLE keeps the button's space in the layout when the author is already
                // followed.
                followButton.setVisibility(View.INVISIBLE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }
            // The praise flag comes from the user's collection before the icon and count are
            // drawn.
            updatePraiseState(user);
            refreshPraiseCount();
        }

        videoView.setLooping(true);

        followButton.setOnClickListener(this);
        shareCountView.setOnClickListener(this);
        praiseCountView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        likeLayout.setOnLikeListener(new VideoLikeListener(this));
        likeLayout.setOnClickListener(new VideoTapListener(this));
        pausedIcon.setVisibility(View.GONE);
        // The path is set here, but playback begins now only if the page is already visible;
        // otherwise it waits for setUserVisibleHint(true).
        playUrl = bean.getPlayUrl();
        videoView.setVideoPath(playUrl);
        startPlayIfVisible();
    }

    /**
     * Rewrites isPraised from the user's collection; with no user it becomes false.
     */
    private void updatePraiseState(DuoUser user) {
        if (bean != null) {
            if (user != null && user.isCollected(bean.resourceId)) {
                bean.isPraised = true;
            } else {
                bean.isPraised = false;
            }
        }
    }

    final void refreshPraiseCount() {
        // Does nothing before views are bound or without a bean.
        if (praiseCountView == null || bean == null) {
            return;
        }
        praiseCountView.setCompoundDrawablesWithIntrinsicBounds(0, bean.isPraised ? R.drawable.icon_svideo_praise_checked : R.drawable.icon_svideo_praise_normal, 0, 0);
        praiseCountView.setText(FormatUtils.formatCount((long) bean.praiseCount));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_PlayUserVideo(AccountEvents.StateInfo msg) {
        if (msg == null)
            return;
        long uid = msg.getSince();
        // Only a state change for this page's author counts: active hides the follow button,
        // inactive shows it.
        if (bean != null && bean.uid == uid) {
            if (followButton != null) {
                followButton.setVisibility(msg.isActive() ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_StartPlay(ClickEvent.ClickEnd msg) {
        startPlayIfVisible();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_PausePlay(ClickEvent.ClickStart msg) {
        pausePlayer();
    }

    /**
     * Mirrors the last setUserVisibleHint value. It is false until the first true hint and cleared
     * in onDestroyView.
     */
    private boolean visibleToUser;

    @Override
    public void onResume() {
        super.onResume();
        startPlayIfVisible();
    }

    final void startPlayIfVisible() {
        // The isPlaying check stops repeated triggers (resume, visibility, ClickEnd) from
        // restarting the player or posting events again.
        if (!visibleToUser || videoView == null || videoView.isPlaying() || StringUtils.isEmpty(playUrl)) {
            return;
        }
        videoView.start();
        if (bean != null) {
            EventBus.getDefault().post(new AccountEvents.DetailInfo(bean.uid, bean.authorName, bean.userAvatar));
        }
        if (pausedIcon != null) {
            pausedIcon.setVisibility(View.GONE);
        }
        reportPlayStat();

    }

    /**
     * Limits the play stat to one report per fragment, although playback may start many times.
     */
    private boolean statReported = false;

    private void reportPlayStat() {
        if (!hideInfo) {
            if (!statReported) {
                AnalysisMgr.reportPlay(bean.resourceId, parentRid, parentRootId, 103, source != null ? source : "user_rank", SourceType.Melnodex);
                statReported = true;
            }
            if (bean != null) {
                EventBus.getDefault().post(new AccountEvents.DetailInfo(bean.uid, bean.authorName, bean.userAvatar));
            }
        }
    }

    private void pausePlayer() {
        // Pausing only while playing makes repeated calls harmless.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        pausePlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag is cleared first, so no later trigger can start the player. Playback is then
        // paused and stopped after unregistering.
        visibleToUser = false;
        EventBus.getDefault().unregister(this);
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility is recorded before the checks below, because startPlayIfVisible reads it.
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (visibleToUser) {
            DuoUser user = UserManager.getInstance().getCurrentUser();
            // Praise state is re-read only when the user uid differs from the one cached in
            // bindData, such as after a login.
            if (user != null && user.getUid() != userUid) {
                updatePraiseState(user);
                refreshPraiseCount();
            }
            startPlayIfVisible();
        } else {
            pausePlayer();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every click is ignored until the views are bound.
        if (videoView == null) {
            return;
        }
        switch (id) {
            case R.id.tv_share_count:
                ShareHelper.shareCommonBean(getActivity(), bean, source);
                break;
            case R.id.tv_praise_count:
                onPraiseClick();
                break;
            case R.id.cv_avatar:
                if (praiseListener != null) {
                    praiseListener.onAvatarClick(bean.uid);
                }
                break;
            case R.id.iv_user_follow:
                onFollowClick();
                break;
        }
    }

    private void onFollowClick() {
        // Following happens in VideoFollowLoginCallback, which UserManager.requireLogin receives.
        UserManager.getInstance().requireLogin(getActivity(), new VideoFollowLoginCallback(this));
    }

    final void onPraiseClick() {
        UserManager.getInstance().requireLogin(getActivity(), new VideoPraiseLoginCallback(this));
    }

    /**
     * Toggles praise on this page's bean and redraws the count view; no set of praised ids is kept
     * here. For result -2, a toast is shown before the toggle.
     */
    class PraiseCallback implements PraiseResultListener {
        @Override
        public void onResult(int result) {
            if (result == -2) {
                ToastUtils.show("已达到点赞上限");
            }
            if (bean.isPraised) {
                // The count is clamped at zero, so 0 stays 0 on an unpraise.
                bean.praiseCount = Math.max(bean.praiseCount - 1, 0);
            } else {
                bean.praiseCount++;
            }
            // The flag flips after the count change, so the branch above reads the state from
            // before the tap.
            bean.isPraised = !bean.isPraised;
            refreshPraiseCount();
        }

        public void onCancel() {

        }
    }
}
