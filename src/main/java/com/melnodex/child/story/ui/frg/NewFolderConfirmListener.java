/*
 * Handles the positive button of the new folder dialog. A name that is empty after trimming shows
 * a toast and returns early, passing false to DlPathFragment.setDialogShowing. Any other name
 * hides the keyboard, passes true, has the fragment create the folder and then dismisses the
 * dialog.
 */
package com.melnodex.child.story.ui.frg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * "OK" in the new folder dialog: a blank name keeps the dialog open; any other name makes the
 * folder and closes the dialog.
 */
class NewFolderConfirmListener implements DialogInterface.OnClickListener {
    final DlPathFragment fragment;
    final EditText nameInput;
    final Activity activity;

    NewFolderConfirmListener(DlPathFragment fragment, EditText nameInput, Activity activity) {
        this.fragment = fragment;
        this.nameInput = nameInput;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimming makes a name of only spaces count as empty; for example, "  " gives length 0.
        String name = nameInput.getText().toString().trim();
        if (name.length() == 0) {
            Toast.makeText(activity, "文件夹名不能为空", Toast.LENGTH_SHORT).show();
            DlPathFragment.setDialogShowing(fragment, dialog, false);
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        DlPathFragment.setDialogShowing(fragment, dialog, true);
        // The trimmed name is used, so " Songs " makes a folder named "Songs".
        DlPathFragment.createFolder(fragment, name);
        dialog.dismiss();
    }
}
