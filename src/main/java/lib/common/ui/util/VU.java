package lib.common.ui.util;

import android.view.View;
import android.widget.TextView;

import lib.core.ui.view.TextViewBinder;

public final class VU {

    private VU() {
    }

    /** Sets the text of the TextView with that id under root. */
    public static <T extends TextView> T setText(View root, int id, String text) {
        // Throws NullPointerException when no view under root has that id.
        return TextViewBinder.setText(root, id, text);
    }
}
