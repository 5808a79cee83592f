/*
 * Opens the play screen for portrait videos through three starters that share one launch path, and
 * supplies the portrait video page when the base play screen asks for its video fragment. The
 * history and search starters record where the screen was opened from as an EntryType ordinal in
 * PARAM_FROM. The search starter also passes the item, its path, its root id and its position.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.frg.PVideoPlayFrg;
import com.melnodex.child.story.ui.frg.VideoPlayFrg;
import com.melnodex.child.story.util.EntryType;

/**
 * The play screen for portrait videos (videoOrientation 1): the same flow as PlayActivity with
 * the portrait video page, held in portrait.
 */
public class PortraitVideoActivity extends PlayActivity {
    private static final String PARAM_RES_POS = "PARAM_RES_POS";

    public static void startActivity(Activity act) {
        start(act, new Intent(act, PortraitVideoActivity.class));
    }

    public static void startFromHistory(Activity act) {
        Intent itt = new Intent(act, PortraitVideoActivity.class);
        itt.putExtra(PARAM_FROM, EntryType.His.ordinal());
        start(act, itt);
    }

    public static void startSearch(Context context, int resPos, CommonBean bean, String frPath, int rootId) {
        Intent itt = new Intent(context, PortraitVideoActivity.class);
        itt.putExtra(PARAM_FROM, EntryType.Search.ordinal());
        itt.putExtra(PARAM_BEAN, bean);
        itt.putExtra(PARAM_FR_PATH, frPath);
        itt.putExtra(PARAM_ROOT_ID, rootId);
        itt.putExtra(PARAM_RES_POS, resPos);
        start(context, itt);
    }

    static void start(Context context, Intent itt) {
        // setFlags replaces any earlier flags. SINGLE_TOP means a start while this screen is
        // already on top reuses it instead of stacking a copy.
        itt.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(itt);
    }

    @Override
    protected VideoPlayFrg createVideoFrag() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = getIntent();
        CommonBean bean = intent.getParcelableExtra(PARAM_BEAN);
        // History and plain starts carry no position, so the page starts at 0, and bean is then
        // null.
        return PVideoPlayFrg.newInstance(rootId, intent.getIntExtra(PARAM_RES_POS, 0), from, bean);
    }
}
