/*
 * Management screen for banned videos, built on BaseMgtActivity. It supplies the title, two tab
 * labels and two VideoBanFrg pages, one created with true and one with false. Both pages report
 * selection and empty-list changes back to this activity.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.ui.frg.ban.VideoBanFrg;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;

import java.util.ArrayList;

public class BanActivity extends BaseMgtActivity {
    /**
     * Static launcher. It needs no extras because every page is built inside addFragments.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, BanActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected String provideTitle() {
        return AppConfig.getStringById(R.string.menu_ban_video);
    }

    @Override
    protected void addFragments(ArrayList<BaseManageFrg> list) {
        // Fragment order must match addTitles: page 0 pairs with the first label and page 1 with
        // the second.
        BaseManageFrg frg = VideoBanFrg.newInstance(true);
        frg.setManageListener(this);
        list.add(frg);

        frg = VideoBanFrg.newInstance(false);
        frg.setManageListener(this);
        list.add(frg);
    }

    @Override
    protected void addTitles(ArrayList<String> titles) {
        titles.add("视频合集");
        titles.add("视频");
    }
}
