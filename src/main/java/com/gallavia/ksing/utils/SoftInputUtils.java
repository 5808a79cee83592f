/*
 * Asks the input method manager to toggle the soft keyboard; a null context or missing service
 * does nothing.
 */
package com.gallavia.ksing.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Brings up the soft keyboard.
 */
public class SoftInputUtils {
    public static void showSoftInput(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // This is a toggle, so it hides the keyboard if it is already showing.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}
