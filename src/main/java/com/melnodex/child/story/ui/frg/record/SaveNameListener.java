/*
 * Handles the name dialog's confirm button: it sets the working song's name from the text field
 * and saves the work, leaving video mode as it was.
 */
package com.melnodex.child.story.ui.frg.record;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.melnodex.base.utils.ToastUtil;

/**
 * Names the work and saves it; an empty name is refused.
 */
class SaveNameListener implements DialogInterface.OnClickListener {
    final RecordMakeFragment owner;
    final EditText editText;
    final View layout;

    SaveNameListener(RecordMakeFragment owner, EditText editText, View layout) {
        this.owner = owner;
        this.editText = editText;
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = editText.getText().toString().trim();
        // The text is trimmed first, so a name of only spaces is refused and neither the name nor
        // the save happens.
        if (name.isEmpty()) {
            ToastUtil.show("请输入故事名称");
            return;
        }
        dialog.dismiss();
        // The name is set before saveSong, so the save uses it.
        owner.workingSong.name = name;
        owner.saveSong();
    }
}
