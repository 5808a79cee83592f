/*
 * Popup listing play modes (loop, single, and stop after 2, 5 or 10 items), shown in one of three
 * ShowType placements. One static instance is kept and rebuilt only when a different ShowType is
 * asked for; show refreshes and measures its content before showing it at the anchor. The selected
 * row is computed on every bind from SleepTimer's alt instance and the player's play mode, so
 * refreshing the adapter updates the highlight without any stored selection. Tapping a row applies
 * its stop count and mode, notifies OBSERVER_PLAY observers and dismisses. The float placement
 * dims the host activity to 0.8 alpha, and onDismissed sets it back to 1.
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
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.event.EventType;
import com.melnodex.child.story.listener.PlayEventMessage;
import com.melnodex.child.story.media.playlist.PlayMode;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.ui.controller.PlayModeController;
import com.melnodex.child.story.ui.controller.SleepTimer;
import com.melnodex.child.story.util.DensityUtil;

import lib.common.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class PlayModeVWnd extends BasePopupWindow {
    private final static String TAG = PlayModeVWnd.class.getSimpleName();
    /**
     * Static state shared across calls to show. showType must be static because the constructor
     * reads it inside the super(...) arguments, before any instance field exists.
     */
    private static PlayModeVWnd instance;
    private static Activity activity;
    private static ShowType showType = ShowType.SHOW_TYPE_FLOAT;
    private RecyclerView recyclerView;
    private Adapter adapter;
    /**
     * Starts empty so that loadDefaultItems fills it on construction.
     */
    private List<PlayItem> items = new ArrayList<>();

    @SuppressLint("InflateParams")
    protected PlayModeVWnd(Context context) {
        // The popup layout, width and height come from the current static showType and are fixed
        // for the life of the instance.
        super(context, LayoutInflater.from(context).inflate(showType.getPopupLayout(), null), showType.getWidth(), showType.getHeight());
        super.setup();
        // loadDefaultItems dereferences adapter, which is assigned only in initContent, so this
        // call must stay after setup.
        loadDefaultItems();
    }

    /**
     * Changes the alpha of the host activity's whole window, dimming everything behind the popup;
     * it needs the static activity to be set.
     */
    private void setWindowAlpha(Float value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = value;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Does nothing when no instance exists or when it is not showing.
     */
    public static void dismissCurrent() {
        Logger.d(TAG, "doDismiss()");
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
    }

    private void loadDefaultItems() {
        // Fills the list only when it is empty; the click handler indexes items, so items must
        // stay the list the adapter displays.
        if (items == null || items.size() == 0) {
            items = showType.getPlayItems();
            adapter.setNewData(items);
        }
    }

    /**
     * WRAP_CONTENT becomes UNSPECIFIED and a pixel size becomes EXACTLY. For SHOW_TYPE_FLOAT the
     * width is measured at exactly 150 dp in px, and the height is left unspecified so the list
     * takes its natural height.
     */
    private static int makeMeasureSpec(int measure) {
        int specType;
        if (measure == ViewGroup.LayoutParams.WRAP_CONTENT) {
            specType = View.MeasureSpec.UNSPECIFIED;
        } else {
            specType = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measure), specType);
    }

    public static void show(Activity act, View anchor, ShowType type) {
        // The instance is rebuilt on a type change because its layout and size are fixed when it
        // is constructed; it uses the application context rather than the activity passed in.
        if (instance == null || showType != type) {
            showType = type;
            instance = new PlayModeVWnd(App.getContext());
        }
        // Rebinding recomputes each row's isSelected, so the highlight reflects the current timer
        // and player state.
        instance.refreshAdapter();
        // The measured width and height are what showAtCenter uses for its float offsets.
        instance.getContentView().measure(makeMeasureSpec(instance.getWidth()), makeMeasureSpec(instance.getHeight()));
        // The activity is stored before showing, so the dimming in showAtCenter has a window to
        // change.
        activity = act;
        instance.showInCenter(anchor);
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
        setWindowAlpha(1f);
    }

    @Override
    protected void initContent(View contentView) {
        View v = contentView.findViewById(R.id.v_quality_container);
        v.setBackgroundResource(showType.getBackgroundRes());
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContentView().getContext()));
        adapter = new Adapter(showType.getItemLayout(), items);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                PlayItem playItem = items.get(position);
                // Counts map to a stop count and a mode: count 5 gives a stop count of 5 with
                // CIRCLE, count 1 gives 0 with SINGLE, and count 0 gives 0 with CIRCLE.
                applyPlayMode(playItem.getStopCount(), playItem.getPlayMode());
                PlayModeVWnd.this.adapter.notifyDataSetChanged();
                dismiss();
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the static activity reference so the popup does not keep holding it.
        activity = null;
    }

    @Override
    protected void showAtCenter(View anchor) {
        if (showType == ShowType.SHOW_TYPE_FLOAT) {
            // The x offset centres the popup over the anchor; for content 300 px and anchor 100 px
            // it is -(300 - 100) / 2 = -100. The y offset moves up by the anchor's height plus the
            // content's height plus 12 dp, which puts the popup above the anchor with a 12 dp gap.
            PopupWindowCompat.showAsDropDown(this, anchor, -(this.getContentView().getMeasuredWidth() - anchor.getWidth()) / 2, -(this.getContentView().getMeasuredHeight() + anchor.getHeight()) - DensityUtil.dip2px(12), Gravity.START);
            // Only the float placement dims the activity; the right and bottom placements leave
            // its alpha unchanged.
            setWindowAlpha(0.8f);
        } else if (showType == ShowType.SHOW_TYPE_RIGHT) {
            this.showAtLocation(anchor, Gravity.RIGHT, 0, 0);
        } else if (showType == ShowType.SHOW_TYPE_BOTTOM) {
            this.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Each type fixes width, height, background, item layout and popup layout; sizes are pixels or
     * LayoutParams constants, and the dip2px values are computed when the enum class is
     * initialised.
     */
    public enum ShowType {
        SHOW_TYPE_FLOAT(DensityUtil.dip2px(150), ViewGroup.LayoutParams.WRAP_CONTENT, R.drawable.bg_video_play_mode, R.layout.item_video_play_mode_float, R.layout.popwindow_quality) {

        },

        SHOW_TYPE_RIGHT(DensityUtil.dip2px(250), ViewGroup.LayoutParams.MATCH_PARENT, R.drawable.bg_speed_right, R.layout.item_video_play_mode_right, R.layout.popwindow_speed_right) {

        },

        SHOW_TYPE_BOTTOM(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.color.black, R.layout.item_video_play_mode_float, R.layout.popwindow_quality),
        ;

        private int width;
        private int height;
        private int backgroundRes;
        private int itemLayout;
        private int popupLayout;

        public int getBackgroundRes() {
            return backgroundRes;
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

        public int getWidth() {
            return width;
        }

        /**
         * Every type returns the same five items in a newly built list.
         */
        public List<PlayItem> getPlayItems() {
            List<PlayItem> playItems = new ArrayList<>();
            playItems.add(new PlayItem(0, "循环播放", R.drawable.icon_video_play_mode_circle_selected, R.drawable.icon_video_play_mode_circle_normal));
            playItems.add(new PlayItem(1, "单曲播放", R.drawable.icon_video_play_mode_single_selected, R.drawable.icon_video_play_mode_single_normal));
            playItems.add(new PlayItem(2, "2首歌停止", R.drawable.icon_video_stop_2_selected, R.drawable.icon_video_stop_2_normal));
            playItems.add(new PlayItem(5, "5首歌停止", R.drawable.icon_video_stop_5_selected, R.drawable.icon_video_stop_5_normal));
            playItems.add(new PlayItem(10, "10首歌停止", R.drawable.icon_video_stop_10_selected, R.drawable.icon_video_stop_10_normal));
            return playItems;
        }

        ShowType(int width, int height, int backgroundRes, int itemLayout, int popupLayout) {
            this.width = width;
            this.height = height;
            this.backgroundRes = backgroundRes;
            this.itemLayout = itemLayout;
            this.popupLayout = popupLayout;
        }

    }

    /**
     * count encodes the row: 0 is loop, 1 is single, and 2 or more means stop after that many
     * items.
     */
    public static class PlayItem {
        private int count;
        private String title;
        private int selectedIcon;
        private int normalIcon;

        public PlayItem(int count, String title, int selectedIcon, int normalIcon) {
            this.count = count;
            this.title = title;
            this.selectedIcon = selectedIcon;
            this.normalIcon = normalIcon;
        }

        public int getSelectedIcon() {
            return selectedIcon;
        }

        public int getNormalIcon() {
            return normalIcon;
        }

        public PlayMode getPlayMode() {
            if (count == 1) {
                return PlayMode.SINGLE;
            }
            return PlayMode.CIRCLE;
        }

        public int getIcon() {
            return isSelected() ? selectedIcon : normalIcon;
        }

        /**
         * Counts 0 and 1 give 0, which applyPlayMode treats as no stop limit.
         */
        public int getStopCount() {
            return count >= 2 ? count : 0;
        }

        public String getTitle() {
            return title;
        }

        /**
         * If the timer total is 2 or more, only the row with that count is selected (a total of 5
         * selects the 5 row). Otherwise CIRCLE selects count 0 and any other mode selects count 1.
         */
        public boolean isSelected() {
            int sleepTotal = SleepTimer.getAltInstance().getTotal();
            if (sleepTotal >= 2) {
                return count == sleepTotal;
            }
            if (PlayerLocator.getPlayer().getPlayMode() == PlayMode.CIRCLE) {
                return count == 0;
            }
            return count == 1;
        }

    }

    public static class Adapter extends BaseQuickAdapter<PlayItem, BaseViewHolder> {
        /**
         * Orange marks the selected row's text; every other row is white.
         */
        private int selectedColor = Color.parseColor("#ff9f38");

        public Adapter(int layoutResId, @Nullable List<PlayItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PlayItem item) {
            helper.setText(R.id.tv, item.getTitle());
            helper.setImageResource(R.id.iv, item.getIcon());
            // The tap is registered as a child click on v_container, which is the event the
            // child-click listener in initContent receives.
            helper.addOnClickListener(R.id.v_container);
            helper.setTextColor(R.id.tv, item.isSelected() ? selectedColor : Color.WHITE);

        }

    }

    /**
     * A positive limit starts the alt timer with true and that count, while zero resets it. The
     * mode is then set on the player, and a callback calling onLoopChanged(true) is dispatched to
     * OBSERVER_PLAY observers.
     */
    protected void applyPlayMode(int limitQuantity, PlayMode playMode) {
        if (limitQuantity > 0) {
            SleepTimer.getAltInstance().start(true, limitQuantity);
        } else {
            SleepTimer.getAltInstance().reset();
        }
        PlayerLocator.getPlayer().setPlayMode(playMode);
        EventCenter.getInstance().dispatch(EventType.OBSERVER_PLAY, new EventCenter.EventCallback<PlayEventMessage>() {
            @Override
            public void call() {
                observer.onLoopChanged(true);
            }
        });
    }

    static class PlayStateRefreshCaller extends MessageManager.Caller<com.melnodex.child.story.observer.PlayModeObserver> {
        final PlayModeVWnd outer;

        PlayStateRefreshCaller(PlayModeVWnd videoPlayModeWnd) {
            super();
            this.outer = videoPlayModeWnd;
        }

        @Override
        public void call() {
            // Calling this refreshes PlayModeController with true.
            PlayModeController.refresh(true);
        }
    }
}
