/*
 * Shows a popup listing the distinct qualities of a video and applies the one the user taps,
 * either as the playback quality or as the download quality. The static show entry point removes
 * duplicate qualities and picks a QualityType, which fixes the popup's size, layouts and
 * placement. One static window is reused until the requested type changes. A tap either goes to a
 * VIP/purchase check or calls switchQuality, then notifies the DownloadCallback and dismisses.
 * Dismissing clears the shared callback and activity.
 */
package com.melnodex.child.story.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.VideoQuality;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.event.ShareEvent;
import com.melnodex.child.story.gson.VideoInfo;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.util.DensityUtil;

import lib.common.base.log.Logger;
import common.lib.core.util.NetUtil;
import com.melnodex.base.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 聚合视频画质列表控件
 */
public class QualityWnd extends BasePopupWindow {
    /**
     * Single window reused across calls; it is rebuilt only when the requested QualityType differs
     * from the previous one.
     */
    private static QualityWnd instance;
    /**
     * The constructor and the adapter both read this, so it must be assigned before a new window
     * is built.
     */
    private static QualityType showType;
    /**
     * Host whose window alpha is dimmed while the popup shows; it is set on each show and nulled
     * in dismiss.
     */
    private static Activity activity;

    /**
     * Public show codes passed to show. QualityType.fromShowType maps them to a type, and
     * isPlayingMode treats 1, 5 and 6 as playback.
     */
    public static final int QUALITY_SHOWTYPE_PLAYING = 1;
    public static final int QUALITY_SHOWTYPE_DOWN_PLAY = 2;
    public static final int QUALITY_SHOWTYPE_DOWN_LIST = 3;
    public static final int QUALITY_SHOWTYPE_BOTTOM = 4;
    public static final int QUALITY_SHOWTYPE_PLAYING_RIGHT = 5;
    public static final int QUALITY_SHOWTYPE_PLAYING_BOTTOM = 6;

    private static final String TAG = QualityWnd.class.getSimpleName();

    private RecyclerView recyclerView;
    private QualityAdapter adapter;
    /**
     * The adapter holds this list by reference, so setVideoList refills it in place rather than
     * replacing it.
     */
    private List<VideoInfo> videoList = new ArrayList<>();

    /**
     * Stored on each show and forwarded to the VIP check on click; showAtCenter does not use them
     * for placement.
     */
    private int offsetX;
    private int offsetY;

    private DownloadCallback callback;

    /**
     * Size and content layout come from the static showType. getPopupWidth is static because
     * arguments to super() cannot use instance members.
     */
    @SuppressLint("InflateParams")
    protected QualityWnd(Context context) {
        super(context, LayoutInflater.from(context).inflate(showType.getPopupLayout(), null), getPopupWidth(), showType.getHeight());
        super.setup();
    }

    /**
     * @param showType 当前的画质列表属于以下几种情况
     *                 showType=1：属于视频详情的播放页
     *                 showType=2：属于下载页面的已下载数据列表，点击播放时的清晰度列表
     *                 showType=3：属于下载页面的底部弹出的各个画质的列表
     * @param videos   所有当前可用的画质列表
     */
    public static void show(Activity activity, int showType, ArrayList<VideoInfo> videos, DownloadCallback callback, View anchor, int offsetX, int offsetY) {
        ArrayList<VideoInfo> videoInfos = new ArrayList<VideoInfo>();

        // With no qualities, one NORMAL entry is listed. videos becomes empty, so the dedupe loop
        // below adds nothing.
        if (videos == null || videos.size() == 0){
            videos = new ArrayList<>();
            videoInfos = new ArrayList<>();

            VideoInfo normalQuality = new VideoInfo();
            normalQuality.setVq(VideoQuality.NORMAL.getValue());

            videoInfos.add(normalQuality);
        }

        // Keeps the first entry for each vq value, in input order; for example, vq values 1, 2, 1
        // yield two rows.
        HashSet<Integer> vqSet = new HashSet<>();
        for (int i = 0; i < videos.size(); i++) {
            if (!vqSet.contains(videos.get(i).getVq())){
                vqSet.add(videos.get(i).getVq());
                videoInfos.add(videos.get(i));
            }
        }

        // On the download list a single choice needs no picker, so the callback is told the
        // quality is applied and no window opens. This includes empty input, which leaves one
        // NORMAL entry.
        if (videoInfos.size() <= 1 && showType == QUALITY_SHOWTYPE_DOWN_LIST){
            callback.onQualityApplied();
            return;
        }

        // createInstance measures the content view, which must happen before showInCenter so
        // placement can use the measured size.
        createInstance(activity, QualityType.fromShowType(showType), videoInfos, callback, offsetX, offsetY).showInCenter(anchor);
    }

