/*
 * Shows a titled time-setting screen handled by a SleepTimerMenu. That controller's applySleepMode
 * runs in onDestroy, so the chosen timer is applied when the screen closes.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.controller.SleepTimerMenu;

public class MenuSleepSetFragment extends BaseTitleFrg {

    private SleepTimerMenu controller;

    @Override
    public void onDestroy() {
        super.onDestroy();

        controller.applySleepMode();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View view = getInflater().inflate(R.layout.menu_sleepset_fragment,container,false);

        controller = new SleepTimerMenu(view,getActivity());
        return view;
    }

    @Override
    protected String getTitle() {
        return "时间设定";
    }
}
