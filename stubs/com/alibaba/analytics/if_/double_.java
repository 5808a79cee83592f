// Stand-in for the UT analytics SDK's string helper (com.alibaba.analytics.if_.double_).
package com.alibaba.analytics.if_;

public class double_ {

    /** True for a null or empty string. */
    public static boolean for__4(String s) {
        return s == null || s.length() == 0;
    }
}
