// Stand-in for the Youku cloud player SDK's string helpers (com.youku.cloud.utils.StringUtils).
package com.youku.cloud.utils;

import java.security.MessageDigest;

public class StringUtils {

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
