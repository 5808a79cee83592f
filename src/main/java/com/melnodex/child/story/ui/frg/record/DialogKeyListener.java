package com.melnodex.child.story.ui.frg.record;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keeps the save dialog open against the back key while the work is being saved.
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {
    final RecordMakeFragment owner;

    DialogKeyListener(RecordMakeFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes back, on key down and key up alike, whenever this listener is
        // set; other keys go on as usual.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
