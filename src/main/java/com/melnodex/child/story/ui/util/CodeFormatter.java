package com.melnodex.child.story.ui.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Locale;

/**
 * Shows an exchange code in groups of four characters separated by spaces, e.g. "ABCD EFGH", and
 * turns such text back into the bare code.
 */
public class CodeFormatter {
    private static final int GROUP = 4;

    /**
     * Removes the separators and upper-cases the letters.
     */
    public static String normalize(String code) {
        if (code == null) {
            return "";
        }
        // Locale.US makes upper-casing the same in every device language.
        return code.replace(" ", "").toUpperCase(Locale.US);
    }

    /**
     * Rewrites the input with the grouping. The watcher is detached while the text is replaced so
     * the change does not come back to it. The cursor goes to the end when the edit was at the
     * end; otherwise it stays where the edit happened, stepping over a separator.
     */
    public static void format(Editable s, EditText input, int previousStart, boolean atEnd, boolean inserting, TextWatcher watcher) {
        String code = normalize(s.toString());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            // A space goes before every fourth character: "ABCDEFGHI" becomes "ABCD EFGH I".
            if (i > 0 && i % GROUP == 0) {
                sb.append(' ');
            }
            sb.append(code.charAt(i));
        }
        String formatted = sb.toString();
        // Text that is already grouped is left alone, so the cursor does not move.
        if (formatted.equals(s.toString())) {
            return;
        }
        input.removeTextChangedListener(watcher);
        input.setText(formatted);
        int cursor;
        if (atEnd) {
            cursor = formatted.length();
        } else {
            // Example: in "ABCD EFGH" an X typed at 4 gives "ABCD XEFG H"; cursor 5 follows a
            // space, so it steps to 6, after the X.
            cursor = inserting ? previousStart + 1 : previousStart;
            if (inserting && cursor < formatted.length() && cursor > 0 && formatted.charAt(cursor - 1) == ' ') {
                cursor++;
            }
        }
        // Clamped to the text, since previousStart can lie past a shortened result.
        input.setSelection(Math.max(0, Math.min(cursor, formatted.length())));
        input.addTextChangedListener(watcher);
    }
}
