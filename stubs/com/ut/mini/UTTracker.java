// Stand-in for the UT analytics SDK's tracker (com.ut.mini.UTTracker): takes built hits; no
// analytics server is reached, the hit is only logged.
package com.ut.mini;

import android.util.Log;

import java.util.Map;

public class UTTracker {

    public void send(Map<String, String> hit) {
        Log.d("UTTracker", "send " + hit);
    }
}
