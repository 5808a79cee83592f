/*
 * Builds and drives the player's control overlay and the content shown under the video. initViews
 * inflates the layout and routes clicks to onClick, and init then adds a recommendation grid whose
 * header holds the title, buy info and a horizontal episode strip. switchScreenMode flips between
 * a portrait layout, where the video is a 16:9 box at the top, and a landscape layout where the
 * video fills the root; refreshLayoutMode then resizes the buttons and adjustVideoLayout refits
 * the video surface. Playlist state lives in the player from PlayerLocator, and this view mirrors
 * it into videoAdapter. uiHandler hides the overlay after delays that the click handlers schedule,
 * and screenMode decides the behaviour of many methods.
 */
package com.melnodex.child.story.ui.view.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.constraint.Group;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.utils.ToastUtil;
import lib.core.ui.view.TextViewBinder;
import lib.common.ui.view.ViewFinder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.dlna.DLNAManager;
import com.melnodex.child.story.download.dialog.DownloadVideoDialog;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.player.PlayerManager;
import com.melnodex.child.story.ui.activity.DownloadMgtActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.activity.play.PlayStarActivity;
import com.melnodex.child.story.ui.adapter.pplay.RecAdapter;
import com.melnodex.child.story.ui.adapter.pplay.VideoAdapter;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.frg.down.DownMoreFrg;
import com.melnodex.child.story.buy.BuyHelper;
import com.melnodex.child.story.ui.util.PlayModeVWnd;
import com.melnodex.child.story.ui.util.QualityWnd;
import com.melnodex.child.story.ui.util.SpeedWnd;
import com.melnodex.child.story.ui.view.dialog.CastDevicePopup;
import com.melnodex.child.story.ui.view.dialog.VideoAlbumDialog;
import com.melnodex.child.story.ui.view.dialog.VideoDetailDialog;
import com.melnodex.child.story.util.DensityUtil;

import java.util.List;

/**
 * Controller plugin
 */
public class PlayerControlView extends PlayerBaseView {
    // 屏幕模式
    private ScreenMode screenMode = ScreenMode.Small;

    // views
    private ImageView shareButton, favButton, downloadHeaderButton, shareHeaderButton, fullScreenButton;
    /**
     * Title that only shows in full screen. refreshLayoutMode toggles it and updatePlaylist fills
     * it with the current bean's title.
     */
    private TextView titleFullView;
    /**
     * updatePlaylist gives preButton a disabled icon when hasValidMedia is false.
     */
    private ImageView preButton, nextButton;

    /**
     * controlView is the video area that switchScreenMode re-constrains. controlContainer holds
     * the overlay buttons, and its visibility is what onClick checks to toggle them.
     */
    private View controlView, controlContainer;

    /**
     * Set once by updateStatusBarMargin. It is the top margin in small mode and is subtracted in
     * getControlHeight.
     */
    private int statusBarHeight;
    /**
     * Any message, whatever its what value, hides the overlay, the lock, the three picker windows
     * and the next tips. Senders clear pending messages first, so only the most recent delay takes
     * effect.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setControlsVisible(false);
            setLockVisible(false);

            // Open pickers close together with the overlay, so none stays on screen without its
            // controls.
            QualityWnd.dismissIfShowing();
            SpeedWnd.dismissIfShowing();
            PlayModeVWnd.dismissCurrent();
            setTipsVisible(false);
        }
    };

    // ad
    private ViewGroup adContainer;

    // download
    private View downloadContainer;
    /**
     * Non-null only while a download fragment is attached. hideDownloadFrag removes it and then
     * clears this field.
     */
    private DownMoreFrg downMoreFrag;

    // views
    private CommonBean currentBean;
    /**
     * resourceId of the bean shown in the header. The grid click handler compares against it to
     * ignore taps on that same item, and showDownloadFrag passes it on.
     */
    private int currentId;
    /**
     * One-pixel line whose constraints switchScreenMode rewrites for each mode.
     */
    private View seekPosView;
    private RecyclerView bottomRecyclerView;
    private TextView nameView;
    private TextView desView;
    private TextView albumNumsView;
    private Group buyGroup;
    private TextView buyInfoView;
    private RecyclerView videosRecyclerView;
    private RecAdapter recAdapter;
    private VideoAdapter videoAdapter;
    private LinearLayoutManager videoLayoutManager;
    /**
     * Written by updateAudioButton. refreshLayoutMode reads it to decide whether the overlay
     * download button shows in full screen.
     */
    private boolean isMelnodexContent = true;
    /**
     * Bean given to the constructor. toggleFavorite passes it to FeedItemActions as the source, or
     * an empty CommonBean when it is null.
     */
    private CommonBean initBean;

    /**
     * Both dialogs are created on first use and then reused, so the window height computed at
     * creation stays fixed afterwards.
     */
    private VideoAlbumDialog albumPopup;
    private VideoDetailDialog detailPopup;

    /**
     * Only stores the bean. No view exists until init runs.
     */
    public PlayerControlView(Activity activity, PlayerController controller, CommonBean bean) {
        super(activity, controller);
        initBean = bean;
    }

