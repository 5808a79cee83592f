/*
 * Shows a two-item list dialog and swaps the camera filter through FilterHelper according to the
 * tapped index.
 */
package com.melnodex.child.story.ui.frg.record;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import project.android.imageprocessing.filter.processing.FlipFilter;

/**
 * Lets the singer choose the camera filter: none, or mirrored.
 */
class FilterDialog implements DialogInterface.OnClickListener {
    private static final String[] NAMES = {"原图", "镜像"};

    final Context context;
    final FilterHelper helper;

    FilterDialog(Context context, FilterHelper helper) {
        this.context = context;
        this.helper = helper;
    }

    void show() {
        new AlertDialog.Builder(context).setItems(NAMES, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 1 is the mirror item and installs a new FlipFilter. Index 0 passes null, which
        // feeds the camera straight to the screen and the YUV output.
        helper.setFilter(which == 1 ? new FlipFilter() : null);
        dialog.dismiss();
    }
}
