/*
 * Lowers the key seek bar by one, floored at 0: progress 3 becomes 2, and progress 0 stays 0.
 */
package com.melnodex.child.story.ui.frg.record;

import android.view.View;

/**
 * Lowers the key by one step.
 */
class KeyReduceClickListener implements View.OnClickListener {
    final TongingCtrlView owner;

    KeyReduceClickListener(TongingCtrlView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.keySeekBar.setProgress(Math.max(0, owner.keySeekBar.getProgress() - 1));
    }
}
