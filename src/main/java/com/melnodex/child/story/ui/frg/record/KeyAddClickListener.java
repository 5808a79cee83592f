/*
 * Raises the key seek bar by one, capped at its maximum: with a max of 10, progress 10 stays at 10
 * rather than going to 11.
 */
package com.melnodex.child.story.ui.frg.record;

import android.view.View;

/**
 * Raises the key by one step.
 */
class KeyAddClickListener implements View.OnClickListener {
    final TongingCtrlView owner;

    KeyAddClickListener(TongingCtrlView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.keySeekBar.setProgress(Math.min(owner.keySeekBar.getMax(), owner.keySeekBar.getProgress() + 1));
    }
}
