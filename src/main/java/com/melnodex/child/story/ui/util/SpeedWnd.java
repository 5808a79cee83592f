/*
 * Shows a popup of playback speeds and stores the tapped one as the play mode through
 * PlaybackSettings. One static window is reused and rebuilt only when the requested SpeedType
 * changes; the type sets its size, layouts, colours and placement. Each show records the listener
 * and host activity, refreshes and measures the content, places it, and logs an analytics event.
 * Dismissing clears the listener and activity.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.media.PlaybackSpeed;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.util.DensityUtil;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放速度列表弹窗
 */
public class SpeedWnd extends BasePopupWindow {
    private static SpeedWnd instance;
    /**
     * Defaults to the new bottom sheet. The constructor and the adapter read it, so it must be set
     * before a new window is built.
     */
    private static SpeedType showType = SpeedType.SHOW_TYPE_BOTTOM_NEW;
    /**
     * Host whose window alpha is dimmed while the popup shows; set by show and cleared by dismiss.
     */
    private static Activity activity;

    private static final String TAG = SpeedWnd.class.getSimpleName();

    private RecyclerView recyclerView;
    private SpeedAdapter adapter;
    /**
     * The adapter built in initContent shares this list by reference.
     */
    private List<PlaybackSpeed> speedList = new ArrayList<>();
    private SpeedListener callback;

    /**
     * Size and content layout are read from the static showType at construction. The speed list is
     * filled after setup.
     */
    @SuppressLint("InflateParams")
    protected SpeedWnd(Context context) {
        super(context, LayoutInflater.from(context).inflate(showType.getPopupLayout(), null), showType.getWidth(), showType.getHeight());
        super.setup();
        initSpeedList();
    }

