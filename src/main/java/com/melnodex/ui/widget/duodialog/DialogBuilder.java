/*
 * Keeps one dialog holder per activity and integer id, and shows a plain dialog from a title, a
 * message and buttons. find keys a SparseArray of holders by activity, creating it on first use
 * and registering a lifecycle callback that drops that activity's holders when it is destroyed.
 * create, with and find all return the same holder for the same activity and id. show builds a
 * fresh Dialog on every call and first dismisses the one still on screen. build lays out the
 * title, the message and a row of equal-width buttons.
 */
package com.melnodex.ui.widget.duodialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.WeakHashMap;

/**
 * The common dialog of an activity, one per activity and id: a title, a message and a row of
 * buttons. A tap on a button closes the dialog, then runs the button's listener.
 */
public class DialogBuilder {

    /**
     * The holders of each activity, by id; find puts an activity in, and its destroy callback
     * takes it out again.
     */
    private static final WeakHashMap<Activity, SparseArray<DialogBuilder>> dialogs =
            new WeakHashMap<Activity, SparseArray<DialogBuilder>>();

    private final Activity activity;
    /**
     * Null until the first show; each show replaces it.
     */
    private Dialog dialog;

    private DialogBuilder(Activity activity) {
        this.activity = activity;
    }

    /** The activity's dialog of that id, made when there is none yet. */
    public static DialogBuilder create(Activity activity, int id) {
        return find(activity, id);
    }

    public static DialogBuilder with(Activity activity, int id) {
        return find(activity, id);
    }

    public static DialogBuilder find(Activity activity, int id) {
        // Only the first call for an activity creates its array and registers a callback, so each
        // activity gets one callback.
        SparseArray<DialogBuilder> byId = dialogs.get(activity);
        if (byId == null) {
            byId = new SparseArray<DialogBuilder>();
            dialogs.put(activity, byId);
            final Activity owner = activity;
            final Application app = activity.getApplication();
            // Registered on the Application, so it hears about every activity; the identity check
            // below acts only for the owner.
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity a) {
                    // Removes the owner's holders and unregisters itself, so the next find for a
                    // new activity starts from scratch.
                    if (a == owner) {
                        dialogs.remove(a);
                        app.unregisterActivityLifecycleCallbacks(this);
                    }
                }

                @Override
                public void onActivityCreated(Activity a, Bundle state) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle state) {
                }
            });
        }
        // The same id gives the same object: find(a, 1) twice returns one holder, while find(a, 2)
        // returns another.
        DialogBuilder b = byId.get(id);
        if (b == null) {
            b = new DialogBuilder(activity);
            byId.put(id, b);
        }
        return b;
    }

    /** Shows the dialog with this title, message and buttons (null buttons are left out). */
    public DialogBuilder show(String title, String message, DialogButton... buttons) {
        // Only a dialog still on screen needs dismissing; a closed one is simply replaced.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Built anew on each call, so buttons and listeners from an earlier show are not kept.
        dialog = build(activity, title, message, buttons);
        dialog.show();
        return this;
    }

    public DialogBuilder setup(String title, String message, DialogButton... buttons) {
        return show(title, message, buttons);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** True while the dialog is on screen (it then takes the back key itself). */
    public boolean isActive() {
        return isShowing();
    }

    private static Dialog build(Context context, String title, String message, DialogButton[] buttons) {
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, truncated by the cast: density 1.5 gives 24 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        // A null or empty title adds no view, and the same holds for the message.
        if (title != null && title.length() > 0) {
            TextView t = new TextView(context);
            t.setText(title);
            t.setTextSize(18);
            t.setGravity(Gravity.CENTER);
            root.addView(t);
        }
        if (message != null && message.length() > 0) {
            TextView m = new TextView(context);
            m.setText(message);
            m.setPadding(0, pad, 0, pad);
            root.addView(m);
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        if (buttons != null) {
            for (final DialogButton b : buttons) {
                // Null entries are skipped, so show(t, m, null, ok) gives a single button.
                if (b == null) {
                    continue;
                }
                Button btn = new Button(context);
                btn.setText(b.text);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes first and then runs the listener with the tapped button's view; a
                        // null listener makes the button only close the dialog.
                        d.dismiss();
                        if (b.listener != null) {
                            b.listener.onClick(v);
                        }
                    }
                });
                // Width 0 with weight 1 splits the row evenly: three buttons each get a third.
                row.addView(btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        root.addView(row);
        d.setContentView(root);
        return d;
    }
}
