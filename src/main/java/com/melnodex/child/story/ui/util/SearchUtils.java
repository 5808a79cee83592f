package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.frg.SearchFrg;

/**
 * Opens the search page filled with a keyword.
 */
public class SearchUtils {

    /**
     * The search page fills its input only for the "push" frame path, so the keyword is passed
     * under it, the way a pushed search opens.
     */
    public static void search(Activity activity, String searchKey, String name) {
        CommonBean bean = new CommonBean(0, 30, name, searchKey);
        // A new search page is made on every call; the keyword reaches it only through the
        // arguments.
        Fragment fragment = SearchFrg.newInstance();
        fragment.setArguments(bean.buildBundle("push", 0));
        FragmentNavigator.replaceMainFragment(R.id.app_child_layout, fragment);
    }
}