    /**
     * Every host is dimmed here, and activity must already be set by show.
     */
    private void setWindowAlpha(Float alpha) {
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

    private void initSpeedList(){
        // Adds the five fixed speeds once, in the order listed. The list is created with the
        // field, so only the size test matters.
        if (speedList == null || speedList.size() == 0){
            speedList.add(PlaybackSpeed.SPEED_150);
            speedList.add(PlaybackSpeed.SPEED_125);
            speedList.add(PlaybackSpeed.NORMAL);
            speedList.add(PlaybackSpeed.SPEED_75);
            speedList.add(PlaybackSpeed.SPEED_50);
        }
    }

    /**
     * 按指定的显示类型显示播放速度弹窗
     */
    public static void show(Activity activity, SpeedListener callback, View anchor, SpeedType showType) {
        // The type is assigned before construction because the constructor reads it.
        if (instance == null || SpeedWnd.showType != showType) {
            SpeedWnd.showType = showType;
            instance = new SpeedWnd(App.getContext());
        }

        // Repaints the rows so the highlight follows a play mode changed since the last show.
        instance.refreshAdapter();

        instance.callback = callback;
        // Measured before showInCenter so showAtCenter can use the content's measured size.
        instance.getContentView().measure(measureSpec(instance.getWidth()), measureSpec(instance.getHeight()));
        SpeedWnd.activity = activity;
        // The animation is set only for the new bottom sheet. Other types get a new instance,
        // because a type change rebuilds the window.
        if (SpeedWnd.showType == SpeedType.SHOW_TYPE_BOTTOM_NEW) {
            instance.setAnimationStyle(R.style.popwin_anim_style);
        }

        instance.showInCenter(anchor);

        ShareHelper.onEventWithLabel("speed_info", "show");
    }

    /**
     * WRAP_CONTENT is measured unconstrained. Anything else, MATCH_PARENT included, becomes
     * EXACTLY with the mode bits removed by getSize.
     */
    private static int measureSpec(int size) {
        int mode = (size == ViewGroup.LayoutParams.WRAP_CONTENT) ? View.MeasureSpec.UNSPECIFIED
                : View.MeasureSpec.EXACTLY;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), mode);
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onShown() {
        Logger.d("TAG", "initViews()");
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // Restores full opacity after whatever dim showAtCenter applied.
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
        // The rows are the shared speedList, and a tap reads that same list by position.
        adapter = new SpeedAdapter(layoutId, speedList);
        adapter.bindToRecyclerView(recyclerView);

        // 速度选择
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                PlaybackSpeed speed = speedList.get(position);

                // Tapping the speed already in use does nothing and leaves the popup open.
                if (PlaybackSettings.getPlayMode() == speed)
                    return;

                ShareHelper.onEventWithLabel("speed_info", "choose_"+speed.getLabel());

                ToastUtil.show(speed.getHintText());
                PlaybackSettings.setPlayMode(speed);
                adapter.notifyDataSetChanged();
                // Read before dismiss, which sets callback to null.
                if (callback != null){
                    callback.onSpeedChanged();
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
     * Places the popup by type. BOTTOM sits above the anchor, centred, with a 12 dp gap (content
     * 285 px over a 100 px anchor gives an x offset of -92), and dims the host to 0.8. RIGHT pins
     * to the right edge without dimming. BOTTOM_NEW dims to 0.4 and pins to the bottom.
     */
    @Override
    protected void showAtCenter(View anchor) {
        // SHOW_TYPE_BOTTOM：弹窗显示在锚点上方并水平居中
        int offset = -(getContentView().getMeasuredWidth() - anchor.getWidth()) / 2;
        if (showType == SpeedType.SHOW_TYPE_BOTTOM){
            PopupWindowCompat.showAsDropDown(this, anchor, offset, -(getContentView().getMeasuredHeight() + anchor.getHeight()) - DensityUtil.dip2px(12.0f), Gravity.START);
            setWindowAlpha(0.8f);
        }else if (showType == SpeedType.SHOW_TYPE_RIGHT){
            showAtLocation(anchor, Gravity.RIGHT, 0, 0);
        }else if (showType == SpeedType.SHOW_TYPE_BOTTOM_NEW){
            setWindowAlpha(0.4f);
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * Colours each row by comparing it with the current play mode; both colours come from the
     * static showType.
     */
    public static class SpeedAdapter extends BaseQuickAdapter<PlaybackSpeed, BaseViewHolder> {

        private int highlightColor = Color.parseColor("#ff9f38");

        public SpeedAdapter(int layoutResId, @Nullable List<PlaybackSpeed> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PlaybackSpeed videoInfo) {
            helper.addOnClickListener(R.id.v_container).setText(R.id.tv_des, videoInfo.getLabel());
            helper.setTextColor(R.id.tv_des, videoInfo == PlaybackSettings.getPlayMode() ? showType.getSelectedColor() : showType.getNormalColor());
        }
    }

    public interface SpeedListener{
        public void onSpeedChanged();
    }

    /**
     * Each constant sets width, height, background, row layout, unselected colour, popup layout
     * and selected colour, in that constructor order.
     */
    public enum SpeedType {
        SHOW_TYPE_RIGHT(DensityUtil.dip2px(250.0f), ViewGroup.LayoutParams.MATCH_PARENT,
                R.drawable.bg_speed_right, R.layout.item_speed_play_right,
                Color.WHITE, R.layout.popwindow_speed_right, Color.parseColor("#ff9f38")),

        SHOW_TYPE_BOTTOM(DensityUtil.dip2px(95.0f), ViewGroup.LayoutParams.WRAP_CONTENT,
                R.drawable.bg_video_play_mode, R.layout.item_speed_play,
                Color.WHITE, R.layout.popwindow_quality, Color.parseColor("#ff9f38")),

        SHOW_TYPE_BOTTOM_NEW(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(306.0f), R.drawable.bg_audio_playlist,
                R.layout.item_speed_play, Color.BLACK, R.layout.popwindow_pplay_small, Color.parseColor("#00d3de"));

        private int width;
        private int height;
        private int background;
        private int itemLayout;
        private int normalColor;
        private int popupLayout;
        private int selectedColor;

        SpeedType(int width, int height, int background, int itemLayout, int normalColor, int popupLayout, int selectedColor) {
            this.width = width;
            this.height = height;
            this.background = background;
            this.itemLayout = itemLayout;
            this.normalColor = normalColor;
            this.popupLayout = popupLayout;
            this.selectedColor = selectedColor;
        }

        public int getBackground() {
            return background;
        }

        public int getItemLayout() {
            return itemLayout;
        }

        public int getNormalColor() {
            return normalColor;
        }

        public int getSelectedColor() {
            return selectedColor;
        }

        public int getHeight() {
            return height;
        }

        public int getPopupLayout() {
            return popupLayout;
        }

        public int getWidth() {
            return width;
        }
    }
}
