// Stand-in for the Youku player service's play log (com.youku.playerservice.util.PlayerLogger).
package com.youku.playerservice.util;

import android.util.Log;

public class PlayerLogger {

    public static void log(String message) {
        Log.d("PlayerLogger", message);
    }
}
