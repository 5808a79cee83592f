/*
 * Offers sleep-timer choices in a two-column grid: stop after a number of audio items, stop after
 * a number of minutes, or cancel both. Each choice is a TimerItem whose checked flag comes from
 * the current state of SleepTimer (item count) and AudioSleepTimer (minutes), and TimerAdapter
 * draws that flag as a text colour. A click stops the other kind of timer, starts the chosen one,
 * recomputes the marks and dismisses the dialog. On dismiss the options are copied to savedItems
 * and the adapter is emptied. On the next show they are put back and the marks are recomputed from
 * the timers.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.event.EventSource;
import com.melnodex.child.story.event.TimerEvent;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.controller.SleepTimer;
import com.melnodex.child.story.ui.controller.timer2.AudioSleepTimer;
import com.melnodex.child.story.ui.controller.timer2.TimerType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 定时关闭弹窗
 */
public class AudioTimerDialog extends Dialog {
    private RecyclerView recyclerView;
    private TimerAdapter adapter;
    /**
     * This is also the list the adapter was built on, so refilling it in restoreItems refills what
     * the grid shows.
     */
    private List<TimerItem> timerItems = new ArrayList<>(); // 当前可以点击的所有定时关闭选项
    /**
     * Separate copy that survives dismiss, when the adapter's data is replaced with an empty list.
     */
    private List<TimerItem> savedItems = new ArrayList<>(); // 保存最后一次设置的所有定时关闭选项

    public AudioTimerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Marks options from the timers' current state and falls back to the cancel option. It relies
     * on the fixed order built in onCreate: counts at indices 0, 2, 4 and 6, minutes at 1, 3, 5
     * and 7, and cancel at 8.
     */
    private void updateSelection() {
        if (timerItems == null || timerItems.size() == 0) {
            return;
        }

        //  之前可能选中的定时关闭
        for (int i = 0; i < timerItems.size(); i++) {
            // Clears earlier marks first, so switching from one timer kind to the other leaves
            // only the new option checked.
            timerItems.get(i).checked = false;
        }

        // 分钟关闭
        int minutes = AudioSleepTimer.getInstance().getRemainingMinutes();
        if (minutes > 0) {
            // Only exact values match; any other remaining value, such as 20 minutes, marks no
            // minute option.
            switch (minutes) {
                case 15:
                    timerItems.get(1).checked = true;
                    break;
                case 30:
                    timerItems.get(3).checked = true;
                    break;
                case 45:
                    timerItems.get(5).checked = true;
                    break;
                case 60:
                    timerItems.get(7).checked = true;
                    break;
            }
        }
        // 音频个数关闭
        int count = SleepTimer.getInstance().getTotal();
        if (count > 0) {
            // Counts work the same way: only 1, 2, 5 or 10 mark an option, so a count of 3 marks
            // none here.
            switch (count) {
                case 1:
                    timerItems.get(0).checked = true;
                    break;
                case 2:
                    timerItems.get(2).checked = true;
                    break;
                case 5:
                    timerItems.get(4).checked = true;
                    break;
                case 10:
                    timerItems.get(6).checked = true;
                    break;
            }
        }

        // 以上二种情况都不是，显示立即关闭
        boolean showNull = true;
        for (TimerItem timerItem : timerItems) {
            if (timerItem.checked) {
                showNull = false;
                break;
            }
        }
        if (showNull) {
            // Index 8 is the cancel option, checked when nothing above matched, e.g. 20 minutes
            // remaining and a total of 0.
            timerItems.get(8).checked = true;
        }

        // 刷新数据
        adapter.notifyDataSetChanged();
    }

    /**
     * Called on each show. On the first show savedItems is empty, so the list onCreate just filled
     * is kept and only the marks are computed.
     */
    protected final void restoreItems() {
        // 保存的定时关闭选项有值
        if (savedItems != null && savedItems.size() > 0) {
            // 清空之前可以点击的所有定时关闭选项
            timerItems.clear();
            for (TimerItem savedItem : savedItems) {
                timerItems.add(savedItem);
            }
        }
        updateSelection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_audio_timer);

        recyclerView = (RecyclerView) findViewById(R.id.rv);

