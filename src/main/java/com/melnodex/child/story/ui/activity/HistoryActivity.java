/*
 * Fills the tab lists of the base manage screen. addFragments keeps the given list and adds a
 * video history page and then an audio history page, each reporting edits back to this activity.
 * addTitles adds the two matching labels in the same order. The title is taken from getTitleText,
 * which by default falls back to the base title.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.ui.frg.down.AudioHisFrg;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.frg.down.VideoHisFrg;

import java.util.ArrayList;

/**
 * Play history with a video tab and an audio tab, each editable. Subclasses give their own title
 * and tab fragments.
 */
public class HistoryActivity extends BaseMgtActivity {
    protected ArrayList<BaseManageFrg> fragments;

    public static void start(Activity act) {
        act.startActivity(new Intent(act, HistoryActivity.class));
    }

    protected String getTitleText() {
        return super.provideTitle();
    }

    protected void onPrepare() {
    }

    /**
     * Pages are added to the list kept by addFragments, so this must run only after that
     * assignment.
     */
    protected void initFragments() {
        VideoHisFrg videoFrg = VideoHisFrg.newInstance();
        videoFrg.setManageListener(this);
        fragments.add(videoFrg);
        AudioHisFrg audioFrg = AudioHisFrg.newInstance();
        audioFrg.setManageListener(this);
        fragments.add(audioFrg);
    }

    @Override
    protected String provideTitle() {
        // A subclass that overrides only getTitleText changes the title without looping back into
        // this method.
        return getTitleText();
    }

    @Override
    protected void onSetupViews() {
        onPrepare();
    }

    @Override
    protected void addFragments(ArrayList<BaseManageFrg> list) {
        fragments = list;
        initFragments();
    }

    @Override
    protected void addTitles(ArrayList<String> list) {
        list.add("视频");
        list.add("音频");
    }
}
