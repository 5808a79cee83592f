package com.melnodex.child.story.ui.util.payment;

import android.text.TextUtils;

/**
 * Tells from a mainland mobile number whether it belongs to China Mobile, by its number segment.
 */
public class OperatorChecker {
    private static final String[] CMCC_PREFIXES = {
            "134", "135", "136", "137", "138", "139", "147", "148", "150", "151", "152", "157",
            "158", "159", "172", "178", "182", "183", "184", "187", "188", "195", "197", "198"};

    /**
     * A leading +86 or 86 is ignored. With no number, the fallback decides; a null fallback
     * counts as not China Mobile.
     */
    public static boolean isCmcc(String phone, Boolean fallback) {
        if (TextUtils.isEmpty(phone)) {
            return fallback != null && fallback;
        }
        String number = phone.trim();
        if (number.startsWith("+86")) {
            number = number.substring(3);
        } else if (number.startsWith("86") && number.length() == 13) {
            number = number.substring(2);
        }
        // After trimming and prefix removal exactly 11 characters are required; any other length
        // gives false.
        if (number.length() != 11) {
            return false;
        }
        for (String prefix : CMCC_PREFIXES) {
            if (number.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