    /**
     * Lazily creates the episode dialog at the bottom of the screen, at AppConfig.WIDTH. Its
     * height is the space below the video, for example a 1920px root minus a 608px video minus a
     * 72px status bar gives 1240. A result of zero or less falls back to WRAP_CONTENT.
     */
    protected VideoAlbumDialog getAlbumPopup() {
        if (albumPopup == null) {
            albumPopup = new VideoAlbumDialog(activity);
            Window win = albumPopup.getWindow();
            win.setGravity(Gravity.BOTTOM);
            win.setWindowAnimations(R.style.mypopwindow_anim_style);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = AppConfig.WIDTH;
            // getControlHeight is evaluated twice, and both calls read the same view heights.
            lp.height = getControlHeight() > 0 ? getControlHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
        }

        return albumPopup;
    }

    /**
     * Same lazy bottom-sheet setup as getAlbumPopup, so the detail dialog covers the same area
     * below the video.
     */
    protected VideoDetailDialog getDetailPopup() {
        if (detailPopup == null) {
            detailPopup = new VideoDetailDialog(activity);
            Window win = detailPopup.getWindow();
            win.setGravity(Gravity.BOTTOM);
            win.setWindowAnimations(R.style.mypopwindow_anim_style);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = AppConfig.WIDTH;
            lp.height = getControlHeight() > 0 ? getControlHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
        }
        return detailPopup;
    }

    /**
     * Small mode opens the speed picker as a bottom sheet, and full screen opens it on the right
     * side.
     */
    @Override
    protected SpeedWnd.SpeedType getSpeedShowType() {
        return screenMode == ScreenMode.Small ? SpeedWnd.SpeedType.SHOW_TYPE_BOTTOM_NEW
                : SpeedWnd.SpeedType.SHOW_TYPE_RIGHT;
    }

    /**
     * The default quality passed back depends only on the current screen mode.
     */
    @Override
    protected int getDefaultQuality() {
        return screenMode == ScreenMode.Small ? 6 : 5;
    }

    /**
     * A loaded page is appended to the player's list and to the strip in the same order. An index
     * that matched in both before still matches after.
     */
    @Override
    public void setDataCallback(FilterableList<CommonBean> data) {
        PlayerLocator.getPlayer().appendList(data);
        videoAdapter.addData(data);
    }

    // 初始化播放器视图
    @Override
    protected void init() {
        // The order matters. initViews creates pluginRoot and every view that the later steps and
        // resetState's setControlsVisible read.
        initViews();
        initListeners();
        initRecyclerView();
        updateStatusBarMargin();
        resetState();
    }

    /**
     * Small mode goes to normal landscape and full screen goes to portrait. This entry point never
     * requests reverse landscape.
     */
    public void toggleFullScreen() {
        switchScreenMode(false);
    }

    /**
     * Once the duration is known, the overlay shows, the lock hides and any pending auto-hide is
     * dropped, so the overlay stays until the next tap.
     */
    @Override
    public void setTotalTime(int milloSecond) {
        super.setTotalTime(milloSecond);
        setControlsVisible(true);
        lockButton.setVisibility(View.GONE);
        uiHandler.removeCallbacksAndMessages(null);
    }

    // 根据屏幕方向切换屏幕模式
    public void onOrientationChanged(PlayStarActivity.Orientation orientation) {
        // handleFullScreen is true when the reported orientation already fits the mode. For
        // example, HORIZONTAL_REVERSE in Small mode is false, so the view switches to reverse
        // landscape. VERTICAL in Full mode is also false, so the view switches back to portrait.
        boolean handleFullScreen = (screenMode == ScreenMode.Full && (orientation == PlayStarActivity.Orientation.HORIZONTAL || orientation == PlayStarActivity.Orientation.HORIZONTAL_REVERSE)) ||
                (screenMode == ScreenMode.Small && orientation == PlayStarActivity.Orientation.VERTICAL);
        if (!handleFullScreen) {
            switchScreenMode(orientation == PlayStarActivity.Orientation.HORIZONTAL_REVERSE);
        }
    }