        // The order here fixes the indices updateSelection uses and, with two columns, places a
        // count option on the left and a minute option on the right of each row.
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
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TimerItem timerItem = (TimerItem) adapter.getItem(position);
                TimerType type = timerItem.getType();
                // The cancel option stops both timers and posts a TimerEvent with a count of zero.
                if (type == TimerType.TypeNull) {
                    AudioSleepTimer.getInstance().cancel();
                    SleepTimer.getInstance().reset();
                    EventBus.getDefault().post(new TimerEvent(0, EventSource.MediaKind.audio));
                } else if (type.getType() == TimerType.TYPE_SONGS) {
                    AudioSleepTimer.getInstance().cancel();
                    SleepTimer.getInstance().start(false, timerItem.getType().getSongCount());
                    EventBus.getDefault().post(new TimerEvent(timerItem.getType().getSongCount(), EventSource.MediaKind.audio));
                } else if (type.getType() == TimerType.TYPE_MINUTES) {
                    SleepTimer.getInstance().reset();
                    AudioSleepTimer.getInstance().start(timerItem.getType().getValue());
                }
                ShareHelper.onEventWithLabel("timer_type", type.getLabel());
                // The marks are recomputed before dismiss, so the dismiss listener saves the new
                // selection.
                updateSelection();
                dismiss();
            }
        });

        // 多列展示定时关闭选项
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // 退出定时关闭弹窗时
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Saves the current items before the adapter's data is emptied below, so
                // restoreItems has something to put back.
                if (timerItems != null && timerItems.size() > 0) {
                    // 保存最后一次设置的所有定时关闭选项
                    savedItems.clear();
                    for (TimerItem timerItem : timerItems) {
                        savedItems.add(timerItem);
                    }
                }
                // 清除所有可以点击的定时关闭选项
                adapter.replaceData(new ArrayList<TimerItem>());
            }
        });

        // 显示定时关闭弹窗时
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // 默认选中之前设置的选项
                restoreItems();
            }
        });
    }

    /**
     * 定时关闭选项数据类
     */
    private static class TimerItem {
        private TimerType type; // 选项类型
        private boolean checked; // 是否设置为当前项

        public TimerItem(TimerType type) {
            this.type = type;
        }

        public TimerType getType() {
            return type;
        }

        public boolean isChecked() {
            return checked;
        }
    }

    /**
     * 定时关闭选项适配器
     */
    private static class TimerAdapter extends BaseQuickAdapter<TimerItem, BaseViewHolder> {

        public TimerAdapter(@Nullable List<TimerItem> data) {
            super(R.layout.item_audio_timer, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TimerItem item) {
            helper.setText(R.id.tv, item.getType().getLabel());
            helper.addOnClickListener(R.id.tv);

            TextView tv = (TextView) helper.getView(R.id.tv);
            ConstraintLayout.LayoutParams params;
            params = (ConstraintLayout.LayoutParams) tv.getLayoutParams();
            int position = helper.getLayoutPosition();
            // Even positions form the left column and odd positions the right one, matching the
            // two-column GridLayoutManager.
            if (position % 2 == 0) {// 每行第一个 style 是左对齐
                params.leftMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_left_margin_left);
                params.rightMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_left_margin_right);
            } else { // 每行第二个 style 是右对齐
                params.leftMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_right_margin_left);
                params.rightMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_right_margin_right);
            }

            // With nine items, positions 0 and 1 are the first row, 2 to 7 are the middle rows and
            // 8 is the lone last row; each group gets its own top and bottom margins.
            if (position < 2) {// 第一行
                params.topMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_top_margin_top);
                params.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_normal_margin_bottom);
            } else if (position < 8) { // 第二、三、四行
                params.topMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_normal_margin_top);
                params.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_normal_margin_bottom);
            } else {// 最后一行
                params.topMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_normal_margin_top);
                params.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_bottom_margin_bottom);
            }
            tv.setLayoutParams(params);

            // 设置文字颜色
            helper.setTextColor(R.id.tv, item.checked ?
                    mContext.getResources().getColor(R.color.playing_audio_color) :
                    mContext.getResources().getColor(R.color.gray));
        }
    }
}
