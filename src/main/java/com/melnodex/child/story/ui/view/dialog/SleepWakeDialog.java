/*
 * Stores one TimeLimit through VideoStateManager.setLimit, passing true as the second argument in
 * wake mode and false in sleep mode. The mode is fixed at construction. It chooses the title, the
 * option list, which stored limit the adapter checks against, whether ScreenOff or ScreenOn is
 * posted, and the report category. create applies bottom gravity, the pop animation and full width
 * to the window, so use it rather than the bare constructor.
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
import com.melnodex.child.story.ui.controller.timer.TimeLimit;
import com.melnodex.child.story.ui.controller.timer.VideoStateManager;
import com.melnodex.child.story.ui.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Bottom sheet for picking either a bedtime (isSleep true) or a wake-up time from fixed
 * TimeLimit lists; the same layout serves both modes.
 */
public class SleepWakeDialog extends BottomSheetDialog {

    private TextView titleView;
    private SleepWakeAdapter adapter;
    /**
     * Set only in the constructor, so changing between sleep and wake mode needs a new dialog.
     */
    private boolean isSleep;

    public SleepWakeDialog(@NonNull Context context, boolean isSleep) {
        super(context, R.style.PlaylistDialog);
        this.isSleep = isSleep;
    }


    public static SleepWakeDialog create(@NonNull Context context, boolean isSleep) {
        SleepWakeDialog dialog = new SleepWakeDialog(context, isSleep);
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
     * Eight bedtime constants, shown in this list's order.
     */
    private List<TimeLimit> getSleepOptions() {
        List<TimeLimit> list = new ArrayList<>();
        list.add(TimeLimit.Video20);
        list.add(TimeLimit.Video20H);
        list.add(TimeLimit.Video21);
        list.add(TimeLimit.Video21H);
        list.add(TimeLimit.Video22);
        list.add(TimeLimit.Video22H);
        list.add(TimeLimit.Video23);
        list.add(TimeLimit.Video24);
        return list;
    }

    /**
     * Eight wake-up constants, shown in this list's order.
     */
    private List<TimeLimit> getWakeOptions() {
        List<TimeLimit> list = new ArrayList<>();
        list.add(TimeLimit.Video5);
        list.add(TimeLimit.Video6);
        list.add(TimeLimit.Video6H);
        list.add(TimeLimit.Video7);
        list.add(TimeLimit.Video7H);
        list.add(TimeLimit.Video8);
        list.add(TimeLimit.Video8H);
        list.add(TimeLimit.Video9);
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_sleep_time);
        DialogUtils.setImmersiveMode(getWindow());
        titleView = findViewById(R.id.tv_title);
        titleView.setText(getContext().getResources().getString(isSleep ? R.string.select_sleep_time : R.string.select_wake_time));
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is kept in a field because the click listener reaches it through
        // SleepWakeDialog.this. The listener's own parameter is also named adapter and hides the
        // field.
        adapter = new SleepWakeAdapter(isSleep ? getSleepOptions() : getWakeOptions());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TimeLimit item = SleepWakeDialog.this.adapter.getItem(position);
                // Passing !isSleep means true stores a wake limit and false stores a sleep limit.
                VideoStateManager.getInstance().setLimit(item, !isSleep);
                // Rebinding all rows lets convert read the new stored limit, which moves the check
                // mark.
                SleepWakeDialog.this.adapter.notifyDataSetChanged();
                EventBus.getDefault().post(isSleep ? new ScreenEvent.ScreenOff() : new ScreenEvent.ScreenOn());
                // The reported label is the constant's toString, the same text shown on its row.
                EventReporter.reportGlobalVideoTimer(isSleep ? "sleep" : "wake", item.toString());
            }
        });
        rv.setAdapter(adapter);
    }

    class SleepWakeAdapter extends BaseQuickAdapter<TimeLimit, BaseViewHolder> {

        public SleepWakeAdapter(@Nullable List<TimeLimit> data) {
            super(R.layout.item_video_sleep_time, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, TimeLimit sleepTimeOption) {
            holder.setText(R.id.tv_time, sleepTimeOption.toString());
            // The comparison uses ==, so a row is marked only when the stored limit is that same
            // TimeLimit object. Sleep mode reads getSleepLimit and wake mode reads getWakeLimit.
            if (isSleep) {
                holder.setVisible(R.id.iv_choosed, VideoStateManager.getInstance().getSleepLimit() == sleepTimeOption);
            } else {
                holder.setVisible(R.id.iv_choosed, VideoStateManager.getInstance().getWakeLimit() == sleepTimeOption);
            }
        }
    }
}
