/*
 * Handles the negative button of the new folder dialog. It hides the soft keyboard opened for the
 * name field, reports the dialog state to DlPathFragment and dismisses the dialog.
 */
package com.melnodex.child.story.ui.frg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * "Cancel" in the new folder dialog: the keyboard goes away and the dialog closes.
 */
class NewFolderCancelListener implements DialogInterface.OnClickListener {
    final DlPathFragment fragment;
    final Activity activity;
    final EditText nameInput;

    NewFolderCancelListener(DlPathFragment fragment, Activity activity, EditText nameInput) {
        this.fragment = fragment;
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard belongs to the name field's window, so that field's token is used to close
        // it.
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        // Passes true, the same value the confirm listener passes before it dismisses the dialog.
        DlPathFragment.setDialogShowing(fragment, dialog, true);
        dialog.dismiss();
    }
}
