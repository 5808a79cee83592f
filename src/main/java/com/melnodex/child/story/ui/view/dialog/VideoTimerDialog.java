/*
 * Shows a right-edge, full-height dialog with a two-column grid of sleep-timer choices for video:
 * four song counts, four minute durations and one item that turns the timer off. A click starts or
 * stops the matching timer, stores the choice's label, refreshes the highlight and dismisses. Each
 * show registers the dialog on the EventBus, rebuilds the item list and starts a one-second
 * countdown refresh. Each dismiss undoes both and keeps a copy of the items for the next show. The
 * highlighted item is recomputed from the two SleepTimer singletons on every show and after every
 * click.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.event.EventSource;
import com.melnodex.child.story.event.TimerEvent;
import com.melnodex.child.story.ui.controller.timer2.SleepTimer;
import com.melnodex.child.story.ui.controller.timer2.TimerType;
import com.melnodex.child.story.ui.controller.timer.VideoController;
import com.melnodex.child.story.ui.controller.timer.VideoStateManager;
import com.melnodex.child.story.share.ShareHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoTimerDialog extends Dialog {
    /**
     * Backing list of the grid, also handed to the adapter in onCreate. Its order fixes the
     * indexes updateSelection relies on: even indexes 0-6 are song counts, odd indexes 1-7 are
     * minutes, and 8 is off.
     */
    private List<TimerItem> timerItems = new ArrayList<>();
    /**
     * Copy of timerItems taken on dismiss, because replaceData there empties the adapter's list,
     * which is timerItems itself. restoreItems puts these items back on the next show.
     */
    private List<TimerItem> savedItems = new ArrayList<>();
    private RecyclerView timerList;
    private TimerAdapter adapter;
    private TextView hintView;
    /**
     * Countdown refresher: each message reads the minute timer's remaining text and, while it is
     * non-empty, shows it and queues the next message one second later. The hint therefore updates
     * about once per second until the text becomes empty.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String time = SleepTimer.getInstance().getRemainingTimeText();
            if (!TextUtils.isEmpty(time)) {
                hintView.setText("倒计时 " + time);
                hintView.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                // An empty text ends the chain because no further message is queued. The hint
                // stays hidden until onShow or a video PlayEvent sends a new message.
                hintView.setVisibility(View.GONE);
            }
        }
    };

    public VideoTimerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Recomputes the highlight by clearing every flag, then mapping the minute timer's value and
     * the count timer's total to fixed indexes. It falls back to the off item when nothing
     * matches. It calls the adapter, so it must only run after onCreate.
     */
    private void updateSelection() {
        // With an empty list there is nothing to mark, and the fixed indexes below would be out of
        // range.
        if (timerItems == null || timerItems.size() == 0) {
            return;
        }
        for (int i = 0; i < timerItems.size(); i++) {
            timerItems.get(i).selected = false;
        }
        int min = SleepTimer.getInstance().getMinutes();

        // Only 15, 30, 45 and 60 minutes have items. For example, 30 marks index 3 (Minutes30),
        // while any other value such as 20 marks nothing here.
        if (min > 0) {
            switch (min) {
                case 15:
                    timerItems.get(1).selected = true;
                    break;
                case 30:
                    timerItems.get(3).selected = true;
                    break;
                case 45:
                    timerItems.get(5).selected = true;
                    break;
                case 60:
                    timerItems.get(7).selected = true;
                    break;
            }
        }
        // Song-count timer, a different SleepTimer class from the imported minute timer; a total
        // of 5 marks index 4 (Audio5). The click handler clears one timer when it starts the
        // other, so normally at most one of these two switches marks an item.
        int count = com.melnodex.child.story.ui.controller.SleepTimer.getInstance().getTotal();
        if (count > 0) {
            switch (count) {
                case 1:
                    timerItems.get(0).selected = true;
                    break;
                case 2:
                    timerItems.get(2).selected = true;
                    break;
                case 5:
                    timerItems.get(4).selected = true;
                    break;
                case 10:
                    timerItems.get(6).selected = true;
                    break;
            }
        }
        boolean found = false;
        for (TimerItem item : timerItems) {
            if (item.selected) {
                found = true;
                break;
            }
        }
        // No timer value matched, so the off item at index 8 is highlighted. This happens with
        // minutes 0 and total 0, or with an unlisted value.
        if (!found) {
            timerItems.get(8).selected = true;
        }
        // Rebinds every cell so convert applies the new background to each item.
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置展示的窗体
     */
    protected void setupWindow() {
        // The content view is set before the window attributes are changed. The window is pinned
        // to the right edge at full height, with a fixed width taken from a dimension resource.
        super.setContentView(R.layout.popwindow_video_timer);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.gravity = Gravity.RIGHT;
        lp.width = (int) getContext().getResources().getDimension(R.dimen.video_timer_dialog_width);
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Runs on every show. If a dismiss saved items, they refill timerItems (the adapter's list),
     * and then the highlight is recomputed and the grid refreshed. On the first show savedItems is
     * empty, so only the highlight is computed.
     */
    protected final void restoreItems() {
        if (savedItems != null && savedItems.size() > 0) {
            timerItems.clear();
            for (TimerItem item : savedItems) {
                timerItems.add(item);
            }
        }
        updateSelection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();

        // Inside the anonymous listeners `this` is the listener, so the dialog is captured here
        // for EventBus register and unregister.
        final Dialog dialog = this;

        timerList = findViewById(R.id.rv);
        hintView = findViewById(R.id.tv_hint_time);

        // Order matters: updateSelection addresses items by these positions. In the two-column
        // grid this order puts song counts in the left column and minutes in the right, with the
        // off item alone in the last row before the footer.
        timerItems.add(new TimerItem(TimerType.Audio1));
        timerItems.add(new TimerItem(TimerType.Minutes15));
        timerItems.add(new TimerItem(TimerType.Audio2));
        timerItems.add(new TimerItem(TimerType.Minutes30));
        timerItems.add(new TimerItem(TimerType.Audio5));
        timerItems.add(new TimerItem(TimerType.Minutes45));
        timerItems.add(new TimerItem(TimerType.Audio10));
        timerItems.add(new TimerItem(TimerType.Minutes60));
        timerItems.add(new TimerItem(TimerType.TypeNull));
        adapter = new TimerAdapter(timerItems);
        // The layout manager is set before bindToRecyclerView, so
        // TimerAdapter.onAttachedToRecyclerView finds the GridLayoutManager and installs the span
        // lookup.
        timerList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        View footerView=LayoutInflater.from(getContext()).inflate(R.layout.footer_video_timer,null,false);
        adapter.addFooterView(footerView);
        adapter.bindToRecyclerView(timerList);
        // Fires only for child views registered with addOnClickListener in convert, here the label
        // TextView. Each branch leaves at most one timer running, because starting one kind
        // cancels or resets the other.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TimerItem item = (TimerItem) adapter.getItem(position);
                TimerType type=item.getType();
                // Off: both timers are cleared, listeners get a TimerEvent with 0, and video sleep
                // handling is turned off.
                if(type==TimerType.TypeNull){
                    com.melnodex.child.story.ui.controller.SleepTimer.getInstance().reset();
                    SleepTimer.getInstance().cancel();
                    EventBus.getDefault().post(new TimerEvent(0, EventSource.MediaKind.video));
                    VideoController.getInstance().cancel();
                    VideoStateManager.getInstance().setSleepEnabled(false);
                }else if ( type.getType() == TimerType.TYPE_SONGS) {
                    SleepTimer.getInstance().cancel();
                    com.melnodex.child.story.ui.controller.SleepTimer.getInstance().start(true, item.getType().getSongCount());
                    EventBus.getDefault().post(new TimerEvent(item.getType().getSongCount(), EventSource.MediaKind.video));
                    VideoController.getInstance().restart();
                    VideoStateManager.getInstance().setSleepEnabled(true);
                } else if ( type.getType() == TimerType.TYPE_MINUTES) {
                    com.melnodex.child.story.ui.controller.SleepTimer.getInstance().reset();
                    SleepTimer.getInstance().start(item.getType().getValue());
                    VideoController.getInstance().restart();
                    VideoStateManager.getInstance().setSleepEnabled(true);
                }

                // The chosen label is persisted in every branch, including off.
                ShareHelper.save("video_timer_type",type.getLabel());
                // The highlight is refreshed before dismiss, so the items copied into savedItems
                // already carry the new selection.
                updateSelection();
                dismiss();
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Mirrors onShow: the dialog stops receiving PlayEvents and all pending countdown
                // messages are dropped, so no tick updates hintView while the dialog is hidden.
                EventBus.getDefault().unregister(dialog);
                handler.removeCallbacksAndMessages(null);
                if (timerItems != null && timerItems.size() > 0) {
                    savedItems.clear();
                    for (TimerItem item : timerItems) {
                        savedItems.add(item);
                    }
                }
                // Leaves the grid empty while hidden; restoreItems refills it from savedItems on
                // the next show.
                adapter.replaceData(new ArrayList());
            }
        });

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Registers, restores and recomputes the items, then sends the first countdown
                // message immediately rather than one second later.
                EventBus.getDefault().register(dialog);
                restoreItems();
                handler.sendEmptyMessage(0);
            }
        });
    }


    /**
     * Delivered on the main thread while the dialog is registered. Only video events restart the
     * countdown, so the hint reflects a timer change at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerMinutes(EventSource.PlayEvent event) {
        if (event.getType() != EventSource.MediaKind.video) {
            return;
        }
        // Pending messages are dropped first, so the new message does not start a second
        // one-second chain next to the existing one.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(0);
    }

    /**
     * Grid entry that pairs a TimerType with its highlight flag. updateSelection writes the flag
     * directly and convert reads it.
     */
    private static class TimerItem {
        private TimerType type;
        private boolean selected;

        public TimerItem(TimerType type) {
            this.type = type;
        }

        public TimerType getType() {
            return type;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    /**
     * Binds items to item_video_timer cells. Because the grid has two columns, a cell's position
     * parity decides its margins.
     */
    private static class TimerAdapter extends BaseQuickAdapter<TimerItem, BaseViewHolder> {

        public TimerAdapter( @Nullable List<TimerItem> data) {
            super(R.layout.item_video_timer, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TimerItem item) {
            helper.setText(R.id.tv, item.getType().getLabel());
            // Registers the label for the dialog's OnItemChildClickListener; without it, taps on a
            // cell reach no handler.
            helper.addOnClickListener(R.id.tv);
            TextView tv=helper.getView(R.id.tv);
            ConstraintLayout.LayoutParams lp=(ConstraintLayout.LayoutParams)tv.getLayoutParams();
            int position=helper.getLayoutPosition();

            // Even layout positions sit in the left column and odd ones in the right. For example,
            // position 5 (Minutes45) gets the right-column margins.
            if(position%2==0){
                lp.leftMargin=(int)mContext.getResources().getDimension(R.dimen.timer_dialog_left_margin_left);
                lp.rightMargin=(int)mContext.getResources().getDimension(R.dimen.timer_dialog_left_margin_right);
            }else{
                lp.leftMargin=(int)mContext.getResources().getDimension(R.dimen.timer_dialog_right_margin_left);
                lp.rightMargin=(int)mContext.getResources().getDimension(R.dimen.timer_dialog_right_margin_right);
            }

            // Positions 0 and 1 form the first row and get no top margin. Every row gets the same
            // bottom margin.
            if(position<=1){
                lp.topMargin=0;
                lp.bottomMargin=(int) mContext.getResources().getDimension(R.dimen.timer_dialog_normal_margin_bottom);
            }else{
                lp.topMargin= (int) mContext.getResources().getDimension(R.dimen.timer_dialog_normal_margin_top);
                lp.bottomMargin=(int) mContext.getResources().getDimension(R.dimen.timer_dialog_normal_margin_bottom);
            }

            tv.setLayoutParams(lp);

            // The background is set from the flag on every bind, so a recycled cell never keeps
            // the previous item's background.
            helper.setBackgroundRes(R.id.tv, item.selected ? R.drawable.bg_video_timer_item_selected : R.drawable.bg_video_timer_item_normal);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // The lookup is installed only for a GridLayoutManager. With the dialog's two spans,
            // the footer view type fills a whole row and every timer item takes one column.
            if (manager instanceof GridLayoutManager) {
                ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = getItemViewType(position);
                        switch (type) {
                            // footer 占满整行
                            case 0x333:
                                return 2;
                            default:
                                return 1;
                        }
                    }
                });

            }
        }
    }

}
