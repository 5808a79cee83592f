/*
 * Rebuilds the header view group from scratch on each setData or refresh, one TextView per keyword
 * with the keyword kept as its tag. A tap switches the fragment to hot-keyword search with that
 * tag and shows it as the search title. It then clears the content list and loads the first search
 * page.
 */
package com.melnodex.child.story.ui.tablet.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;

/**
 * The search results header: one entry per related keyword of the answer's "nav" part; tapping
 * one searches it.
 */
class ContentHeaderController extends HeaderController implements View.OnClickListener {
    private final DuoModuleFragment fragment;
    private final ViewGroup header;
    private final Activity activity;
    private DuoList<CommonBean> data;

    ContentHeaderController(DuoModuleFragment fragment, View header, Activity activity) {
        this.fragment = fragment;
        this.header = (ViewGroup) header;
        this.activity = activity;
    }

    @Override
    void setData(DuoList<CommonBean> data) {
        this.data = data;
        refresh();
    }

    @Override
    void refresh() {
        // Old entries are removed first so repeated refreshes do not stack; null data leaves the
        // header empty.
        header.removeAllViews();
        if (data == null) {
            return;
        }
        for (CommonBean bean : data) {
            TextView tv = new TextView(activity);
            tv.setText(bean.title);
            tv.setTag(bean.title);
            tv.setOnClickListener(this);
            header.addView(tv);
        }
    }

    @Override
    public void onClick(View v) {
        fragment.searchType = DuoModuleFragment.SEARCH_TYPE_HOTKEY;
        // The tag is read, not the shown text; both were set from the same title.
        fragment.searchKeyword = (String) v.getTag();
        fragment.searchTitle.setText(fragment.searchKeyword);
        fragment.resetContent();
        fragment.loadSearchPage();
    }
}
