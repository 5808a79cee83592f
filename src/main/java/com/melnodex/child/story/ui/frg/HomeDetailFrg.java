/*
 * Inflates frg_detail_home as a plain fragment with no state; newInstance takes no arguments and
 * onTitleUpdated ignores the title it is given.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;

public class HomeDetailFrg extends BaseFragment {

    public static HomeDetailFrg newInstance() {
        return new HomeDetailFrg();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_detail_home, container, false);
    }

    public void onTitleUpdated(String title) {

    }
}
