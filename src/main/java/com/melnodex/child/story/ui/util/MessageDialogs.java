/*
 * Shows a one-button AlertDialog and reports its closing through the dismiss listener.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A message with a single confirm button; onClosed runs however the dialog is closed.
 */
public class MessageDialogs {

    public static void show(Activity activity, String message, final Runnable onClosed) {
        // A null or finishing activity gets no dialog, and onClosed is then never run.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The confirm button has no listener of its own. Pressing it dismisses the dialog, and
        // that dismissal is what reaches onClosed.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onClosed != null) {
                            onClosed.run();
                        }
                    }
                })
                .show();
    }
}
