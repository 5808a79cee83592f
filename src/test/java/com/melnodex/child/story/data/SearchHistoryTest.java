/*
 * Tests the keyword history that SearchFragment keeps under the Prefs key key_history_keyword as
 * one pipe-separated string. Each fragment is built on a freshly inflated layout and initialised
 * directly, without a fragment manager, so a second open() starts from what the first one stored.
 */
package com.melnodex.child.story.data;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.frg.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lib.common.base.util.Prefs;

/** Search history as the search screen keeps it: SearchFragment in frg_search_result_n2, stored in Prefs. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void keywordsAreStoredNewestFirstWithoutRepeatsAndReadBack() {
        SearchFragment first = open();
        first.addHistory("小星星");
        first.addHistory("两只老虎");
        first.addHistory("小星星");
        // Adding a keyword that is already present moves it to the front instead of storing it
        // twice, so three adds leave two entries.
        assertEquals("小星星|两只老虎", Prefs.getString("key_history_keyword", ""));

        // The screen opened again reads the stored keywords before the next search adds one.
        open().addHistory("ABC");
        assertEquals("ABC|小星星|两只老虎", Prefs.getString("key_history_keyword", ""));
    }

    @Test
    public void onlyTheEightNewestAreKept() {
        SearchFragment search = open();
        for (int i = 1; i <= 9; i++) {
            search.addHistory("k" + i);
        }
        // Nine adds keep only the eight newest, newest first: k1 falls off the end.
        assertEquals("k9|k8|k7|k6|k5|k4|k3|k2", Prefs.getString("key_history_keyword", ""));
    }

    private SearchFragment open() {
        // Inflated with no parent, because init is handed the root view directly.
        ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.frg_search_result_n2, null);
        SearchFragment search = new SearchFragment();
        search.init(root, activity, null);
        return search;
    }
}