    /**
     * Dims the whole host window through its alpha. A MainActivity host is never dimmed or
     * restored.
     */
    private void setWindowAlpha(Float alpha) {
        if (activity instanceof MainActivity) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /**
     * 关闭弹窗
     */
    public static void dismissIfShowing() {
        Logger.d(TAG, "doDismiss()");
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
    }

    /**
     * Playback modes compare against the effective playback quality; all other modes compare
     * against the download quality.
     */
    private int getCurrentQuality() {
        if (isPlayingMode()) {
            return ShortcutInitializer.getEffectiveQuality();
        }

        return ShortcutInitializer.getDownloadQuality();
    }

    private static QualityWnd createInstance(Activity act, QualityType newType, ArrayList<VideoInfo> videos, DownloadCallback callback, int x, int y) {
        QualityType oldType = showType;
        showType = newType;
        // DOWN_LIST and BOTTOM share QUALITY_TYPE_BOTTOM, so switching between them keeps the same
        // window; only the enum's type field tells them apart.
        if (instance == null || newType != oldType) {
            instance = new QualityWnd(App.getContext());
        }
        instance.setVideoList(videos);
        instance.callback = callback;
        instance.offsetX = x;
        instance.offsetY = y;
        // Measuring here lets showAtCenter read the measured width and height before the popup is
        // placed.
        instance.getContentView().measure(measureSpec(instance.getWidth()), measureSpec(instance.getHeight()));
        activity = act;
        // The slide animation is set only for the bottom playback type. Any other type gets a new
        // instance, because a type change rebuilds the window.
        if (showType == QualityType.QUALITY_TYPE_PLAY_BOTTOM) {
            instance.setAnimationStyle(R.style.popwin_anim_style);
        }
        return instance;
    }

    private static int getPopupWidth() {
        return showType.getWidth();
    }


    /**
     * Reads the int code recorded by fromShowType rather than the enum constant, since one
     * constant can stand for several show codes.
     */
    private boolean isPlayingMode() {
        int type = showType.getType();
        return type == QUALITY_SHOWTYPE_PLAYING || type == QUALITY_SHOWTYPE_PLAYING_RIGHT
                || type == QUALITY_SHOWTYPE_PLAYING_BOTTOM;
    }

    /**
     * Only WRAP_CONTENT is measured unconstrained. Any other value, MATCH_PARENT included, becomes
     * EXACTLY after getSize strips the mode bits; for example, a fixed 285 px gives EXACTLY 285.
     */
    private static int measureSpec(int size) {
        int mode = (size == ViewGroup.LayoutParams.WRAP_CONTENT) ? View.MeasureSpec.UNSPECIFIED
                : View.MeasureSpec.EXACTLY;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), mode);
    }

    public void setVideoList(List<VideoInfo> videos) {
        // A null argument leaves the current rows as they are. The adapter is refreshed only once
        // initContent has created it.
        if (videos != null) {
            videoList.clear();
            videoList.addAll(videos);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onShown() {
        Logger.d("TAG", "initViews()");
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // Restores full opacity, whatever dim level showAtCenter applied.
        setWindowAlpha(1.0f);
    }

    @Override
    protected void initContent(View contentView) {
        View container = contentView.findViewById(R.id.v_quality_container);
        int background = showType.getBackground();
        int layoutId = showType.getItemLayout();
        container.setBackgroundResource(background);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContentView().getContext()));
        // The adapter wraps videoList itself, so later setVideoList calls show up after
        // notifyDataSetChanged.
        adapter = new QualityAdapter(this, layoutId, videoList);
        adapter.bindToRecyclerView(recyclerView);
        // 画质选择
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Indexing the shared list by adapter position works because the adapter wraps
                // that same list.
                VideoInfo info = videoList.get(position);

                // A quality without a URL goes to the VIP/purchase check first. If the check
                // returns true, the caller is told which quality was wanted and nothing is
                // switched here. If it returns false, or if a URL exists, the normal switch below
                // runs.
                if (TextUtils.isEmpty(info.getUrl())){
                    if (VideoUtils.checkVipAndBuy(activity, info, "qualityWnd" + showType, offsetX, offsetY)) {
                        if (callback != null) {
                            callback.onQualityChanged(isPlayingMode(), info.getQuality());
                        }
                        dismiss();
                        return;
                    }
                }

                // switchQuality may return without changing anything, but onQualityApplied is
                // still called and the window still closes.
                VideoQuality vq = info.getQuality();
                switchQuality(vq.getValue());
                adapter.notifyDataSetChanged();
                // The callback is read before dismiss, which sets it to null.
                if (callback != null) {
                    callback.onQualityApplied();
                }
                dismiss();
            }
        });
    }


    @Override
    public void dismiss() {
        super.dismiss();
        callback = null;
        activity = null;
    }

    /**
     * Centres the popup horizontally on the anchor: content 285 px wide over a 100 px anchor gives
     * an offset of -(185)/2 = -92. The playing type is raised by its own height plus the anchor
     * height plus 12 dp, so it sits above the anchor. Bottom and right types are pinned to the
     * screen edge, and the rest drop below the anchor with an 8 dp gap.
     */
    @Override
    protected void showAtCenter(View anchor) {
        // 播放页：弹窗显示在锚点上方并水平居中
        int offset = -(getContentView().getMeasuredWidth() - anchor.getWidth()) / 2;
        if (showType == QualityType.QUALITY_TYPE_PLAYING) {
            PopupWindowCompat.showAsDropDown(this, anchor, offset, -(getContentView().getMeasuredHeight() + anchor.getHeight()) - DensityUtil.dip2px(12.0f), Gravity.START);
        } else if (showType == QualityType.QUALITY_TYPE_BOTTOM
                || showType == QualityType.QUALITY_TYPE_PLAY_BOTTOM) {
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        } else if (showType == QualityType.QUALITY_TYPE_RIGHT) {
            showAtLocation(anchor, Gravity.RIGHT, 0, 0);
        } else {
            showAsDropDown(anchor, offset, DensityUtil.dip2px(8.0f));
        }

        // Dims the host after showing: 0.4 for the bottom playback type and 0.8 for the others.
        // onDismissed resets it to 1.0.
        setWindowAlpha(showType.getDimAlpha());
    }

    /**
     * A tap on the current quality is a no-op, and with no network only a toast is shown.
     * Otherwise the target is stored as the play or download quality, depending on mode, and the
     * matching event is posted.
     */
    protected void switchQuality(int targetQuality) {
        int currentQuality = getCurrentQuality();
        if (currentQuality == targetQuality) {
            return;
        }

        if (!NetUtil.isNetworkAvailable()) {
            ToastUtil.show("当前网络不可用");
            return;
        }

        if (isPlayingMode()) {
            ToastUtil.show("切换中，请稍候");
            ShortcutInitializer.setPlayQuality(targetQuality);
            EventBus.getDefault().post(new ShareEvent.ShareEnd());
        } else {
            ShortcutInitializer.setDownloadQuality(targetQuality);
            EventBus.getDefault().post(new ShareEvent.ShareStart());
        }
    }

    /**
     * Draws one row per quality and highlights the one in effect. It needs owner to ask whether
     * the window is in playback mode.
     */
    public static class QualityAdapter extends BaseQuickAdapter<VideoInfo, BaseViewHolder> {

        private int highlightColor = Color.parseColor("#ff9f38");
        private QualityWnd owner;

        public QualityAdapter(QualityWnd owner, int layoutResId, @Nullable List<VideoInfo> data) {
            super(layoutResId, data);
            this.owner = owner;
        }

        /**
         * Scans every row; a null or empty list has no VIP row.
         */
        private boolean hasVipItem(){
            if (mData == null||mData.size()==0)
                return false;
            for (VideoInfo info : mData) {
                if (info.isShowVip())
                    return true;
            }
            return false;
        }

        @Override
        protected void convert(BaseViewHolder helper, VideoInfo videoInfo) {
            VideoQuality vq = videoInfo.getQuality();
            helper.addOnClickListener(R.id.v_container).setText(R.id.tv_des, vq.getLabel());
            // In playback, the highlighted row is the override quality when it is not -1,
            // otherwise the automatic pick from the list. Outside playback it is the non-playback
            // automatic pick. The casts hold because the data is the window's ArrayList.
            if (owner.isPlayingMode()) {
                int pickAutoQuality = VideoUtils.pickQuality((ArrayList<VideoInfo>) mData, true);
                int effectiveQuality = ShortcutInitializer.getOverrideQuality() != -1 ? ShortcutInitializer.getOverrideQuality() : pickAutoQuality;
                int playingColor = Color.WHITE;
                // Unselected text is white on the playing backgrounds and black on the bottom
                // playback sheet.
                if (showType.getType() == QUALITY_SHOWTYPE_PLAYING_BOTTOM) {
                    playingColor = Color.BLACK;
                }
                helper.setTextColor(R.id.tv_des, vq.getValue() == effectiveQuality ? highlightColor : playingColor);
            } else {
                helper.setTextColor(R.id.tv_des, vq.getValue() == VideoUtils.pickQuality((ArrayList<VideoInfo>) mData, false) ? highlightColor : Color.BLACK);
            }

            // When any row is VIP, non-VIP rows keep an invisible icon so the labels stay aligned.
            // When no row is VIP, every icon is removed from the layout.
            if (hasVipItem()){
                helper.setVisible(R.id.iv_vip, videoInfo.isShowVip());
            } else {
                helper.setGone(R.id.iv_vip, videoInfo.isShowVip());
            }

            // Row height comes from the type: WRAP_CONTENT for the playing and right types, 50 dp
            // for the others.
            View container = helper.getView(R.id.v_container);
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.height = showType.itemHeight;
            container.setLayoutParams(layoutParams);
        }
    }

    /**
     * onQualityChanged reports a VIP-gated choice that was not applied here. onQualityApplied
     * follows a normal selection or the single-choice download shortcut.
     */
    public interface DownloadCallback {
        void onQualityChanged(boolean isPlaying, VideoQuality targetQuality);

        void onQualityApplied();
    }

    /**
     * Each constant fixes the popup's width and height, background, row layout, row height and
     * popup layout. dp sizes are converted to pixels once, when the enum class initialises.
     */
    enum QualityType {
        QUALITY_TYPE_PLAYING(DensityUtil.dip2px(95.0f), ViewGroup.LayoutParams.WRAP_CONTENT, R.drawable.bg_video_play_mode,
                R.layout.item_quality_play, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.popwindow_quality), QUALITY_TYPE_FLOATING(
                DensityUtil.dip2px(95.0f), ViewGroup.LayoutParams.WRAP_CONTENT, R.drawable.bg_quality_wnd, R.layout.item_quality_play,
                DensityUtil.dip2px(50.0f), R.layout.popwindow_quality), QUALITY_TYPE_BOTTOM(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, R.drawable.bg_quality_wnd_more, R.layout.item_quality_play, DensityUtil.dip2px(50.0f),
                R.layout.popwindow_quality), QUALITY_TYPE_RIGHT(DensityUtil.dip2px(250.0f), ViewGroup.LayoutParams.MATCH_PARENT,
                R.drawable.bg_speed_right, R.layout.item_quality_play_right, ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.popwindow_speed_right), QUALITY_TYPE_PLAY_BOTTOM(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, R.drawable.bg_audio_playlist, R.layout.item_quality_play_bottom,
        DensityUtil.dip2px(50.0f), R.layout.popwindow_pplay_small) {
            // The bottom playback sheet dims its host more strongly than the default.
            @Override
            public float getDimAlpha() {
                return 0.4f;
            }
        };

        /**
         * The constructor does not set type. fromShowType writes the requested code into the
         * shared constant, so the most recent call decides it for every user of that constant.
         */
        int width;
        int height;
        int background;
        int itemLayout;
        int popupLayout;
        int itemHeight;
        int type;

        /**
         * Argument order differs from field order: itemHeight comes before popupLayout.
         */
        QualityType(int width, int height, int background, int itemLayout, int itemHeight, int popupLayout) {
            this.width = width;
            this.height = height;
            this.background = background;
            this.itemLayout = itemLayout;
            this.itemHeight = itemHeight;
            this.popupLayout = popupLayout;
        }

        /**
         * Codes 3 and 4 both map to the bottom type, and unknown codes fall back to it. The
         * original code is kept in type so isPlayingMode can still tell them apart.
         */
        public static QualityType fromShowType(int showType) {
            QualityType type;
            switch (showType) {
                case QUALITY_SHOWTYPE_PLAYING:
                    type = QUALITY_TYPE_PLAYING;
                    break;
                case QUALITY_SHOWTYPE_DOWN_PLAY:
                    type = QUALITY_TYPE_FLOATING;
                    break;
                case QUALITY_SHOWTYPE_DOWN_LIST:
                case QUALITY_SHOWTYPE_BOTTOM:
                    type = QUALITY_TYPE_BOTTOM;
                    break;
                case QUALITY_SHOWTYPE_PLAYING_RIGHT:
                    type = QUALITY_TYPE_RIGHT;
                    break;
                case QUALITY_SHOWTYPE_PLAYING_BOTTOM:
                    type = QUALITY_TYPE_PLAY_BOTTOM;
                    break;
                default:
                    type = QUALITY_TYPE_BOTTOM;
                    break;
            }
            type.setType(showType);
            return type;
        }

        public int getBackground() {
            return background;
        }

        public int getItemLayout() {
            return itemLayout;
        }

        public int getHeight() {
            return height;
        }

        public int getPopupLayout() {
            return popupLayout;
        }

        /**
         * Host window alpha while the popup shows; QUALITY_TYPE_PLAY_BOTTOM overrides it with 0.4.
         */
        public float getDimAlpha() {
            return 0.8f;
        }

        public int getWidth() {
            return width;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