    /**
     * Switches to the opposite screen mode. The small branch requests landscape, pins the video
     * and ad containers to all four edges of the root and moves the seek line to the bottom. The
     * other branch requests portrait, makes the video a 16:9 top box and stacks the ad container
     * and the seek line under it. Both branches then refresh immersive flags, the surface and the
     * button layout.
     */
    public void switchScreenMode(boolean reverse) {
        // The controller receives the mode being left, because screenMode is only reassigned
        // inside the branch below.
        if (controller != null) {
            controller.setScreenMode(screenMode);
        }

        if (screenMode == ScreenMode.Small) {
            if (reverse) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // setImmersive later sets the fullscreen window flag, so the status-bar top margin
            // used in portrait is removed.
            setTopMargin(0);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.connect(controlView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            constraintSet.connect(controlView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            constraintSet.connect(controlView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(controlView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

            constraintSet.connect(adContainer.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            constraintSet.connect(adContainer.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            constraintSet.connect(adContainer.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(adContainer.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

            constraintSet.connect(seekPosView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            constraintSet.connect(seekPosView.getId(), ConstraintSet.RIGHT, speedView.getId(), ConstraintSet.LEFT);
            constraintSet.connect(seekPosView.getId(), ConstraintSet.BOTTOM, controlView.getId(), ConstraintSet.BOTTOM);
            // constrainHeight takes pixels, so the seek line is exactly 1px tall.
            constraintSet.constrainHeight(seekPosView.getId(), 1);
            constraintSet.applyTo(((ConstraintLayout) pluginRoot));

            // Assigned before setImmersive, adjustVideoLayout and refreshLayoutMode run, and all
            // three read the new value.
            screenMode = ScreenMode.Full;

            QualityWnd.dismissIfShowing();
            SpeedWnd.dismissIfShowing();
            PlayModeVWnd.dismissCurrent();
            // A width of 0 makes the bar stretch between its constraints, with a 216dp right inset
            // in full screen.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) progressBar.getLayoutParams();
            params.leftMargin = DensityUtil.dip2px(20.0F);
            params.bottomMargin = DensityUtil.dip2px(15.0F);
            params.rightMargin = DensityUtil.dip2px(216.0F);
            params.width = 0;
            params.height = DensityUtil.dip2px(24.0F);
            progressBar.setLayoutParams(params);

            ConstraintLayout.LayoutParams textParams = (ConstraintLayout.LayoutParams) progressTextView.getLayoutParams();
            textParams.leftMargin = DensityUtil.dip2px(20.0F);
            progressTextView.setLayoutParams(textParams);

            // Entering full screen while the overlay is hidden hides the bar as well. This matches
            // setControlsVisible, which toggles the bar only in full screen.
            if (controlContainer.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }

        } else {
            // In this branch the current mode is Full, so the view returns to portrait.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.connect(controlView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            constraintSet.connect(controlView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            constraintSet.connect(controlView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            // Height follows width at 16:9. A 1080px-wide root gives a video box of about 608px.
            constraintSet.setDimensionRatio(controlView.getId(), "16:9");

            constraintSet.connect(adContainer.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            constraintSet.connect(adContainer.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            constraintSet.connect(adContainer.getId(), ConstraintSet.TOP, controlView.getId(), ConstraintSet.BOTTOM);
            // Ad container sits 10dp under the video and wraps its content.
            constraintSet.constrainHeight(adContainer.getId(), ViewGroup.LayoutParams.WRAP_CONTENT);
            constraintSet.setMargin(adContainer.getId(), ConstraintSet.TOP, DensityUtil.dip2px(10.0F));

            constraintSet.connect(seekPosView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            constraintSet.connect(seekPosView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            constraintSet.connect(seekPosView.getId(), ConstraintSet.TOP, controlView.getId(), ConstraintSet.BOTTOM);
            constraintSet.constrainHeight(seekPosView.getId(), 1);
            constraintSet.setMargin(seekPosView.getId(), ConstraintSet.TOP, DensityUtil.dip2px(9.0F));
            constraintSet.applyTo(((ConstraintLayout) pluginRoot));

            screenMode = ScreenMode.Small;
            // Back in small mode, the status bar height becomes the video's top margin again.
            setTopMargin(statusBarHeight);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) progressBar.getLayoutParams();
            params.leftMargin = DensityUtil.dip2px(0.0F);
            params.bottomMargin = DensityUtil.dip2px(0.0F);
            params.rightMargin = DensityUtil.dip2px(0.0F);
            params.width = 0;
            params.height = DensityUtil.dip2px(20.0F);
            progressBar.setLayoutParams(params);

            ConstraintLayout.LayoutParams textParams = (ConstraintLayout.LayoutParams) progressTextView.getLayoutParams();
            textParams.leftMargin = DensityUtil.dip2px(15.0F);
            progressTextView.setLayoutParams(textParams);

            // Small mode always shows the bar, because setControlsVisible leaves it alone outside
            // full screen.
            progressBar.setVisibility(View.VISIBLE);
        }
        // The status bar is visible only in small mode.
        setImmersive(screenMode == ScreenMode.Small);
        adjustVideoLayout(screenMode);
        refreshLayoutMode();
    }

    /**
     * Compares the player's bean and current item through screenController. A true canStartPlay
     * refreshes the strip with index -1, which means the player's current index. A missing
     * controller, bean or current item shows a toast saying the video can't be played.
     */
    @Override
    public void hideLoading() {
        CommonBean rec = PlayerLocator.getPlayer().getBean();
        CommonBean cur = PlayerLocator.getPlayer().getCurrent();
        if (screenController != null && rec != null && cur != null) {
            boolean replaced = screenController.canStartPlay(rec, cur);
            if (replaced) {
                updatePlaylist(-1, cur);
            }
        } else {
            ToastUtil.showLong("该视频无法播放");
        }
    }

    /**
     * Only refits the video surface to the current mode. Visibility is left to setControlsVisible.
     */
    @Override
    public void showControls() {
        adjustVideoLayout(screenMode);
    }

    @Override
    public void hidePanel() {

    }

    /**
     * super.onClick runs first. The lock check then drops every other click while locked, except
     * the lock button's own.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (locked && v.getId() != R.id.video_lock_op) {
            return;
        }

        switch (v.getId()) {
            // Back leaves full screen first. Only in small mode does it release the controller.
            case R.id.iv_back: {
                if (screenMode == ScreenMode.Full) {
                    toggleFullScreen();
                } else {
                    if (controller != null) {
                        controller.release();
                    }
                }
                break;
            }

            case R.id.iv_share_header:
                ShareHelper.onEventWithLabel("play_ope", "share");
                shareCurrent();
                break;
            case R.id.iv_tv: {
                ShareHelper.onEventWithLabel("play_ope", "dlna");
                castScreen();
                break;
            }
            case R.id.iv_download:
            case R.id.iv_down_header:
                // Download needs a non-empty strip and a player bean. The strip is copied into a
                // new list. Full screen opens a dialog, and small mode shows the inline container
                // with a fresh fragment.
                if (videoAdapter != null && videoAdapter.getData() != null &&
                        videoAdapter.getData().size() > 0) {


                    CommonBean bean = PlayerLocator.getPlayer().getBean();
                    if (bean != null) {
                        ShareHelper.onEventWithLabel("play_ope", "download");
                        FilterableList<CommonBean> items = new FilterableList<>();
                        items.addAll(videoAdapter.getData());
                        if (screenMode == ScreenMode.Full) {
                            DownloadVideoDialog d = new DownloadVideoDialog(activity, items, bean);
                            d.show();
                        } else {
                            downloadContainer.setVisibility(View.VISIBLE);
                            showDownloadFrag();
                        }
                    }
                }

                break;
            // Hides the container and removes the fragment, so the next open adds a new instance.
            case R.id.iv_close_down:
                downloadContainer.setVisibility(View.INVISIBLE);
                hideDownloadFrag();
                break;
            case R.id.v_buy_bg:
                BuyHelper.buy(activity, currentBean);
                break;
            case R.id.v_ctrl:
            case R.id.v_ctrl_container:
                // Taps on the video do nothing while an ad shows. Otherwise they toggle the
                // overlay, and showing it schedules auto-hide after 4000 ms, replacing any earlier
                // schedule.
                if (isAdShowing()) {
                    return;
                }
                if (controlContainer.getVisibility() == View.VISIBLE) {
                    setControlsVisible(false);
                    setLockVisible(false);
                } else {
                    setControlsVisible(true);
                    setLockVisible(true);
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.sendEmptyMessageDelayed(0, 4000);
                }
                break;
            case R.id.iv_play: {
                // While an ad shows, play only dismisses the episode dialog, creating it first if
                // it does not exist yet.
                if (isAdShowing()) {
                    getAlbumPopup().dismiss();
                    return;
                }

                if (playerControl != null && playerControl.isPlaying()) {
                    uiHandler.removeCallbacksAndMessages(null);
                }
                togglePlayback();
                break;
            }
            case R.id.iv_next:
                if (controller != null) {
                    controller.init();
                }
                break;
            case R.id.iv_pre:
                // hasValidMedia is false when there is no playlist or it reports isFirst. In that
                // case a toast says there is no previous item.
                if (hasValidMedia()) {
                    if (controller != null) {
                        controller.pause();
                    }
                } else {
                    ToastUtil.show("没有上一首了");
                }
                break;
            case R.id.iv_full_screen:
                toggleFullScreen();
                break;
            case R.id.v_resolution:
            case R.id.mv_btn_playmode:
            case R.id.v_speed: {
                // Opening a quality, play-mode or speed picker pushes auto-hide out to 6 seconds.
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler.sendEmptyMessageDelayed(0, 1000 * 6);
                break;
            }

            case R.id.v_album:
                // An episode picked in the dialog goes through playItem, the same path as a tap on
                // the strip.
                getAlbumPopup().showWithListener(new VideoAlbumDialog.OnAlbumItemClickListener() {
                    @Override
                    public void onItemClick(CommonBean bean, int position) {
                        playItem(bean, position);
                    }
                });
                break;

            case R.id.fav_btn:
                // Passing -1 makes toggleFavorite search the grid for the row to refresh.
                if (currentBean != null) {
                    toggleFavorite(currentBean, -1);
                }
                break;
            case R.id.tv_des:
            case R.id.tv_name:
                // Name or description opens the detail dialog for the bean currently in the
                // header.
                getDetailPopup().showDetail(currentBean);
                break;
            default:
                break;
        }
    }

    @Override
    public void resetState() {
        super.resetState();
        if (locked) {
            setControlsVisible(false);
        }
    }

    protected void onPlayEnded() {
    }

    @Override
    public void onDestroy() {
        // Drops pending hide messages so that uiHandler no longer updates views after destroy.
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    protected void updateTimeText(int currentPosition, int duration) {
        // Builds the text "current/total" and colors it from the slash to the end.
        String currPosTxt = FormatUtils.formatMillisMinSec(currentPosition);
        String progressText = String.format("%s/%s", currPosTxt, FormatUtils.formatMillisMinSec(duration));


        SpannableString sen = new SpannableString(progressText);
        ForegroundColorSpan blue = new ForegroundColorSpan(Color.parseColor("#bbffffff"));
        // The span runs from the end of the current-time text to the end of the string. For
        // example, if currPosTxt has 5 characters and the whole text has 11, indices 5 to 11 cover
        // the "/" and the total.
        sen.setSpan(blue, currPosTxt.length(), progressText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressTextView.setText(sen);
    }

    @Override
    protected void updateAudioButton(CommonBean bean) {
        // Only Melnodex-sourced beans get download buttons. The overlay one is shown only in full
        // screen, the header one in both modes, and the flag is kept for refreshLayoutMode.
        if (bean != null && bean.resType == VideoSource.Melnodex) {
            if (screenMode == ScreenMode.Small) {
                downloadView.setVisibility(View.GONE);
            } else {
                downloadView.setVisibility(View.VISIBLE);
            }
            downloadHeaderButton.setVisibility(View.VISIBLE);
            isMelnodexContent = true;
        } else {
            downloadView.setVisibility(View.GONE);
            downloadHeaderButton.setVisibility(View.GONE);
            isMelnodexContent = false;
        }
    }

    @Override
    public void updateBean(CommonBean bean, int position, boolean equal) {
        PlayerLocator.getPlayer().getPlaylist().add(position, bean);
        videoAdapter.addData(position, bean);
    }

    @Override
    public void updatePlaylist(int index, CommonBean bean) {

        // A null bean falls back to the player's current item. If that is also null, nothing
        // changes.
        if (bean == null) {
            bean = PlayerLocator.getPlayer().getCurrent();
        }
        if (bean == null) {
            return;
        }
        // Index -1 means the manager's current index.
        if (index == -1) {
            index = PlayerManager.getInstance().getIndex();
        }
        // Highlights the item and scrolls it to the strip's left edge with an offset of 0.
        videoAdapter.setSelectedPosition(index);
        videoLayoutManager.scrollToPositionWithOffset(index, 0);

        if (titleFullView != null) {
            titleFullView.setText(bean.title);
        }

        if (castButton != null) {
            castButton.setVisibility(bean.resType == VideoSource.Melnodex ? View.VISIBLE : View.GONE);
        }

        // The icon shows as disabled whenever hasValidMedia is false.
        preButton.setImageResource(hasValidMedia() ? R.drawable.ic_pplay_pre : R.drawable.ic_pplay_pre_disable);
    }

    @Override
    public void loadBean(CommonBean bean, FilterableList<CommonBean> data, int index) {
        PlayerLocator.getPlayer().setPlaylist(bean, data, index);
        updateAudioButton(bean);
        videoAdapter.setNewData(data);
    }

    @Override
    public void setPlaylist(FilterableList<CommonBean> data, int currentId) {
        // Null or empty input leaves the header and the grid unchanged.
        if (data != null && data.size() > 0) {
            // Element 0 is removed from the caller's list itself and goes to the header, and the
            // rest fill the grid. For example, [A, B, C] puts A in the header, puts B and C in the
            // grid, and leaves the caller's list as [B, C].
            CommonBean remove = data.remove(0);
            recAdapter.replaceData(data);
            this.currentId = currentId;
            showBean(remove);
        }
    }


    /**
     * On API 23 and up, the decor view gets PlayActivity's system UI flags for status true or
     * false. On every version, the fullscreen window flag is cleared when status is true and set
     * when it is false.
     */
    private void setImmersive(boolean status) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(status ? PlayActivity.sAudioStatusColor : PlayActivity.sVideoStatusColor);
        }
        Window window = activity.getWindow();
        if (status) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN));
        }
    }

    private void toggleFavorite(CommonBean bean, int index) {
        // Only a true result from toggleFav refreshes anything.
        CommonBean from = (initBean == null) ? new CommonBean() : initBean;
        boolean fav = FeedItemActions.toggleFav(bean, from, activity, 15);
        if (fav) {
            // With a negative index, the grid is searched by resourceId for the first matching
            // row. If none matches, the index stays negative and no row is refreshed.
            if (index < 0) {
                List<CommonBean> data = recAdapter.getData();
                if (data != null && data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).resourceId == bean.resourceId) {
                            index = i;
                            break;
                        }
                    }
                }
            }

            if (index >= 0) {
                // The adapter's positions count the header, so the header count is added to the
                // data index.
                recAdapter.notifyItemChanged(index + recAdapter.getHeaderLayoutCount());
            }
            // The header icon follows currentBean's favorite field, whichever bean was toggled.
            favButton.setImageResource(currentBean.favorite ? R.drawable.ic_pplay_fav_checked : R.drawable.ic_pplay_fav_normal);
        }
    }

    /**
     * Highlights the chosen position in the strip and passes the same position to
     * controller.setMode.
     */
    private void playItem(CommonBean bean, int position) {
        updatePlaylist(position, bean);
        if (controller != null) {
            controller.setMode(position);
        }
    }

    /**
     * Casting needs a controller whose isAutoPlay is true. Otherwise a toast shows. After the
     * device popup opens, this view registers itself as the device listener.
     */
    private void castScreen() {
        if (controller == null || !controller.isAutoPlay()) {
            ToastUtil.show(activity.getString(R.string.this_video_not_support_cast_screen));
        } else {
            DLNAManager.getInstance().showDevicePopup(activity, screenMode == ScreenMode.Full, CastDevicePopup.ShowType.SHOW_TYPE_PORTRAIT);
            DLNAManager.getInstance().setDeviceSelectListener(this);
        }
    }


    @Override
    protected void updatePlayButton(boolean play) {
        playButton.setStatusImage(play ? "ic_pplay_play" : "ic_pplay_pause");
    }

    /**
     * Letterboxes the video surface inside a target box by setting margins. It returns early when
     * there is no player, no surface, or no positive video size.
     */
    private void adjustVideoLayout(ScreenMode screenMode) {
        if (playerControl == null) {
            return;
        }
        View surface = playerControl.getSurfaceView();

        if (surface == null) {
            return;
        }

        int width = playerControl.getVideoWidth();
        int height = playerControl.getVideoHeight();

        if (height <= 0 || width <= 0) {
            return;
        }

        // MATCH_PARENT with margins leaves the surface centered in the space between those
        // margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The small-mode box is FULL_WIDTH by FULL_WIDTH*9/16. For example, 1080 gives 607,
        // because integer division truncates 607.5.
        int widht_real = AppConfig.FULL_WIDTH;
        int height_real = widht_real * 9 / 16;
        float videoScale = 16.0f / 9.0f;
        // In full screen the box is FULL_HEIGHT by FULL_WIDTH, and the video box's ratio is its
        // real ratio rather than 16/9.
        if (screenMode != ScreenMode.Small) {
            widht_real = AppConfig.FULL_HEIGHT;
            height_real = AppConfig.FULL_WIDTH;
            videoScale = widht_real * 1.0f / height_real;
        }

        int left, right, top, bottom;
        left = right = top = bottom = 0;
        // If the box is wider than the video, the left and right margins are equal; otherwise the
        // top and bottom margins are. For example, small mode with 1080x607 and a 720x1280 video
        // gives left = (1080 - 720/(1280/607))/2 ≈ 369. Full mode with 1920x1080 and a 1920x800
        // video gives top = (1080 - 800)/2 = 140.
        if (videoScale > (width * 1.0f) / height) {
            //竖屏视频
            left = (int) ((widht_real - width / (height * 1.0f / height_real)) / 2.0f);
            right = left;
        } else {
            top = (int) ((height_real - height / (width * 1.0f / widht_real)) / 2.0f);
            bottom = top;
        }

        params.setMargins(left, top, right, bottom);

        surface.setLayoutParams(params);
    }

    /**
     * Space below the video. It can be zero or negative before layout, when the view heights are
     * still 0.
     */
    private int getControlHeight() {
        return pluginRoot.getHeight() - controlView.getHeight() - statusBarHeight;
    }

    /**
     * True only when a playlist exists and isFirst returns false.
     */
    private boolean hasValidMedia() {
        Playlist playlist = PlayerLocator.getPlayer().getPlaylist();
        if (playlist == null) {
            return false;
        } else {
            return !playlist.isFirst();
        }
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    /**
     * Casts the host to PlayActivity, removes the fragment with a normal commit and clears the
     * field.
     */
    private void hideDownloadFrag() {
        if (downMoreFrag != null) {
            PlayActivity single = (PlayActivity) activity;
            FragmentTransaction ft = single.getSupportFragmentManager().beginTransaction();
            ft.remove(downMoreFrag);
            ft.commit();

            downMoreFrag = null;
        }
    }

    /**
     * Reads the status bar height once and applies it as the top margin for the initial portrait
     * layout, since screenMode starts as Small.
     */
    private void updateStatusBarMargin() {
        statusBarHeight = TextViewBinder.getStatusBarHeight(activity);
        setTopMargin(statusBarHeight);
    }

    /**
     * Finds and wires every view of the inflated layout. It returns null, so callers must use
     * pluginRoot and the fields instead of the result.
     */
    @Override
    protected ViewFinder initViews() {
        // The layout is inflated with no parent, so the XML root's layout params are not applied
        // here.
        pluginRoot = (ConstraintLayout) activity.getLayoutInflater().inflate(R.layout.layout_plugin_p, null);
        View parent = pluginRoot;
        shareButton = parent.findViewById(R.id.iv_share);
        castButton = parent.findViewById(R.id.iv_tv);
        castStub = parent.findViewById(R.id.view_cast_screen_controller);
        seekPosView = parent.findViewById(R.id.v_seek_pos);
        toAudioButton = parent.findViewById(R.id.iv_to_audio);
        downloadView = parent.findViewById(R.id.iv_download);
        progressBar = parent.findViewById(R.id.mv_progress);
        progressTextView = parent.findViewById(R.id.tv_time);
        videoSplashAd = parent.findViewById(R.id.layout_loading);
        playButton = parent.findViewById(R.id.iv_play);
        playNextTips = parent.findViewById(R.id.play_next_tips);
        adContainer = parent.findViewById(R.id.v_ad_container_p);
        preButton = parent.findViewById(R.id.iv_pre);
        fullScreenButton = parent.findViewById(R.id.iv_full_screen);
        titleFullView = parent.findViewById(R.id.tv_title_full);
        nextButton = parent.findViewById(R.id.iv_next);
        downloadContainer = parent.findViewById(R.id.v_container_pdown);
        timerButton = parent.findViewById(R.id.iv_timer);
        timerText = parent.findViewById(R.id.tv_timer);

        // Every id handled in onClick's switch is registered here or in initHeaderView.
        // iv_to_audio, iv_share, play_next_tips, v_container_pdown and btn_retryplay reach only
        // super.onClick and the empty default case.
        parent.findViewById(R.id.iv_full_screen).setOnClickListener(this);
        parent.findViewById(R.id.iv_to_audio).setOnClickListener(this);

        parent.findViewById(R.id.iv_share).setOnClickListener(this);
        parent.findViewById(R.id.iv_tv).setOnClickListener(this);
        parent.findViewById(R.id.iv_back).setOnClickListener(this);
        parent.findViewById(R.id.iv_download).setOnClickListener(this);
        parent.findViewById(R.id.v_ctrl_container).setOnClickListener(this);
        parent.findViewById(R.id.v_ctrl).setOnClickListener(this);
        parent.findViewById(R.id.iv_play).setOnClickListener(this);
        parent.findViewById(R.id.play_next_tips).setOnClickListener(this);
        parent.findViewById(R.id.v_speed).setOnClickListener(this);
        parent.findViewById(R.id.v_resolution).setOnClickListener(this);
        parent.findViewById(R.id.mv_btn_playmode).setOnClickListener(this);
        parent.findViewById(R.id.video_lock_op).setOnClickListener(this);
        parent.findViewById(R.id.iv_next).setOnClickListener(this);
        parent.findViewById(R.id.iv_pre).setOnClickListener(this);
        parent.findViewById(R.id.iv_close_down).setOnClickListener(this);
        // A click listener makes the download container clickable, so taps on it are consumed
        // instead of reaching views underneath.
        parent.findViewById(R.id.v_container_pdown).setOnClickListener(this);

        controlView = parent.findViewById(R.id.v_ctrl);
        controlContainer = parent.findViewById(R.id.v_ctrl_container);
        playModeButton = parent.findViewById(R.id.mv_btn_playmode);
        resolutionView = parent.findViewById(R.id.v_resolution);
        speedView = parent.findViewById(R.id.v_speed);
        endPageView = parent.findViewById(R.id.layout_endpage);
        parent.findViewById(R.id.btn_retryplay).setOnClickListener(this);

        lockButton = parent.findViewById(R.id.video_lock_op);
        bufferingText = parent.findViewById(R.id.tv_bufferring_tips);
        titleView = parent.findViewById(R.id.mv_title);
        return null;
    }

    /**
     * Sets up a two-column recommendation grid. It must run after initViews because it reads
     * pluginRoot, and it ends by adding the header.
     */
    private void initRecyclerView() {
        bottomRecyclerView = pluginRoot.findViewById(R.id.rv_bottom);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        bottomRecyclerView.setLayoutManager(layoutManager);

        recAdapter = new RecAdapter();
        recAdapter.bindToRecyclerView(bottomRecyclerView);
        recAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CommonBean bean = (CommonBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.v_video_container:
                    case R.id.v_play_rec:
                        // Tapping the bean already in the header does nothing. Otherwise the
                        // controller plays it, currentId takes its resourceId and the header shows
                        // it.
                        if (bean.resourceId == currentId) {
                            break;
                        }
                        controller.play(bean, false);
                        currentId = bean.resourceId;
                        showBean(bean);
                        break;
                    case R.id.fav_btn:
                        toggleFavorite(bean, position);
                        break;
                }

            }
        });

        initHeaderView();
    }

    /**
     * The header is inflated with no parent and added to recAdapter, so it scrolls with the grid.
     * It holds the episode strip that initVideoList builds, and its share button is hidden when
     * AppConfig.IS_SHARE_OPEN is false.
     */
    private void initHeaderView() {
        // header
        View header = LayoutInflater.from(activity).inflate(R.layout.layout_play_header, null);
        nameView = header.findViewById(R.id.tv_name);
        desView = header.findViewById(R.id.tv_des);
        albumNumsView = header.findViewById(R.id.tv_album_nums);
        favButton = header.findViewById(R.id.fav_btn);
        buyGroup = header.findViewById(R.id.v_group_buy);
        buyInfoView = header.findViewById(R.id.tv_buy_info);
        downloadHeaderButton = header.findViewById(R.id.iv_down_header);
        shareHeaderButton = header.findViewById(R.id.iv_share_header);
        shareHeaderButton.setVisibility(AppConfig.IS_SHARE_OPEN ? View.VISIBLE : View.GONE);

        header.findViewById(R.id.tv_name).setOnClickListener(this);
        header.findViewById(R.id.tv_des).setOnClickListener(this);
        header.findViewById(R.id.v_album).setOnClickListener(this);
        header.findViewById(R.id.fav_btn).setOnClickListener(this);
        header.findViewById(R.id.v_buy_bg).setOnClickListener(this);
        header.findViewById(R.id.iv_down_header).setOnClickListener(this);
        header.findViewById(R.id.iv_share_header).setOnClickListener(this);

        initVideoList(header);

        recAdapter.addHeaderView(header);
    }

    /**
     * Builds a horizontal episode strip. A tap on any child view of an item plays that item
     * through playItem with its position.
     */
    private void initVideoList(View parent) {
        videosRecyclerView = parent.findViewById(R.id.rv_videos);
        videoLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        videosRecyclerView.setLayoutManager(videoLayoutManager);

        videoAdapter = new VideoAdapter();
        videoAdapter.bindToRecyclerView(videosRecyclerView);
        videoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CommonBean bean = videoAdapter.getItem(position);
                playItem(bean, position);
            }
        });
    }

    /**
     * In full screen, the ad container is the inverse of the overlay and the progress bar follows
     * the overlay. In small mode both are left alone. Hiding uses INVISIBLE, so the views keep
     * their space.
     */
    private void setControlsVisible(boolean visible) {
        controlContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (screenMode == ScreenMode.Full) {
            adContainer.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
            progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        progressTextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Adds a new DownMoreFrg for currentId into v_pdown_fragment and keeps it for removal. Its
     * close callback opens the download manager and finishes the activity.
     */
    private void showDownloadFrag() {
        PlayActivity activity = (PlayActivity) this.activity;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(R.id.v_pdown_fragment, downMoreFrag = DownMoreFrg.newInstanceWithPid(currentId, new DownMoreFrg.OnCloseListener() {
            @Override
            public void onClose() {
                DownloadMgtActivity.start(PlayerControlView.this.activity);
                PlayerControlView.this.activity.finish();
            }
        }));
        ft.commit();
    }

    private void setTipsVisible(boolean visible) {
        playNextTips.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Acts only in full screen. It shows the lock on request, and hides it on request only when
     * not locked, so a locked player keeps its unlock button. In small mode it changes nothing.
     */
    private void setLockVisible(boolean b) {
        if (!b && screenMode == ScreenMode.Full && !locked) {
            lockButton.setVisibility(View.GONE);
        } else if (b && screenMode == ScreenMode.Full) {
            lockButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the header from the bean. The description is the play_p_des format with author,
     * childCount and formatted playCount, and the favorite icon comes from CacheKeyHelper.
     */
    private void showBean(CommonBean bean) {
        this.currentBean = bean;
        nameView.setText(bean.title);

        desView.setText(String.format(activity.getResources().getString(R.string.play_p_des),
                bean.authorName, bean.childCount, FormatUtils.formatCount(bean.playCount)));
        albumNumsView.setText(String.format(activity.getResources().getString(R.string.play_p_nums), bean.childCount));
        favButton.setImageResource(CacheKeyHelper.getInstance().isCollected(bean) ? R.drawable.ic_pplay_fav_checked : R.drawable.ic_pplay_fav_normal);

        // The buy row needs a buy URL or path, a non-empty buyInfo, and a buyState of 0.
        boolean hasMsg = (!TextUtils.isEmpty(bean.buyUrl) || !TextUtils.isEmpty(bean.buyPath))
                && !TextUtils.isEmpty(bean.buyInfo)
                && bean.buyState == 0;
        if (hasMsg) {
            buyGroup.setVisibility(View.VISIBLE);
            buyInfoView.setText(bean.buyInfo);
        } else {
            buyGroup.setVisibility(View.GONE);
        }
    }

    private void setViewSize(View v, int width, int height, int rightMargin) {
        setViewSizeAndMargins(v, width, height, rightMargin, 0);
    }

    /**
     * Sizes and margins are in dp and converted to pixels. A margin of 0 or less keeps the
     * existing value. The params are changed in place without calling setLayoutParams, so they
     * take effect when the view is next laid out.
     */
    private void setViewSizeAndMargins(View v, int width, int height, int rightMargin, int leftMargin) {
        ConstraintLayout.LayoutParams params;
        params = (ConstraintLayout.LayoutParams) v.getLayoutParams();
        params.width = DensityUtil.dip2px(width);
        params.height = DensityUtil.dip2px(height);
        // This is why setViewSize and setViewSizeLeftMargin pass 0 for the margin they do not set.
        if (rightMargin > 0) {
            params.rightMargin = DensityUtil.dip2px(rightMargin);
        }

        if (leftMargin > 0) {
            params.leftMargin = DensityUtil.dip2px(leftMargin);
        }
    }

    private void setViewSizeLeftMargin(View v, int width, int height, int leftMargin) {
        setViewSizeAndMargins(v, width, height, 0, leftMargin);
    }

    /**
     * Takes pixels, unlike setViewSize, which takes dp.
     */
    private void setTopMargin(int margin) {
        ConstraintLayout.LayoutParams params;
        params = (ConstraintLayout.LayoutParams) controlView.getLayoutParams();
        params.topMargin = margin;
        controlView.setLayoutParams(params);
    }

    /**
     * In full screen, the lock and play-mode buttons show, the buttons get larger (play 60dp,
     * previous/next 48dp), share follows AppConfig, overlay download follows isMelnodexContent,
     * and the full-screen button hides. In small mode the buttons shrink, those extras hide, and
     * the ad container is always shown.
     */
    private void refreshLayoutMode() {
        if (screenMode == ScreenMode.Full) {
            lockButton.setVisibility(View.VISIBLE);
            playModeButton.setVisibility(View.VISIBLE);
            setViewSize(toAudioButton, 30, 30, 30);
            setViewSize(castButton, 30, 30, 20);

            shareButton.setVisibility(AppConfig.IS_SHARE_OPEN ? View.VISIBLE : View.GONE);

            downloadView.setVisibility(isMelnodexContent ? View.VISIBLE : View.GONE);
            titleFullView.setVisibility(View.VISIBLE);

            setViewSize(speedView, 38, 38, 26);
            setViewSize(resolutionView, 38, 38, 26);
            setViewSize(playModeButton, 38, 38, 20);
            fullScreenButton.setVisibility(View.GONE);

            setViewSize(playButton, 60, 60, 0);
            setViewSizeLeftMargin(nextButton, 48, 48, 40);
            setViewSize(preButton, 48, 48, 40);
            // In full screen the ad container is hidden only while the overlay is up, matching
            // setControlsVisible.
            if (controlContainer.getVisibility() == View.VISIBLE) {
                adContainer.setVisibility(View.INVISIBLE);
            }

        } else {
            lockButton.setVisibility(View.GONE);
            playModeButton.setVisibility(View.GONE);
            titleFullView.setVisibility(View.GONE);
            setViewSize(toAudioButton, 24, 24, 20);
            setViewSize(castButton, 24, 24, 15);
            shareButton.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
            setViewSize(speedView, 34, 34, 15);
            setViewSize(resolutionView, 34, 34, 15);
            fullScreenButton.setVisibility(View.VISIBLE);

            setViewSize(playButton, 50, 50, 0);
            setViewSizeLeftMargin(nextButton, 40, 40, 26);
            setViewSize(preButton, 40, 40, 26);
            adContainer.setVisibility(View.VISIBLE);
        }
    }
}
