/*
 * Adds an orientation listener to the portrait video screen. Raw sensor degrees are sorted into
 * three orientations, and the new orientation goes to the video page only when it changes and only
 * if that page is a PVideoPlayFrg. startActivity tags the entry as Star and takes the source path
 * and root id from the item itself. The listener is enabled in onCreate after the parent's setup
 * and disabled in onDestroy.
 */
package com.melnodex.child.story.ui.activity.play;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.OrientationEventListener;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.activity.PortraitVideoActivity;
import com.melnodex.child.story.ui.frg.PVideoPlayFrg;
import com.melnodex.child.story.util.EntryType;

/**
 * Plays a cartoon star's videos on the portrait video page. Turning the device tells the page
 * the new orientation, so it can switch between small and full screen.
 */
public class PlayStarActivity extends PortraitVideoActivity {
    public enum Orientation {
        VERTICAL, HORIZONTAL, HORIZONTAL_REVERSE
    }

    private OrientationEventListener orientationListener;
    /**
     * The last orientation passed on. Because it starts at VERTICAL, an upright device at launch
     * produces no call to the page.
     */
    private Orientation orientation = Orientation.VERTICAL;

    /**
     * bean must not be null, because its framePath and rootId are read for the extras.
     */
    public static void startActivity(Activity act, CommonBean bean) {
        Intent itt = new Intent(act, PlayStarActivity.class);
        itt.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        itt.putExtra(PARAM_FROM, EntryType.Star.ordinal());
        itt.putExtra(PARAM_BEAN, bean);
        itt.putExtra(PARAM_FR_PATH, bean.framePath);
        itt.putExtra(PARAM_ROOT_ID, bean.rootId);
        act.startActivity(itt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                Orientation now;
                // Degrees run 0 to 359 clockwise. For example, 90 gives HORIZONTAL_REVERSE, 270
                // gives HORIZONTAL, and 10 or 350 gives VERTICAL. Readings between the bands, such
                // as 45, 200 or exactly 60, return early, so the last orientation holds until the
                // device settles near an axis.
                if (degrees > 60 && degrees < 120) {
                    now = Orientation.HORIZONTAL_REVERSE;
                } else if (degrees > 240 && degrees < 300) {
                    now = Orientation.HORIZONTAL;
                } else if (degrees < 30 || degrees > 330) {
                    now = Orientation.VERTICAL;
                } else {
                    return;
                }
                // Repeated readings in the same band are dropped, so the page hears once per turn
                // rather than on every sensor event.
                if (now != orientation) {
                    orientation = now;
                    if (videoFrag instanceof PVideoPlayFrg) {
                        ((PVideoPlayFrg) videoFrag).showStarPanel(now);
                    }
                }
            }
        };
        orientationListener.enable();
    }

    @Override
    protected void onDestroy() {
        // Stops sensor callbacks before the activity and its video fragment are torn down.
        orientationListener.disable();
        super.onDestroy();
    }
}
