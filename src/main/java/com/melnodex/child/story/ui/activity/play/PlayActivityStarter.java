/*
 * Builds the intent that opens PlayActivity in audio mode for one item picked from search results,
 * and starts it from the given activity with the item, its source path and its root id.
 */
package com.melnodex.child.story.ui.activity.play;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.util.EntryType;
import com.melnodex.child.story.ui.activity.PlayActivity;

/**
 * Opens the audio play screen for a search result.
 */
public class PlayActivityStarter {
    /**
     * FLAG_ACTIVITY_SINGLE_TOP makes Android reuse a PlayActivity already at the top of the task
     * and hand it this intent, instead of stacking a second copy.
     */
    public static void start(Activity act, CommonBean bean, String frPath, int rootId) {
        Intent itt = new Intent(act, PlayActivity.class);
        itt.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        itt.putExtra(PlayActivity.PARAM_IS_AUDIO, true);
        // The entry source travels as the ordinal of EntryType.Search, so reordering that enum
        // changes what the play screen reads.
        itt.putExtra(PlayActivity.PARAM_FROM, EntryType.Search.ordinal());
        itt.putExtra(PlayActivity.PARAM_BEAN, bean);
        itt.putExtra(PlayActivity.PARAM_FR_PATH, frPath);
        itt.putExtra(PlayActivity.PARAM_ROOT_ID, rootId);
        act.startActivity(itt);
    }
}
