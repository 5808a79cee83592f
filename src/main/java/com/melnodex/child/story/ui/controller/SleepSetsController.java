/*
 * Runs the sleep-sets page: a back button and a group of radio options that each map to an
 * AppConstants SETS value. Clicking an option only records it in selectedMinutes, and
 * applySleepMode has to be called to write it into AppConstants.SLEEP_MODE. A static field carries
 * the last non-none choice over to later instances, so the page reopens with that option checked.
 */
package com.melnodex.child.story.ui.controller;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioButton;

import com.melnodex.child.story.R;
import com.melnodex.child.story.util.AppConstants;

import com.melnodex.base.utils.ToastUtil;

public class SleepSetsController implements View.OnClickListener {
    private FragmentActivity activity;
    public View view;
    private int selectedMinutes;
    /**
     * Shared by all instances and starts at -1. applySleepMode updates it only for non-none
     * choices, so choosing none keeps the earlier value.
     */
    private static int savedSleepMinutes = -1;

    /**
     * 构造方法
     */
    public SleepSetsController(View v, FragmentActivity a) {

        this.activity = a;
        this.view = v;
        selectedMinutes = savedSleepMinutes;
        initViews();
    }

    public void initViews() {
        view.findViewById(R.id.menu_sets_back_btn).setOnClickListener(this);
        // Only the six numbered options are matched. SETS_NONE or the initial -1 checks no button
        // here, leaving the layout's default.
        switch (selectedMinutes) {
            case AppConstants.SETS_1:
                ((RadioButton) view.findViewById(R.id.menu_sets_1)).setChecked(true);
                break;
            case AppConstants.SETS_2:
                ((RadioButton) view.findViewById(R.id.menu_sets_2)).setChecked(true);
                break;
            case AppConstants.SETS_3:
                ((RadioButton) view.findViewById(R.id.menu_sets_3)).setChecked(true);
                break;
            case AppConstants.SETS_5:
                ((RadioButton) view.findViewById(R.id.menu_sets_5)).setChecked(true);
                break;
            case AppConstants.SETS_10:
                ((RadioButton) view.findViewById(R.id.menu_sets_10)).setChecked(true);
                break;
            case AppConstants.SETS_15:
                ((RadioButton) view.findViewById(R.id.menu_sets_15)).setChecked(true);
                break;
        }
        ((RadioButton) view.findViewById(R.id.menu_sets_none)).setOnClickListener(sleepOptionListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_1)).setOnClickListener(sleepOptionListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_2)).setOnClickListener(sleepOptionListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_3)).setOnClickListener(sleepOptionListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_5)).setOnClickListener(sleepOptionListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_10)).setOnClickListener(sleepOptionListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_15)).setOnClickListener(sleepOptionListener);
    }

    /**
     * Acts only when the choice differs from the current SLEEP_MODE. SETS_NONE cancels the
     * SleepTimer, and any other value is saved for future instances and announced in a toast built
     * from the number, e.g. 3 shows "3集后退出".
     */
    public void applySleepMode() {
        if (AppConstants.SLEEP_MODE != selectedMinutes) {
            AppConstants.SLEEP_MODE = selectedMinutes;
            if (selectedMinutes == AppConstants.SETS_NONE) {
                SleepTimer.getInstance().cancelTimer();
            } else {
                savedSleepMinutes = selectedMinutes;
                ToastUtil.show(selectedMinutes+"集后退出");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_sets_back_btn:
                FragmentManager fm = activity.getSupportFragmentManager();
                // Pops the top back-stack entry inclusively, which closes this page. Nothing
                // happens when the stack is empty.
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                break;
            default:
                break;
        }
    }

    private View.OnClickListener sleepOptionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_sets_none:
                    selectedMinutes = AppConstants.SETS_NONE;
                    break;
                case R.id.menu_sets_1:
                    selectedMinutes = AppConstants.SETS_1;
                    break;
                case R.id.menu_sets_2:
                    selectedMinutes = AppConstants.SETS_2;
                    break;
                case R.id.menu_sets_3:
                    selectedMinutes = AppConstants.SETS_3;
                    break;
                case R.id.menu_sets_5:
                    selectedMinutes = AppConstants.SETS_5;
                    break;
                case R.id.menu_sets_10:
                    selectedMinutes = AppConstants.SETS_10;
                    break;
                case R.id.menu_sets_15:
                    selectedMinutes = AppConstants.SETS_15;
                    break;
            }
        }
    };

}
