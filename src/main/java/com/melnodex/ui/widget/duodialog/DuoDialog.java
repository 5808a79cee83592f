/*
 * Builds a Dialog's whole layout in its constructor from a builder's fields: an optional title,
 * message and caller's view, then a row of a negative and a positive button. BaseBuilder takes its
 * own subclass as its type parameter, so chained setters keep returning that subclass. A button
 * tap passes the dialog and the button's DialogInterface constant to its listener, then dismisses.
 * The static create and with return DialogBuilder holders, which are separate from these builders.
 */
package com.melnodex.ui.widget.duodialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message or a view of the caller's, and a cancel and a confirm button;
 * made with a {@link Builder}. A tap on a button runs its listener, then closes the dialog.
 * create and with give the activity's common {@link DialogBuilder} dialog.
 */
public class DuoDialog extends Dialog {

    /** The settings of a dialog; each setter returns the builder. */
    public abstract static class BaseBuilder<B extends BaseBuilder<B>> {

        /**
         * The constructor reads this field and the package-private ones below directly.
         */
        protected final Context context;
        String title;
        String message;
        View view;
        /**
         * Passed to Dialog.setCancelable; true unless a setter changes it.
         */
        boolean cancelable = true;
        String positiveText;
        String negativeText;
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;

        protected BaseBuilder(Context context) {
            this.context = context;
        }

        /**
         * The unchecked cast holds when B is the subclass itself, as in Builder extends
         * BaseBuilder<Builder>.
         */
        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B setTitle(String title) {
            this.title = title;
            return self();
        }

        public B setMessage(String message) {
            this.message = message;
            return self();
        }

        public B setView(View view) {
            this.view = view;
            return self();
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return self();
        }

        /**
         * A null text leaves the button out even when it has a listener; text with a null listener
         * gives a button that only closes.
         */
        public B setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return self();
        }

        public B setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return self();
        }

        /** A DuoDialog with these settings. */
        protected DuoDialog build() {
            return new DuoDialog(this);
        }
    }

    public static class Builder extends BaseBuilder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public DuoDialog create() {
            return build();
        }
    }

    /**
     * The builder is read once here, so setter calls made after construction do not change this
     * dialog.
     */
    protected DuoDialog(BaseBuilder<?> b) {
        super(b.context);
        // Has to come before setContentView, since a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(b.cancelable);
        Context context = b.context;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        // Only null leaves the title out; an empty string still adds an empty view, unlike in
        // DialogBuilder.
        if (b.title != null) {
            TextView t = new TextView(context);
            t.setText(b.title);
            t.setTextSize(18);
            t.setGravity(Gravity.CENTER);
            root.addView(t);
        }
        if (b.message != null) {
            TextView m = new TextView(context);
            m.setText(b.message);
            m.setPadding(0, pad, 0, pad);
            root.addView(m);
        }
        if (b.view != null) {
            root.addView(b.view);
        }
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The negative button is added first, so it sits to the left of the positive one.
        addButton(row, b.negativeText, b.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        addButton(row, b.positiveText, b.positiveListener, DialogInterface.BUTTON_POSITIVE);
        root.addView(row);
        setContentView(root);
    }

    /**
     * which is the DialogInterface button constant that the listener receives.
     */
    private void addButton(LinearLayout row, String text, final DialogInterface.OnClickListener l, final int which) {
        if (text == null) {
            return;
        }
        Button btn = new Button(getContext());
        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    // The listener runs before dismiss, the reverse of DialogBuilder's order.
                    l.onClick(DuoDialog.this, which);
                }
                dismiss();
            }
        });
        // Equal weights share the row; a lone button fills it.
        row.addView(btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Returns the activity's DialogBuilder holder for the id, not a DuoDialog.
     */
    public static DialogBuilder create(Activity activity, int id) {
        return DialogBuilder.find(activity, id);
    }

    public static DialogBuilder with(Activity activity, int id) {
        return DialogBuilder.find(activity, id);
    }
}
