/*
 * Hosts the sleep-sets layout, which SleepSetsController handles. When the fragment is destroyed,
 * the controller's applySleepMode is called after the base cleanup so the chosen mode takes
 * effect.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.controller.SleepSetsController;

public class MenuSetsSetFragment extends BaseFragment {

    private SleepSetsController controller;

    @Override
    public android.view.View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.menu_setset_fragment, container, false);
        controller = new SleepSetsController(root, getActivity());
        return root;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        controller.applySleepMode();
    }
}
