/*
 * Lists the payment channels, each paired with a short code that toString returns. fromCode maps
 * codes back to constants and returns null for empty or unknown input. Matching is exact and
 * case-sensitive, so "WX" returns null.
 */
package com.melnodex.child.story.pay.model;

import android.text.TextUtils;

import com.melnodex.base.utils.StringUtils;

public enum PayChannel {
    Ali("zfb"),
    Wx("wx"),
    OPPO_WX("oppo_wx"),
    OPPO_ALI("oppo_ali"),
    MI_WX("mi_wx"),
    MI_ALI("mi_ali"),
    Coin("coin"),
    Migu("migu"),
    IMUSIC("imusic");

    private String code;
    PayChannel(String code) {
        this.code = code;
    }

    public static PayChannel fromCode(String code) {
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        // Ali accepts two codes: "ali" and its own code "zfb". So fromCode(Ali.toString()) returns
        // Ali, and "ali" does too.
        if (code.equals("ali") || TextUtils.equals(code, "zfb")) {
            return Ali;
        }
        if (code.equals("wx")) {
            return Wx;
        }
        if (code.equals("oppo_wx")) {
            return OPPO_WX;
        }
        if (code.equals("oppo_ali")) {
            return OPPO_ALI;
        }
        if (code.equals("mi_wx")) {
            return MI_WX;
        }
        if (code.equals("mi_ali")) {
            return MI_ALI;
        }
        if (code.equals("coin")) {
            return Coin;
        }
        if (code.equals("migu")) {
            return Migu;
        }
        if (code.equals("imusic")) {
            return IMUSIC;
        }
        // Returning null rather than throwing leaves callers to handle unknown codes.
        return null;
    }

    @Override
    public String toString() {
        return code;
    }
}
