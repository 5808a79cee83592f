package com.melnodex.child.story.ui.frg;

import android.view.View;

/**
 * "OK" in the unsubscribe prompt sends the unsubscribe request.
 */
class UnsubscribeClickListener implements View.OnClickListener {
    final FlowPkgStatusFrg fragment;

    UnsubscribeClickListener(FlowPkgStatusFrg fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.requestStatus();
    }
}
