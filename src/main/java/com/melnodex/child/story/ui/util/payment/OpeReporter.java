package com.melnodex.child.story.ui.util.payment;

import android.text.TextUtils;

import lib.common.base.log.Logger;

/**
 * Logs a sign-in for the carrier (China Mobile) service pages, with whether the number is China
 * Mobile's.
 */
public class OpeReporter {
    private static final String TAG = "OpeReporter";
    private static final OpeReporter INSTANCE = new OpeReporter();

    public static OpeReporter getInstance() {
        return INSTANCE;
    }

    public void onLogin(String phone) {
        // Empty numbers are not logged at all.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // The fallback only matters for an empty number, which never reaches this line.
        Logger.d(TAG, "login, cmcc:" + OperatorChecker.isCmcc(phone, null));
    }
}
