// Stand-in for the Youku player service's play request (com.youku.playerservice.PlayVideoInfo):
// its extras.
package com.youku.playerservice;

import android.os.Bundle;

public class PlayVideoInfo {

    private final Bundle extras = new Bundle();

    public Bundle getExtras() {
        return extras;
    }
}
