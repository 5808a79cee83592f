package com.melnodex.child.story.ui.frg;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The "get code" button is usable only while the phone number has its 11 digits.
 */
class PhoneTextWatcher implements TextWatcher {
    final FlowPkgOrderFrg fragment;

    PhoneTextWatcher(FlowPkgOrderFrg fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the exact length counts: 10 or 12 characters both disable the button, and the
        // characters are not checked to be digits.
        fragment.verifyCodeView.setEnabled(s.length() == 11);
    }
}
