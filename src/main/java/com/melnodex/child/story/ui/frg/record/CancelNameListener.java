/*
 * The cancel button of the naming dialog only dismisses the dialog, so whatever was typed in its
 * layout is dropped and nothing is saved.
 */
package com.melnodex.child.story.ui.frg.record;

import android.content.DialogInterface;
import android.view.View;

/**
 * Closes the name dialog without saving.
 */
class CancelNameListener implements DialogInterface.OnClickListener {
    final RecordMakeFragment owner;
    final View layout;

    CancelNameListener(RecordMakeFragment owner, View layout) {
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
