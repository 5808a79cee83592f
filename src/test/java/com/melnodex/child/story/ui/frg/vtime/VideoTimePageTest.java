/*
 * Drives the video time page under Robolectric. It opens MenuVideoTimeFragment in the main layout
 * and picks a ten-minute per-session limit from the dialog's list. It then advances past ten
 * minutes to see VideoController report the session finished, and picks the first row of the same
 * dialog to clear the limit again. The test server is started once for the class, before any test
 * runs.
 */
package com.melnodex.child.story.ui.frg.vtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.controller.timer.VideoController;
import com.melnodex.child.story.ui.frg.FrgPages;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The watch-time page: a per-session limit runs out after its minutes; "no limit" clears it. */
@RunWith(RobolectricTestRunner.class)
public class VideoTimePageTest {
    @BeforeClass
    public static void server() throws Exception {
        FrgPages.startServer();
    }

    @Test
    public void chosenLimitEndsTheSessionAndNoLimitClearsIt() {
        MainActivity main = FrgPages.startMain();
        // What the right menu's video time row opens once the parent check is passed.
        FragmentNavigator.replaceMainFragment(R.id.app_child_layout, new MenuVideoTimeFragment());
        FrgPages.idle(500);
        View page = FrgPages.page(main, MenuVideoTimeFragment.class).getView();
        TextView each = page.findViewById(R.id.tv_each_time);
        // A fresh page shows no limit, so the later checks start from 不限制.
        assertEquals("不限制", each.getText().toString());

        page.findViewById(R.id.v_each_time).performClick();
        Dialog limits = ShadowDialog.getLatestDialog();
        pick(limits, 1);   // 10分钟
        assertEquals("每次10分钟", each.getText().toString());
        // Nine minutes is one minute short of the limit, so the session must still run. The next
        // 61 s brings the total to 10 min 1 s, just past it.
        FrgPages.idle(9 * 60_000);
        assertFalse(VideoController.getInstance().isFinished());
        FrgPages.idle(61_000);
        assertTrue(VideoController.getInstance().isFinished());

        // The dialog from the first pick is still referenced here. Its row 0 must both reset the
        // label and undo the finished state reached above.
        pick(limits, 0);   // 不限制
        assertEquals("不限制", each.getText().toString());
        assertFalse(VideoController.getInstance().isFinished());
    }

    /**
     * Measures and lays out the list at a fixed 800×1600 so that RecyclerView binds its rows.
     * Without a layout pass, findViewHolderForAdapterPosition returns null and the click line
     * throws a NullPointerException.
     */
    private static void pick(Dialog dialog, int position) {
        RecyclerView rv = dialog.findViewById(R.id.rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 1600);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        FrgPages.idle(200);
    }
}
