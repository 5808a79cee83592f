package com.melnodex.ui.widget.duodialog;

import android.view.View;

/**
 * A button of a {@link DialogBuilder} dialog: its text and what a tap does (null: just close).
 */
public class DialogButton {

    /**
     * Read directly by DialogBuilder when it builds the buttons.
     */
    final String text;
    /**
     * Null: the button only closes the dialog.
     */
    final View.OnClickListener listener;

    public DialogButton(String text, View.OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }
}
