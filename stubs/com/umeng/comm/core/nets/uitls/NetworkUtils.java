// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.nets.uitls;

import android.util.Log;

import com.umeng.comm.core.nets.responses.AbsResponse;

public final class NetworkUtils {
    /** True when the answer is missing or failed (it is logged); false for a good answer. */
    public static boolean handleResponseAll(AbsResponse<?> response) {
        if (response == null) {
            Log.w("NetworkUtils", "no response");
            return true;
        }
        if (response.errCode != 0) {
            Log.w("NetworkUtils", "error " + response.errCode + ": " + response.errMsg);
            return true;
        }
        return false;
    }
}
