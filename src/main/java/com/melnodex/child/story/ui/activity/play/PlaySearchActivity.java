/*
 * Opens the player screen for a search result. Each static starter packs the bean, fragment path,
 * root id and the EntryType.Search ordinal into a single-top intent, and the audio variant also
 * sets PARAM_IS_AUDIO. parseIntent reads the bean, path and root id back, and the two factory
 * methods build the video or audio fragment from them.
 */
package com.melnodex.child.story.ui.activity.play;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.frg.AudioPlayFrg;
import com.melnodex.child.story.ui.frg.VideoPlayFrg;
import com.melnodex.child.story.util.EntryType;

/**
 * Player screen opened from search results; both launchers pass the bean, fragment path and root
 * id, and tag the source as EntryType.Search.
 */
public class PlaySearchActivity extends PlayActivity {

    /**
     * With FLAG_ACTIVITY_SINGLE_TOP, a launch while this screen is already on top of its task goes
     * to the existing instance instead of creating a new one.
     */
    public static void startSearch(Context context, CommonBean palyBean,
                                   String fragmentPath, int rootId) {
        Intent i = new Intent(context, PlaySearchActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("PARAM_FROM", EntryType.Search.ordinal());
        i.putExtra("PARAM_BEAN", palyBean);
        i.putExtra("PARAM_FR_PATH", fragmentPath);
        i.putExtra("PARAM_ROOT_ID", rootId);
        context.startActivity(i);
    }

    public static void startSearchAudio(Context context, CommonBean palyBean,
                                        String fragmentPath, int rootId) {
        Intent i = new Intent(context, PlaySearchActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("PARAM_FROM", EntryType.Search.ordinal());
        i.putExtra("PARAM_BEAN", palyBean);
        i.putExtra("PARAM_FR_PATH", fragmentPath);
        i.putExtra("PARAM_ROOT_ID", rootId);
        i.putExtra("PARAM_IS_AUDIO", true);
        context.startActivity(i);
    }

    @Override
    protected void parseIntent(Intent intent) {
        // pid is taken from the bean's parentPid; when no bean is present, pid keeps the value it
        // already had.
        playBean = intent.getParcelableExtra("PARAM_BEAN");
        frPath = intent.getStringExtra("PARAM_FR_PATH");
        rootId = intent.getIntExtra("PARAM_ROOT_ID", 0);
        if (playBean != null) {
            pid = playBean.parentPid;
        }
    }

    @Override
    protected VideoPlayFrg createVideoFrg() {
        // Locks the screen to sensor landscape before building the video fragment, which gets pid,
        // a zero second argument and the search parameters.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        VideoPlayFrg fr = VideoPlayFrg.newInstance(pid,
                0, playFrom);
        fr.setSearchParams(playBean, frPath, rootId);

        return fr;
    }

    @Override
    protected AudioPlayFrg createAudioFrg() {
        // Reads playBean directly, so it expects parseIntent to have found PARAM_BEAN.
        return AudioPlayFrg.newInstance(playBean.resourceId,
                playBean.parentPid, frPath, rootId);
    }

    private CommonBean playBean;
}
