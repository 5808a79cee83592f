package com.melnodex.child.story.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.frg.AudioHomeFrg;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's listen tab: its list comes from the server and a tapped row is what plays. */
@RunWith(RobolectricTestRunner.class)
public class MainListsTest {
    @BeforeClass
    public static void server() throws Exception {
        Screens.startServer();
    }

    @After
    public void stopPlaying() {
        MainPlayController.getInstance().stop();   // as the app's stop action: no player outlives the test
        Screens.closeMain();
    }

    @Test
    public void aTappedRowOfTheListenTabIsPlayed() {
        MainActivity main = Screens.startMain();
        main.switchTab(2);
        AudioHomeFrg songs = (AudioHomeFrg) Screens.waitFor(() -> find(main.getSupportFragmentManager(), AudioHomeFrg.class));
        ListView list = (ListView) songs.getView().findViewById(R.id.content_lv);
        Screens.waitFor(() -> list.getCount() > list.getHeaderViewsCount() + 1 ? list : null);

        // The list's second row (after its header rows): 儿歌's second album in stubs/server/content.json.
        int row = list.getHeaderViewsCount() + 1;
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        Screens.idle(500);
        assertEquals(1, PlayListManager.getPlayIndex());
        assertEquals(1002, PlayListManager.getPlayList().get(1).resourceId);
        assertTrue(PlayListManager.getPlayList().size() >= 2);
    }

    static Fragment find(FragmentManager fm, Class<?> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) {
                return f;
            }
            Fragment inner = f != null && f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
