/*
 * Shows and edits video timing settings: a sleep on/off toggle, sleep time, wake time and a
 * per-play limit, all read from and written to the VideoStateManager singleton. createContentView
 * wires four clickable rows to onClick, fills the labels from the manager and attaches the toggle
 * listener. Clicking a row opens a dialog that is built on first use and then reused; the sleep
 * and wake dialogs open only while sleep is enabled. The labels are reread from the manager when
 * ScreenEvent messages arrive on the main thread, which depends on the EventBus registration made
 * in onCreate and removed in onDestroy.
 */
package com.melnodex.child.story.ui.frg.vtime;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.event.ScreenEvent;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.controller.timer.VideoStateManager;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;
import com.melnodex.child.story.ui.view.dialog.SleepTimeDialog;
import com.melnodex.child.story.ui.view.dialog.SleepWakeDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频相关定时设置
 */
public class MenuVideoTimeFragment extends BaseTitleFrg implements View.OnClickListener {
    private ToggleButton sleepToggle;
    private TextView sleepTimeText;
    private TextView wakeTimeText;
    private TextView eachTimeText;

    /**
     * Each dialog field stays null until its getter first runs, and is then kept for the life of
     * the fragment.
     */
    private SleepWakeDialog sleepTimeDialog;
    private SleepWakeDialog wakeTimeDialog;
    private SleepTimeDialog eachTimeDialog;

    /**
     * Creates the sleep dialog once, passing true to the constructor, and sets its window to the
     * bottom of the screen, AppConfig.WIDTH wide and wrap-content high; because the setup sits
     * inside the null check, later calls return the configured instance without touching the
     * window again.
     */
    private SleepWakeDialog getSleepTimeDialog() {
        if (sleepTimeDialog == null) {
            sleepTimeDialog = new SleepWakeDialog(getHostActivity(), true);
            Window window = this.sleepTimeDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mypopwindow_anim_style);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = AppConfig.WIDTH;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        return sleepTimeDialog;
    }

    /**
     * The wake dialog passes false where the sleep dialog passes true, and goes through the create
     * factory with no window settings applied here.
     */
    private SleepWakeDialog getWakeTimeDialog() {
        if (wakeTimeDialog == null) {
            wakeTimeDialog = SleepWakeDialog.create(getHostActivity(), false);
        }
        return wakeTimeDialog;
    }

    private SleepTimeDialog getEachTimeDialog() {
        if (eachTimeDialog == null) {
            eachTimeDialog = SleepTimeDialog.create(getHostActivity());
        }
        return eachTimeDialog;
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.menu_video_time);
    }

    @Override
    public void onClick(View view) {
        // Rows are told apart by view id; ids not listed fall through and do nothing.
        switch (view.getId()) {
            case R.id.v_open_sleep:
                // Flipping the toggle fires the check listener set in createContentView, so
                // tapping the row and tapping the button take the same path.
                sleepToggle.toggle();
                break;
            case R.id.v_sleep_time:
                // While sleep is disabled, taps on the sleep-time and wake-time rows are ignored.
                if (VideoStateManager.getInstance().isSleepEnabled()) {
                    getSleepTimeDialog().show();
                }
                break;
            case R.id.v_wake_time:
                if (VideoStateManager.getInstance().isSleepEnabled()) {
                    getWakeTimeDialog().show();
                }
                break;
            case R.id.v_each_time:
                getEachTimeDialog().show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is what lets the @Subscribe handlers below receive events; onDestroy
        // unregisters so the bus stops delivering to this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The handlers write to text views assigned in createContentView, so they rely on the content
     * view having been created first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgMinutesChange(ScreenEvent.ScreenStart msg) {
        // The event's contents are not used; the label is always reread from the manager's current
        // state.
        eachTimeText.setText(VideoStateManager.getInstance().getPlayLimitText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgSleepChange(ScreenEvent.ScreenOff msg) {
        sleepTimeText.setText(VideoStateManager.getInstance().getSleepLimit().toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgWakeChange(ScreenEvent.ScreenOn msg) {
        wakeTimeText.setText(VideoStateManager.getInstance().getWakeLimit().toString());
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View mView = getInflater().inflate(R.layout.menu_video_time_frg, container, false);
        mView.findViewById(R.id.v_each_time).setOnClickListener(this);
        mView.findViewById(R.id.v_open_sleep).setOnClickListener(this);
        mView.findViewById(R.id.v_sleep_time).setOnClickListener(this);
        mView.findViewById(R.id.v_wake_time).setOnClickListener(this);

        sleepToggle = (ToggleButton) mView.findViewById(R.id.bt_open_sleep);
        sleepTimeText = (TextView) mView.findViewById(R.id.tv_sleep_time);
        wakeTimeText = (TextView) mView.findViewById(R.id.tv_wake_time);
        eachTimeText = (TextView) mView.findViewById(R.id.tv_each_time);

        // Initial labels show the manager's state at the moment the view is built.
        sleepTimeText.setText(VideoStateManager.getInstance().getSleepLimit().toString());
        wakeTimeText.setText(VideoStateManager.getInstance().getWakeLimit().toString());
        eachTimeText.setText(VideoStateManager.getInstance().getPlayLimitText());
        // The checked state is set before the listener is attached, so restoring it neither logs
        // an event nor writes back to the manager.
        sleepToggle.setChecked(VideoStateManager.getInstance().isSleepEnabled());
        sleepToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Logs "open" or "close" under video_timer_sleep, then stores the new state in the
                // manager.
                ShareHelper.onEventWithLabel("video_timer_sleep", isChecked ? "open" : "close");
                VideoStateManager.getInstance().setSleepEnabled(isChecked);
            }
        });
        return mView;
    }
}
