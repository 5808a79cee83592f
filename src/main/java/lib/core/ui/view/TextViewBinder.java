package lib.core.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Finds a TextView (or Button) under a root view by id and sets its text and click listener in
 * one call; returns the view so callers can keep it.
 */
public final class TextViewBinder {

    private TextViewBinder() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends TextView> T findTextView(View root, int id) {
        // The cast is unchecked, so a wrong T fails at the caller. Gives null when no view has the
        // id.
        return (T) root.findViewById(id);
    }

    public static <T extends TextView> T setText(View root, int id, String text) {
        // A missing id makes the next line throw NullPointerException.
        T tv = findTextView(root, id);
        tv.setText(text);
        return tv;
    }

    public static void setText(TextView tv, String text) {
        tv.setText(text);
    }

    public static <T extends TextView> T bindText(View root, int id, String text) {
        return setText(root, id, text);
    }

    public static <T extends TextView> T setClickListener(View root, int id, View.OnClickListener l) {
        T tv = findTextView(root, id);
        tv.setOnClickListener(l);
        return tv;
    }

    public static <T extends TextView> T bindClick(View root, int id, View.OnClickListener l) {
        return setClickListener(root, id, l);
    }

    public static <T extends TextView> T bindButton(View root, int id, View.OnClickListener l) {
        return setClickListener(root, id, l);
    }

    public static <T extends TextView> T bind(View root, int id, View.OnClickListener l) {
        return setClickListener(root, id, l);
    }

    /** Sets the text when it is not null, and the click listener. */
    public static <T extends TextView> T bind(View root, int id, String text, View.OnClickListener l) {
        // The listener is set first, so it is set even when text is null. A null text keeps the
        // view's current text.
        T tv = setClickListener(root, id, l);
        if (text != null) {
            tv.setText(text);
        }
        return tv;
    }

    public static <T extends TextView> T setTextAndClick(View root, int id, String text, View.OnClickListener l) {
        // Unlike bind, a null text goes to TextView.setText, which shows it as empty.
        T tv = setText(root, id, text);
        tv.setOnClickListener(l);
        return tv;
    }

    public static <T extends TextView> T setTextWithClick(View root, int id, String text, View.OnClickListener l) {
        return setTextAndClick(root, id, text, l);
    }

    public static <T extends TextView> T bindClickText(View root, int id, String text, View.OnClickListener l) {
        return setTextAndClick(root, id, text, l);
    }

    /** The height of the system status bar in pixels, 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the system has no dimen of that name.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Rebinds the row at position when it is on screen. */
    public static void refreshItem(ListView listView, Adapter adapter, int position) {
        int first = listView.getFirstVisiblePosition();
        // Position is made relative to the rows on screen. For example, with the first visible row
        // at 10, position 12 is child 2. A row off screen has no child and is skipped.
        int i = position - first;
        if (i >= 0 && i < listView.getChildCount()) {
            // The row's own view is passed as convertView so the adapter refills it in place. The
            // view getView returns is not used.
            adapter.getView(position, listView.getChildAt(i), listView);
        }
    }
}
