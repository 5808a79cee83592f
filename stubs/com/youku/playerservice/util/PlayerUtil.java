// Stand-in for the Youku player service's helpers (com.youku.playerservice.util.PlayerUtil):
// without the Youku player there is no live or local play mode, so play counts as on demand.
package com.youku.playerservice.util;

import android.content.Context;

public class PlayerUtil {

    public static boolean isLocalPlay(Context context) {
        return false;
    }
}
