/*
 * Registers itself on the given EditText in its constructor and forwards a trimmed, non-empty
 * keyword to its Listener.
 */
package com.melnodex.child.story.ui.tablet.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Watches the search box: the keyboard's search (or enter) key hands over the typed keyword,
 * unless it is blank.
 */
class SearchTextWatcher implements TextView.OnEditorActionListener {
    interface Listener {
        void onSearch(String keyword);
    }

    private final Listener listener;

    SearchTextWatcher(EditText edit, Listener listener) {
        this.listener = listener;
        // Hooking itself up here means that creating the watcher is enough; no separate call is
        // needed.
        edit.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A hardware enter key counts only on key down, so one press gives one search, not a
        // second one on key up.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            String keyword = v.getText().toString().trim();
            if (keyword.length() > 0) {
                listener.onSearch(keyword);
            }
            // Returns true even for a blank keyword, so the action is consumed and the keyboard
            // does nothing more with it.
            return true;
        }
        return false;
    }
}
