/*
 * Holds a tab's title, its fragment and an int type; the two-argument constructor passes type 0.
 */
package com.melnodex.child.story.ui.frg;

import android.support.v4.app.Fragment;

public class FragmentTab {
    public String title;
    public Fragment fragment;

    public FragmentTab(String title, Fragment fragment){
        this(0,title,fragment);
    }

    public FragmentTab(int type,String title, Fragment fragment) {
        this.type = type;
        this.title = title;
        this.fragment = fragment;
    }

    public int type;
}
