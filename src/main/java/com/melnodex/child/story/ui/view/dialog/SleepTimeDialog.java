/*
 * Bottom-sheet dialog for choosing a per-session video play limit in minutes from a fixed list
 * that runs from 0 to 60 in steps of 10. onCreate fills a RecyclerView with SleepTimeItem rows,
 * and the adapter puts a check mark on the row whose minutes equal VideoStateManager's current
 * play limit. A click stores the new limit, rebinds every row so the check mark moves, posts a
 * ScreenStart event, cancels or restarts the VideoController, and reports the chosen label. create
 * sets the window gravity, animation and width; the constructor alone does not.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.event.ScreenEvent;
import com.melnodex.child.story.share.EventReporter;
import com.melnodex.child.story.ui.controller.timer.VideoController;
import com.melnodex.child.story.ui.controller.timer.VideoStateManager;
import com.melnodex.child.story.ui.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SleepTimeDialog extends BottomSheetDialog {

    public SleepTimeDialog(@NonNull Context context) {
        super(context, R.style.PlaylistDialog);
    }


    /**
     * Window settings are applied before the dialog is shown: bottom gravity, the pop-window
     * animation style, width AppConfig.WIDTH and height sized to content.
     */
    public static SleepTimeDialog create(Context context) {
        SleepTimeDialog dialog = new SleepTimeDialog(context);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = AppConfig.WIDTH;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * Builds a new list on each call. Selection compares only the minutes value, so the labels
     * affect display and the report but not which row is checked. The 0 entry takes its label from
     * a string resource, and the rest use literal labels.
     */
    private List<SleepTimeItem> getTimeOptions() {
        List<SleepTimeItem> list = new ArrayList<>();
        list.add(new SleepTimeItem(AppConfig.getStringById(R.string.limit_minutes_0), 0));
        list.add(new SleepTimeItem("10分钟", 10));
        list.add(new SleepTimeItem("20分钟", 20));
        list.add(new SleepTimeItem("30分钟", 30));
        list.add(new SleepTimeItem("40分钟", 40));
        list.add(new SleepTimeItem("50分钟", 50));
        list.add(new SleepTimeItem("60分钟", 60));
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_sleep_time);
        DialogUtils.setImmersiveMode(getWindow());
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(getContext().getResources().getString(R.string.vtime_each_time_hint));
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        final SleepTimeAdapter adapter = new SleepTimeAdapter(getTimeOptions());
        adapter.bindToRecyclerView(rv);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, final View view, int position) {
                SleepTimeItem item = adapter.getItem(position);
                VideoStateManager.getInstance().setPlayLimit(item.getMinutes());
                // Rebinding every row makes convert read the newly stored limit, which moves the
                // check mark. Without this call the previously chosen row would stay marked.
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new ScreenEvent.ScreenStart());
                // The limit is stored before this branch runs. A value of 0 cancels the
                // VideoController, and any other value restarts it.
                if (item.minutes == 0) {
                    VideoController.getInstance().cancel();
                } else {
                    VideoController.getInstance().restart();
                }
                EventReporter.reportGlobalVideoTimer("limit", item.title);
            }
        });
    }

    class SleepTimeAdapter extends BaseQuickAdapter<SleepTimeItem, BaseViewHolder> {

        public SleepTimeAdapter(@Nullable List<SleepTimeItem> data) {
            super(R.layout.item_video_sleep_time, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, SleepTimeItem sleepTimeOption) {
            holder.setText(R.id.tv_time, sleepTimeOption.getTitle());
            // The check mark is visible only on the row whose minutes equal the stored play limit.
            // For example, a limit of 30 marks just the "30" row, and a limit not in this list
            // marks no row.
            holder.setVisible(R.id.iv_choosed, sleepTimeOption.getMinutes() == VideoStateManager.getInstance().getPlayLimit());
        }
    }

    /**
     * Holds a display label and a minute count. Both are set once in the constructor and never
     * changed.
     */
    public static class SleepTimeItem {
        private String title;
        private int minutes;

        public SleepTimeItem(String title, int minutes) {
            this.title = title;
            this.minutes = minutes;
        }

        public String getTitle() {
            return title;
        }

        public int getMinutes() {
            return minutes;
        }
    }

}
