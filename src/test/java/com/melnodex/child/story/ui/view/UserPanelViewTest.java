/*
 * Checks the mine tab's user panel in two ways. One test builds the panel directly with the main
 * activity and an empty attribute set, as inflation from a layout would, then checks its count
 * text and that its history row starts HistoryActivity. The other finds the panel inside the mine
 * tab and checks that it stays registered on the default EventBus only while the main screen is
 * open.
 */
package com.melnodex.child.story.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.HistoryActivity;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.frg.FrgPages;
import com.melnodex.child.story.ui.frg.MineTabFrg;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The mine tab's user panel as a layout file makes it: with the activity and the layout's attributes. */
@RunWith(RobolectricTestRunner.class)
public class UserPanelViewTest {
    @BeforeClass
    public static void server() throws Exception {
        FrgPages.startServer();
    }

    @Test
    public void aPanelFromALayoutShowsTheCountAndItsHistoryRowOpensTheHistory() {
        MainActivity main = FrgPages.startMain();
        // The two-argument constructor is the one a layout inflater calls, here given no
        // attributes.
        UserPanelView panel = new UserPanelView(main, Robolectric.buildAttributeSet().build());
        String count = ((TextView) panel.findViewById(R.id.tv_duo_title)).getText().toString();
        // Either the empty-count string or a count ending in 多点 passes. The assert message shows
        // the actual text when neither holds.
        assertTrue(count, count.equals(main.getString(R.string.duo_empty)) || count.endsWith("多点"));
        panel.findViewById(R.id.tv_his).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMineTabsPanelStopsListeningWhenTheMainScreenCloses() {
        MainActivity main = FrgPages.startMain();
        main.switchTab(0);   // 我的
        View panel = FrgPages.waitFor(() -> {
            MineTabFrg mine = FrgPages.page(main, MineTabFrg.class);
            return mine == null || mine.getView() == null ? null : mine.getView().findViewById(R.id.tv_duo_title);
        });
        // Walks up from the count view to the UserPanelView that contains it, since the tab
        // exposes the panel only through its children.
        while (!(panel instanceof UserPanelView)) {
            panel = (View) panel.getParent();
        }
        assertTrue(EventBus.getDefault().isRegistered(panel));
        FrgPages.closeMain();
        // Closing the main screen must unregister the panel from EventBus.
        assertFalse("the panel still listens after the main screen closed", EventBus.getDefault().isRegistered(panel));
    }
}
