/*
 * Sits between a CenterSeekBar and the listener it was given, so the bar's line follows every
 * progress change, including changes made from code.
 */
package com.gallavia.ksing.view;

import android.widget.SeekBar;

/**
 * Moves the line of a CenterSeekBar with its progress, then passes the events on.
 */
class ProgressListenerWrapper implements SeekBar.OnSeekBarChangeListener {
    final CenterSeekBar owner;
    final SeekBar.OnSeekBarChangeListener listener;

    ProgressListenerWrapper(CenterSeekBar owner, SeekBar.OnSeekBarChangeListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The line moves before the wrapped listener runs, so that listener already sees it in
        // place; with a null listener only the line is updated.
        owner.updateLineByProgress(progress);
        if (listener != null) {
            listener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStopTrackingTouch(seekBar);
        }
    }
}
