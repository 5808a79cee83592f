/*
 * Applies the sound panel's bars to the studio as they move: it maps the music and voice bars to
 * volume fractions and the key bar to a signed pitch.
 */
package com.melnodex.child.story.ui.frg.record;

import android.widget.SeekBar;

import com.melnodex.child.story.ui.activity.RecordFrgActivity;

/**
 * Applies the panel's bars to the studio: music volume (bus 0), voice volume (bus 1), and the
 * key, whose middle is the original key.
 */
class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final TongingCtrlView owner;

    VolumeSeekBarListener(TongingCtrlView owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Moves made before a studio is attached change nothing, not even the stored key progress.
        if (owner.studio == null) {
            return;
        }
        if (seekBar == owner.musicSeekBar) {
            // progress / max gives a 0 to 1 volume; for example, 30 on a bar with max 100 gives
            // 0.3.
            owner.studio.setVolume(0, (float) progress / seekBar.getMax());
        } else if (seekBar == owner.rensengSeekBar) {
            owner.studio.setVolume(1, (float) progress / seekBar.getMax());
        } else if (seekBar == owner.keySeekBar) {
            // The raw key progress is kept in a static field on RecordFrgActivity, so it lasts
            // beyond this panel.
            RecordFrgActivity.progress = progress;
            // Pitch is the offset from the bar's middle, using integer division: with max 12,
            // progress 8 gives +2 and progress 6 gives 0; with max 13 the middle is 6.
            owner.studio.setPitch(progress - seekBar.getMax() / 2);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
