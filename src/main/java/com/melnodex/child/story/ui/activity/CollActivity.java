/*
 * Gives BaseMgtActivity its title and four favourite lists in a fixed order: video, audio, picture
 * book and course. addTitles gives their labels in the same order, so the two methods must match
 * index by index.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.ui.frg.coll.CollAudioFrg;
import com.melnodex.child.story.ui.frg.coll.CollPictureFrg;
import com.melnodex.child.story.ui.frg.coll.CollStudyFrg;
import com.melnodex.child.story.ui.frg.coll.CollVideoFrg;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;

import java.util.ArrayList;

/**
 * 我的收藏: video, audio, picture book and course favourites, each tab editable.
 */
public class CollActivity extends BaseMgtActivity {
    public static void start(Activity act) {
        act.startActivity(new Intent(act, CollActivity.class));
    }

    @Override
    protected String provideTitle() {
        return "我的收藏";
    }

    @Override
    protected void addFragments(ArrayList<BaseManageFrg> list) {
        list.add(CollVideoFrg.newInstance());
        list.add(CollAudioFrg.newInstance());
        list.add(CollPictureFrg.newInstance());
        list.add(CollStudyFrg.newInstance());
        // Every fragment in the list, including any already there when this runs, reports its edit
        // events back to this activity.
        for (BaseManageFrg frg : list) {
            frg.setManageListener(this);
        }
    }

    @Override
    protected void addTitles(ArrayList<String> list) {
        list.add("视频");
        list.add("音频");
        list.add("绘本");
        list.add("课程");
    }
}
