package com.gallavia.ksing.dialog;

import android.app.Dialog;
import android.content.Context;

import com.melnodex.child.story.R;

/**
 * The dialog shown while a work is saved: a turning ring, then the result icon, with the state
 * as its title.
 */
public class SaveProgressDialog extends Dialog {

    public SaveProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_record_layout);
        setTitle("正在保存");
    }

    /**
     * All three setters change only the title; the layout's own views are not touched here.
     */
    public void setMessage(String text) {
        setTitle(text);
    }

    public void setStatusText(String text) {
        setTitle(text);
    }

    public void setMessageText(String text) {
        setTitle(text);
    }
}
