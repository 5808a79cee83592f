/*
 * Download-management screen built on HistoryActivity, supplying its own title and two fragments:
 * a video list and an audio list, each wired to report management actions back to this activity.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.ui.frg.down.AudioDownCollFrg;
import com.melnodex.child.story.ui.frg.down.VideoHisFrg;

public class DownloadMgtActivityN extends HistoryActivity {


    public static void start(Activity act) {
        // Plain explicit intent with no extras or flags.
        Intent it = new Intent(act, DownloadMgtActivityN.class);
        act.startActivity(it);
    }

    @Override
    protected String getTitleText() {
        return "我的下载";
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

    }

    @Override
    protected void initFragments() {
        VideoHisFrg videoHisFrg = VideoHisFrg.newInstance();
        // This activity is passed as the fragment's management listener.
        videoHisFrg.setManageListener(this);
        // Video fragment is added before audio.
        fragments.add(videoHisFrg);
        AudioDownCollFrg audioFrg = AudioDownCollFrg.newInstance();
        audioFrg.setManageListener(this);
        fragments.add(audioFrg);
    }
}
