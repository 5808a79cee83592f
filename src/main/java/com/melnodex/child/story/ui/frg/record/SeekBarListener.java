/*
 * Seeks the preview only when the user releases the bar; progress changes made while dragging are
 * ignored.
 */
package com.melnodex.child.story.ui.frg.record;

import android.widget.SeekBar;

/**
 * Moves the preview to where the bar is let go.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final RecordMakeFragment owner;

    SeekBarListener(RecordMakeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (owner.songStudio != null) {
            // The bar's progress is in the studio's record-position units, the same units
            // ProgressUpdater writes from getRecordRosPointer.
            owner.songStudio.seekToPositionOnHandler(seekBar.getProgress());
        }
    }
}
