/*
 * Builds a UserPanelView inside a started MainActivity from an attribute set with no attributes,
 * then checks the text of its count title and that a click on its history row starts
 * HistoryActivity.
 */
package com.melnodex.child.story.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.HistoryActivity;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.frg.FrgPages;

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
        // Runs once before the test class, so the test works against whatever FrgPages.startServer
        // has set up.
        FrgPages.startServer();
    }

    @Test
    public void aPanelFromALayoutShowsTheCountAndItsHistoryRowOpensTheHistory() {
        MainActivity main = FrgPages.startMain();
        // The two-argument constructor is the one a layout inflater calls; the attribute set built
        // here carries no attributes.
        UserPanelView panel = new UserPanelView(main, Robolectric.buildAttributeSet().build());
        String count = ((TextView) panel.findViewById(R.id.tv_duo_title)).getText().toString();
        // Either text passes, the duo_empty string or one ending in 多点; the actual text is also
        // the failure message.
        assertTrue(count, count.equals(main.getString(R.string.duo_empty)) || count.endsWith("多点"));
        panel.findViewById(R.id.tv_his).performClick();
        // Robolectric records the intent the click started instead of running it; its target class
        // must be HistoryActivity.
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
