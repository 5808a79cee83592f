package com.melnodex.ui.widget.duodialog.builder;

import android.content.Context;

import com.melnodex.ui.widget.duodialog.DuoDialog;

/**
 * Builds a {@link DuoDialog}; DialogBuilder is the same builder under its other name.
 */
public class DuoDialogBuilder extends DuoDialog.BaseBuilder<DuoDialogBuilder> {

    /**
     * Not the per-activity DialogBuilder of the duodialog package. This one builds a DuoDialog
     * like the outer class.
     */
    public static class DialogBuilder extends DuoDialog.BaseBuilder<DialogBuilder> {

        public DialogBuilder(Context context) {
            super(context);
        }

        public DuoDialog create() {
            return build();
        }
    }

    public DuoDialogBuilder(Context context) {
        super(context);
    }

    public DuoDialog create() {
        return build();
    }
}
