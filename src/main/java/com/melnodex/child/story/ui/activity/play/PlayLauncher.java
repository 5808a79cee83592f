/*
 * Starts PlayActivity without the audio flag in two ways. open passes a whole item and tags the
 * entry as Search. start passes only album and resource ids and tags it as Common, so the play
 * screen must resolve the item itself. Both use single-top, so a play screen already on top is
 * reused. launchCommon forwards to start.
 */
package com.melnodex.child.story.ui.activity.play;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.util.EntryType;

/**
 * Opens the video play screen, either for one chosen item or for an item given by its album (pid)
 * and resource (rid) ids.
 */
public class PlayLauncher {
    public static void open(Activity act, CommonBean bean, String frPath, int rootId) {
        Intent itt = new Intent(act, PlayActivity.class);
        itt.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        itt.putExtra(PlayActivity.PARAM_FROM, EntryType.Search.ordinal());
        itt.putExtra(PlayActivity.PARAM_BEAN, bean);
        itt.putExtra(PlayActivity.PARAM_FR_PATH, frPath);
        itt.putExtra(PlayActivity.PARAM_ROOT_ID, rootId);
        act.startActivity(itt);
    }

    /**
     * The arguments are ordered pid then rid, and both are ints, so swapping them at a call site
     * still compiles but opens the wrong item.
     */
    public static void start(Activity act, int pid, int rid, String frPath, int rootId) {
        Intent itt = new Intent(act, PlayActivity.class);
        itt.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        itt.putExtra(PlayActivity.PARAM_FROM, EntryType.Common.ordinal());
        itt.putExtra(PlayActivity.PARAM_PID, pid);
        itt.putExtra(PlayActivity.PARAM_RID, rid);
        itt.putExtra(PlayActivity.PARAM_FR_PATH, frPath);
        itt.putExtra(PlayActivity.PARAM_ROOT_ID, rootId);
        act.startActivity(itt);
    }

    /**
     * Passes its arguments to start unchanged and in the same order.
     */
    public static void launchCommon(Activity act, int pid, int rid, String frPath, int rootId) {
        start(act, pid, rid, frPath, rootId);
    }
}
